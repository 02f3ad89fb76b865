/*
 * Manages a single AlertDialog slot for tips, progress and yes/no questions. Each show call posts
 * to a main-looper Handler. The posted task dismisses the current dialog and builds a new one that
 * cannot be cancelled, is centred, and is as wide as the screen minus tip_padding. Because
 * everything is posted, callers may use any thread and calls take effect in order. The overloads
 * with a duration post a delayed dismiss, which closes whatever dialog mAlertDialog refers to when
 * the delay ends.
 */
package com.pribevo.app.aikf.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;

public class TipAlertDialog {
    /**
     * Worked out once in the constructor from the display width at that moment.
     */
    private final int mWidth;
    /**
     * Bound to the main looper, so all dialog work runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The one current dialog; each show task replaces it, and it stays null until the first show
     * task has run.
     */
    private AlertDialog mAlertDialog;
    private Context mContext;

    public TipAlertDialog(Context context) {
        mContext = context;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080 px display with a tip_padding of 80 px gives dialogs 1000 px wide.
        mWidth = windowManager.getDefaultDisplay().getWidth() - mContext.getResources().getDimensionPixelOffset(R.dimen.tip_padding);
    }

    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    public void showTip(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Closing the previous dialog first keeps at most one tip on screen.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setMessage(message);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

                // 设置宽度为手机屏幕宽度减去边距
                Window window = mAlertDialog.getWindow();
                // The width and gravity go onto the created dialog's window before show() is
                // called.
                WindowManager.LayoutParams windowAttributes = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                windowAttributes.width = mWidth;
                window.setAttributes(windowAttributes);

                mAlertDialog.show();
            }
        });
    }

    /**
     * Duration is in ms. The delayed dismiss is queued after the show task, so it runs later and
     * finds mAlertDialog already set.
     */
    public void showTip(@DrawableRes final int drawableRes, final String message, int duration) {
        showTip(drawableRes, message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        }, duration);
    }

    public void showTip(@DrawableRes final int drawableRes, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                // 从资源布局中获取dialogview
                final View contentView = LayoutInflater.from(builder.getContext()).inflate(R.layout.tip_message_layout, null);
                final ImageView image = (ImageView) contentView.findViewById(R.id.tip_image);
                final TextView tipMessage = (TextView) contentView.findViewById(R.id.tip_message);

                image.setImageResource(drawableRes);
                tipMessage.setText(message);

                builder.setView(contentView);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

                // 设置宽度为手机屏幕宽度减去边距
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams windowAttributes = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                windowAttributes.width = mWidth;
                window.setAttributes(windowAttributes);

                mAlertDialog.show();
            }
        });
    }

    public void showSuccessTip(String message) {
        showTip(R.drawable.tip_success, message);
    }

    public void showSuccessTip(String message, int duration) {
        showSuccessTip(message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        }, duration);
    }

    public void showFailureTip(String message) {
        showTip(R.drawable.tip_fail, message);
    }

    /**
     * A negative code shows the message alone; errCode 3 with "busy" shows "err=3, busy".
     */
    public void showFailureTip(int errCode, String message) {
        if (errCode < 0) {
            showFailureTip(message);
        } else {
            showFailureTip("err=" + errCode + ", " + message);
        }
    }

    public void showFailureTip(int errCode, String message, int duration) {
        showFailureTip(errCode, message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        }, duration);
    }

    public void showFailureTip(String message, int duration) {
        showFailureTip(message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        }, duration);
    }

    public void showTip(String message, int duration) {
        showTip(message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        }, duration);
    }

    /**
     * A progress dialog has no timer; it stays until dismiss() or the next show call replaces it.
     */
    public void showProgress(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                // 从资源布局中获取dialogview
                final View contentView = LayoutInflater.from(builder.getContext()).inflate(R.layout.tip_progress_layout, null);
                final TextView tipMessage = (TextView) contentView.findViewById(R.id.tip_message);

                tipMessage.setText(message);

                builder.setView(contentView);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

                // 设置宽度为手机屏幕宽度减去边距
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams windowAttributes = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                windowAttributes.width = mWidth;
                window.setAttributes(windowAttributes);

                mAlertDialog.show();
            }
        });
    }

    /**
     * A null label hides that button together with the divider, so the divider shows only when
     * both labels are given.
     */
    public void showQuestion(final String message, final String positive, final String negative, final DialogInterface.OnClickListener onClickListener) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final View contentView = LayoutInflater.from(mContext).inflate(R.layout.tip_question, null);
                final TextView titleView = (TextView) contentView.findViewById(R.id.tip_title);
                final View titleWrapperView = contentView.findViewById(R.id.tip_title_wrapper);
                final Button positiveView = (Button) contentView.findViewById(R.id.tip_positive);
                final Button negativeView = (Button) contentView.findViewById(R.id.tip_negative);
                final View buttonDivider = contentView.findViewById(R.id.tip_button_divider);
                final TextView messageTextView = (TextView) contentView.findViewById(R.id.tip_message);

                builder.setView(contentView);
                builder.setCancelable(false);

                messageTextView.setText(message);

                if (positive != null) {
                    positiveView.setText(positive);
                    positiveView.setVisibility(View.VISIBLE);
                    positiveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close is posted before the listener runs, and the listener
                            // receives that dialog as mAlertDialog.
                            dismiss();
                            if (onClickListener != null) {
                                onClickListener.onClick(mAlertDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
                } else {
                    positiveView.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                }

                if (negative != null) {
                    negativeView.setText(negative);
                    negativeView.setVisibility(View.VISIBLE);
                    negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (onClickListener != null) {
                                onClickListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
                } else {
                    negativeView.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                }

                // The button handlers read the mAlertDialog field only when clicked, so assigning
                // it here, after they are wired, is enough.
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

                // 设置宽度为手机屏幕宽度减去边距
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams windowAttributes = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                windowAttributes.width = mWidth;
                window.setAttributes(windowAttributes);

                mAlertDialog.show();
            }
        });
    }

    public void showQuestion(String message, final DialogInterface.OnClickListener onClickListener) {
        // Supplies the standard confirm and cancel labels.
        showQuestion(message, "确定", "取消", onClickListener);
    }

    /**
     * Posted like the show methods, so it closes the dialog of the latest show* call made before
     * it.
     */
    public void dismiss() {
        // At least one show call must come first, because the task uses mAlertDialog without a
        // null check.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        });
    }
}
