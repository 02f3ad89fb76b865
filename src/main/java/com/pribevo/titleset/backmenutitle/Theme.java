package com.pribevo.titleset.backmenutitle;

import android.content.Context;

import com.pribevo.titleset.R;

/**
 * Process-wide singleton of default title-bar colors and sizes. They are read from resources once,
 * when the first instance is built.
 */
public class Theme {
	private static Theme mTheme;
	private static Context mContext;
	/**
	 * 背景颜色
	 */
	public int def_bg_color = mContext.getResources().getColor(R.color.ts_def_bg_color);
	/**
	 * 文字颜色
	 */
	public int def_text_color = mContext.getResources().getColor(R.color.ts_def_text_color);
	/**
	 * 菜单/返回键的背景颜色
	 */
	public int def_func_bg_color = mContext.getResources().getColor(R.color.ts_def_func_bg_color);
	/**
	 * 菜单/返回键的文字颜色(单独属性)
	 */
	public int def_func_text_color_s = mContext.getResources().getColor(R.color.ts_def_func_text_color);
	/**
	 * 菜单/返回键的文字颜色(整体属性)
	 */
	public int def_func_text_color = mContext.getResources().getColor(R.color.ts_def_func_text_color);
	/**
	 * 菜单/返回键的文字尺寸(单独属性)
	 */
	public int def_func_text_size_s = 17;
	/**
	 * 菜单/返回键的文字尺寸(整体属性)
	 */
	public int def_func_text_size = 17;
	/**
	 * 返回键的背景resource
	 */
	public int def_back_image = R.drawable.ts_hl_back;
	/**
	 * 菜单键的背景resource
	 */
	public int def_menu_image = R.drawable.ts_btn_menu;
	/**
	 * 标题栏的默认高度
	 */
	public int def_title_height = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_def_title_height);
	/**
	 * 默认返回按钮的宽（单独属性）
	 */
	public int def_imageWidth_s = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_image_s_width);
	/**
	 * 默认返回按钮的高（单独属性）
	 */
	public int def_imageHeight_s = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_image_s_height);
	/**
	 * 默认返回按钮的宽（整体属性）
	 */
	public int def_imageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_image_width);
	/**
	 * 默认返回按钮的高（整体属性）
	 */
	public int def_imageHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.ts_image_height);

	private Theme() {
	};

	/**
	 * mContext must be assigned before new Theme(), because the field initializers read it. It holds
	 * the application context, so no activity is kept. Later calls replace mContext but keep the
	 * values read from the first one.
	 */
	public static Theme getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mTheme == null) {
			mTheme = new Theme();
		}
		return mTheme;
	}

}
