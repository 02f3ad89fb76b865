package com.pribevo.titleset.tabindicatortitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 指示条的容器，用scrollTo移动指示条。指示条停在新位置FINISH_DELAY毫秒不再移动时，
 * 通知OnScrollFinishedListener
 */
public class IndicatorContainer extends FrameLayout {
	private static final int FINISH_DELAY = 50;
	private OnScrollFinishedListener mOnScrollFinishedListener;
	private final Runnable mFinished = new Runnable() {

		@Override
		public void run() {
			if (mOnScrollFinishedListener != null) {
				mOnScrollFinishedListener.onScrollFinished();
			}
		}
	};

	public IndicatorContainer(Context context) {
		super(context);
	}

	public IndicatorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollFinishedListener(OnScrollFinishedListener onScrollFinishedListener) {
		mOnScrollFinishedListener = onScrollFinishedListener;
	}

	/**
	 * Called only when scrollTo really moved the indicator; each move restarts the wait.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(mFinished);
		postDelayed(mFinished, FINISH_DELAY);
	}

	public interface OnScrollFinishedListener {
		void onScrollFinished();
	}
}
