/*
 * A placeholder panel that starts hidden and shows one of three states. The empty and failure
 * states show imgnone with grey text. The loading state shows the animated load_animation drawable
 * with pink text and, if no message is given, a random tip. hide() hides the panel and stops the
 * animation; show() only swaps the image and text, without touching visibility or colour.
 */
package com.pribevo.app.aikf.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;

import java.util.Random;

/**
 * <p>
 * 包名: com.pribevo.app.aikf.view <br/>
 * </p>
 */

public class LoadingView extends RelativeLayout {

    /**
     * Messages that showLoading picks from when it is given null.
     */
    private static final String[] LOADING_TIPS = {
            "玩命加载中...",
            "数据在飞, 我在追",
            "翻山越岭寻找你",
            "客官别急, 就快显示了",
            "再看, 再看我就消失喽",
            "duang... duang...",
    };
    private ImageView mImage;
    private TextView mMessage;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, this);

        mImage = (ImageView) findViewById(R.id.loading_image);
        mMessage = (TextView) findViewById(R.id.loading_text);

        // Hidden until one of the show methods makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Leaves visibility and text colour as they are, so the panel must already be visible for this
     * to be seen.
     */
    public void show(@DrawableRes int drawableRes, String message) {
        mImage.setImageResource(drawableRes);
        mMessage.setText(message);
    }

    public void showNull() {
        showNull("空空如也");
    }

    public void showNull(String message) {
        setVisibility(View.VISIBLE);
        mImage.setImageResource(R.drawable.imgnone);
        mMessage.setText(message);
        mMessage.setTextColor(Color.parseColor("#c6c4c3"));
    }

    public void showFailure() {
        showFailure(-1, "开了个小差, 客官请重试");
    }

    public void showFailure(String message) {
        showFailure(-1,message);
    }

    @SuppressLint("SetTextI18n")
    public void showFailure(int errCode, String message) {
        setVisibility(View.VISIBLE);
        mImage.setImageResource(R.drawable.imgnone);
        // A negative code means no code; the short overloads pass -1. For example, errCode 404
        // with message "x" shows "err=404, x".
        if (errCode < 0) {
            mMessage.setText(message);
        } else {
            mMessage.setText("err=" + errCode + ", " + message);
        }
        mMessage.setTextColor(Color.parseColor("#c6c4c3"));
    }

    public void showLoading(String message) {
        setVisibility(View.VISIBLE);
        mImage.setImageResource(R.drawable.load_animation);
        if (message == null) {
            // 随机一句话
            Random random = new Random();
            // The index is drawn from the whole array.
            int i = random.nextInt(LOADING_TIPS.length);
            mMessage.setText(LOADING_TIPS[i]);
        } else {
            mMessage.setText(message);
        }

        mMessage.setTextColor(Color.parseColor("#e9636f"));

        // The cast needs load_animation to be an AnimationDrawable, and it must come after
        // setImageResource so that getDrawable returns the new drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImage.getDrawable();
        animationDrawable.start();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void hide() {
        setVisibility(View.GONE);
        final Drawable drawable = mImage.getDrawable();
        // The check is needed because the image may hold a drawable set by showNull or
        // showFailure, which need not be an animation.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
