/*
 * A Button that ignores a click arriving within 500 ms of the last accepted one, so double taps
 * fire only once.
 */
package com.pribevo.app.aikf.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * <p> 延时点击button, 防止没必要的重复点击
 * 包名: com.pribevo.app.aikf.view <br/>
 * </p>
 */

public class DelayClickButton extends Button {

    /**
     * Time of the last accepted click in ms; it starts at 0, so the first click always passes.
     */
    private long mLastClick;

    public DelayClickButton(Context context) {
        super(context);
    }

    public DelayClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public DelayClickButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean performClick() {
        // 在两次点击时间间隔大于500毫秒的时候, 才允许点击按钮
        boolean canClick = false;
        long cur = System.currentTimeMillis();
        // Rejected clicks return false and do not move mLastClick. For example, with a click
        // accepted at 1000, a click at 1400 (gap 400) is dropped and one at 1501 is accepted.
        if (cur - mLastClick > 500) {
            mLastClick = cur;
            canClick = super.performClick();
        }
        return canClick;
    }
}
