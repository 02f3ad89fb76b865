/*
 * Lays out visible children in rows, left to right, and starts a new row when the next child plus
 * its margins would pass the content width. onMeasure and onLayout apply the same wrapping test,
 * so the size reported matches where children are placed, and onLayout reuses the child sizes
 * measured in onMeasure. The casts to MarginLayoutParams rely on every child carrying such params.
 */
package com.pribevo.app.aikf.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * 可自动换行的RadioGroup: 子控件(RadioButton或CheckBox)从左到右排列, 一行放不下时换到下一行
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public so that the form beans of this package can convert their margin params. Margins are
     * kept.
     */
    @Override
    public RadioGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new RadioGroup.LayoutParams((MarginLayoutParams) p);
        }
        return new RadioGroup.LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // This is the width left for rows after padding. Under UNSPECIFIED there is no limit, so
        // all children stay on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent spec after padding and its own margins are
            // taken off.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 放不下时换行
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                // This runs only when the row already holds a child, so a child wider than
                // maxWidth sits alone on its row instead of after an empty row.
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Example: with maxWidth 200 and children 80, 80 and 80 wide and 30, 40 and 30 high,
            // the third child wraps. That gives usedWidth 160 and usedHeight 40 + 30 = 70.
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The loop never commits the last row's height, so it is added here. With no visible
        // children, only the padding is measured.
        usedHeight += lineHeight;
        // resolveSize returns the spec size under EXACTLY and the smaller of the two under
        // AT_MOST.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping here is tested against the laid-out width, using the same rule as onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            // The child gets its measured size, offset by padding, row position and its left and
            // top margins. Its right and bottom margins only widen the step w and the row height.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
