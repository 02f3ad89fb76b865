package com.pribevo.speechrecgonition;

public final class R {

    public static final class color {
        public static final int asr_dot_color_checked;
        public static final int asr_dot_color_normal;
        public static final int asr_speech_layer_0;
        public static final int asr_speech_layer_1;

        static {
            asr_dot_color_checked = 2131427334;
            asr_dot_color_normal = 2131427335;
            asr_speech_layer_0 = 2131427336;
            asr_speech_layer_1 = 2131427337;
        }
    }

    public static final class dimen {
        public static final int asr_dot_radius;
        public static final int asr_speechDialog_cornerRadius;
        public static final int asr_speechDialog_height = 2131230799;
        public static final int asr_speechDialog_width = 2131230800;
        public static final int asr_speechPanel_height = 2131230801;

        static {
            asr_dot_radius = 2131230797;
            asr_speechDialog_cornerRadius = 2131230798;
        }
    }

    public static final class drawable {
        public static final int asr_speech_btn = 2130837576;
    }

    public static final class id {
        public static final int asr_speech;
        public static final int asr_timer;
        public static final int asr_tip;
        public static final int asr_volume_and_time;
        public static final int asr_volume_left;
        public static final int asr_volume_right;
        public static final int sr_speech_anim_layer;
        public static final int sr_speech_bg;
        public static final int sr_speech_btn = 2131493199;
        public static final int sr_speech_dialog_bg;

        static {
            asr_speech = 2131493196;
            asr_timer = 2131493194;
            asr_tip = 2131493191;
            asr_volume_and_time = 2131493192;
            asr_volume_left = 2131493193;
            asr_volume_right = 2131493195;
            sr_speech_anim_layer = 2131493198;
            sr_speech_bg = 2131493197;
            sr_speech_dialog_bg = 2131493190;
        }
    }

    public static final class layout {
        public static final int layout_asr_dialog;
        public static final int layout_asr_panel;
        public static final int layout_asr_speechbutton;

        static {
            layout_asr_dialog = 2130968666;
            layout_asr_panel = 2130968667;
            layout_asr_speechbutton = 2130968668;
        }
    }

    public static final class style {
        public static final int asr_dialog;

        static {
            asr_dialog = 2131296584;
        }
    }
}
