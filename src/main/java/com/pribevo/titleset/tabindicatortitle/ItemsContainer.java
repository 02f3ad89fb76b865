/*
 * Forwards this horizontal scroll view's scroll-position changes to one optional listener:
 * onScrollChanged lets the base view handle the change first, then passes the new and old offsets
 * (l, t, oldl, oldt) on unchanged.
 */
package com.pribevo.titleset.tabindicatortitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 标题项的横向滚动容器，滚动时通过OnScrollListener通知
 */
public class ItemsContainer extends HorizontalScrollView {
	/**
	 * Holds a single listener; each setOnScrollListener call replaces it, and passing null turns
	 * the callback off.
	 */
	private OnScrollListener mOnScrollListener;

	public ItemsContainer(Context context) {
		super(context);
	}

	public ItemsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemsContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}
}
