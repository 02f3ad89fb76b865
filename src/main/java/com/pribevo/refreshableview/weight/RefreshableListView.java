package com.pribevo.refreshableview.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A plain ListView that tells RefreshableLayout whether it sits at its top or its end. It adds no
 * header or footer rows, so click positions are adapter positions.
 */
public class RefreshableListView extends ListView implements IRefreshable {
    private OnOverScrollListener mOnOverScrollListener;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when empty or when the first row is shown in full.
     */
    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    /**
     * True when empty or when the last row is shown in full.
     */
    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public void setOnOverScrollListener(OnOverScrollListener overScrollListener) {
        mOnOverScrollListener = overScrollListener;
    }

    /**
     * A drag past either end reports its amount: negative at the top, positive at the end.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY != 0 && mOnOverScrollListener != null) {
            mOnOverScrollListener.onOverScroll(deltaY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
