package com.pribevo.speechrecgonition.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.R;

/**
 * Bottom panel that listens once, delivers the recognised text through onResult and closes.
 * Tapping the button ends listening early; closing the panel drops it.
 */
public class HLAsrPanel extends AsrDialog {

    private final View mAnimLayer;

    public HLAsrPanel(Context context) {
        super(context);
        setContentView(R.layout.layout_asr_panel);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.asr_speechPanel_height));
        mAnimLayer = findViewById(R.id.sr_speech_anim_layer);
        findViewById(R.id.sr_speech_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecognizer != null) {
                    mRecognizer.stopListening();
                }
            }
        });
    }

    public void showPanel(AsrListenerAdapter listener) {
        release();
        show();
        listen(listener, recognizeIntent());
    }

    @Override
    protected void onVolume(float rmsdB) {
        float scale = 0.7f + 0.3f * Math.max(0f, Math.min(1f, (rmsdB + 2) / 12));
        mAnimLayer.setScaleX(scale);
        mAnimLayer.setScaleY(scale);
    }
}
