/*
 * Applies status-bar styling to a supplied Window, guarding each call with an SDK-level check so
 * that devices below the needed Android release skip it.
 */
package com.pribevo.app.aikf.util;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class CompactUtil {


    /**
     * 设置状态栏颜色（固定为半透明）
     */
    public static void setStatusBarColor(Window window, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#22000000"));
        }
    }


    /**
     * 设置沉浸式状态栏
     *
     * @param window
     */
    public static void setTranslucentStatus(Window window) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older releases leave the window
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
