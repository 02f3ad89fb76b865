package com.pribevo.speechrecgonition.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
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
public class HLAsrPanel extends Dialog {

    private final View mAnimLayer;
    private SpeechRecognizer mRecognizer;

    public HLAsrPanel(Context context) {
        super(context, R.style.asr_dialog);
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

    public void showPanel(final AsrListenerAdapter listener) {
        release();
        show();
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        mRecognizer = recognizer;
        recognizer.setRecognitionListener(new AsrListenerAdapter() {
            @Override
            public void onRmsChanged(float rmsdB) {
                float scale = 0.7f + 0.3f * Math.max(0f, Math.min(1f, (rmsdB + 2) / 12));
                mAnimLayer.setScaleX(scale);
                mAnimLayer.setScaleY(scale);
            }

            @Override
            public void onError(int error) {
                if (recognizer == mRecognizer) {
                    dismiss();
                }
            }

            @Override
            public void onResults(Bundle results) {
                if (recognizer == mRecognizer) {
                    dismiss();
                    super.onResults(results);
                }
            }

            @Override
            public void onResult(String result) {
                listener.onResult(result);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        release();
    }

    private void release() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }
}
