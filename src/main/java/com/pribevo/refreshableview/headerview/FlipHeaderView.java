/*
 * Adds no behavior of its own: each constructor passes straight to RotateHeaderView, so it acts
 * exactly like that header under a distinct type.
 */
package com.pribevo.refreshableview.headerview;

import android.content.Context;
import android.util.AttributeSet;

public class FlipHeaderView extends RotateHeaderView {
    public FlipHeaderView(Context context) {
        super(context);
    }

    public FlipHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
