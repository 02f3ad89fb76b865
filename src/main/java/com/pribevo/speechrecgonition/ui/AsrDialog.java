package com.pribevo.speechrecgonition.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.R;

/**
 * A dialog that runs one recognition: it closes on the result or an error, and every close releases
 * the recognizer, so a dropped one delivers nothing.
 */
abstract class AsrDialog extends Dialog {

    protected SpeechRecognizer mRecognizer;

    AsrDialog(Context context) {
        super(context, R.style.asr_dialog);
    }

    /** Called as the microphone level changes. */
    protected abstract void onVolume(float rmsdB);

    protected static Intent recognizeIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        return intent;
    }

    /** Starts listening; the recognised text goes to listener.onResult. */
    protected void listen(final AsrListenerAdapter listener, Intent intent) {
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        mRecognizer = recognizer;
        recognizer.setRecognitionListener(new AsrListenerAdapter() {
            @Override
            public void onRmsChanged(float rmsdB) {
                onVolume(rmsdB);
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
        recognizer.startListening(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        release();
    }

    protected void release() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }
}
