package com.pribevo.titleset.tabindicatortitle;

import android.content.Context;

import com.pribevo.titleset.R;

public class Theme {
	private static Theme mTheme;
	private static Context mContext;

	/**
	 * 默认指示器颜色
	 */
	public int def_indicator_color = mContext.getResources().getColor(R.color.ts_def_indicator_color);
	/**
	 * 默认字体颜色
	 */
	public int def_text_color = mContext.getResources().getColor(R.color.ts_def_text_color);
	/**
	 * 默认指示条高度
	 */
	public int def_indicator_height = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_def_indicator_height);

	private Theme() {
	};

	/**
	 * Sets mContext first, because the field initializers read it. It holds the application
	 * context, so no activity is kept. The values come from the context that built the instance
	 * first.
	 */
	public static Theme getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mTheme == null) {
			mTheme = new Theme();
		}
		return mTheme;
	}

}
