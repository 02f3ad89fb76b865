package com.pribevo.refreshableview;

public final class R {

    public static final class color {
        public static final int def_background_l = 2131427353;
        public static final int def_footer_text_color = 2131427354;
        public static final int def_header_text_color = 2131427355;
        public static final int def_subtextcolor_d = 2131427356;
        public static final int def_textcolor_d = 2131427357;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230745;
        public static final int activity_vertical_margin = 2131230796;
        public static final int default_footer_height = 2131230802;
        public static final int default_header_height = 2131230803;
        public static final int default_paddingleft = 2131230804;
        public static final int default_paddingright = 2131230805;
        public static final int default_paddingtop = 2131230806;
    }

    public static final class drawable {
        public static final int refreshable_view_refresh = 2130837668;
        public static final int refreshableview_hna = 2130837669;
    }

    public static final class id {
        public static final int header_center_layout = 2131493253;
        public static final int header_image = 2131493254;
        public static final int header_text_1 = 2131493255;
        public static final int header_text_2 = 2131493256;
        public static final int refreshableexpandlistview = 2131492872;
        public static final int refreshablegridview = 2131492873;
        public static final int refreshablelistview = 2131492874;
        public static final int refreshablescrollview = 2131492875;
        public static final int refreshablewebview = 2131492876;
        public static final int smoothscroll_x = 2131492877;
        public static final int smoothscroll_y = 2131492878;
    }

    public static final class layout {
        public static final int refreshableview_layout_refreshableview = 2130968696;
        public static final int refreshableview_rotate_header = 2130968697;
    }

    public static final class string {
        public static final int action_settings = 2131099668;
        public static final int app_name = 2131099669;
        public static final int hello_world = 2131099674;
    }
}
