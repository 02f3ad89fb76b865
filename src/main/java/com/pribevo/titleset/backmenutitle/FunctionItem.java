/*
 * Lays out one function entry from an inflated item layout holding an icon, a text label and a
 * separate text layer, styled from the shared Theme. Its checked flag picks which of two
 * background resources the icon shows. Setting those resources reapplies the current flag so they
 * take effect at once. BackMenuTitle sizes the icon and text through the package-private setters.
 */
package com.pribevo.titleset.backmenutitle;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.titleset.R;

public class FunctionItem extends LinearLayout {
    private TextView mTextLayer;
    private TextView mTextView;
    private ImageView mImageView;
    private int mDrawableRes;
    private int mDrawableResChecked;
    private boolean mChecked;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here. They also run before init() reads mTextColorS and mTextSizeS.
     */
    private int mTitleHeight = Theme.getInstance(getContext()).def_title_height;
    private int mTextColorS = Theme.getInstance(getContext()).def_func_text_color_s;
    private int mTextSizeS = Theme.getInstance(getContext()).def_func_text_size_s;

    public FunctionItem(Context context) {
        super(context);
        init();
    }

    public FunctionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FunctionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Row items hide the label and list rows hide the layer, so each place shows only one of the
     * two copies.
     */
    public void setFunctionText(String functionName) {
        mTextView.setText(functionName);
        mTextLayer.setText(functionName);
    }

    public void invisibleTextLayer() {
        mTextLayer.setVisibility(GONE);
    }

    public void setFunctionChecked(boolean checked) {
        mChecked = checked;
        if (mChecked) {
            mImageView.setBackgroundResource(mDrawableResChecked);
        } else {
            mImageView.setBackgroundResource(mDrawableRes);
        }
    }

    /**
     * mChecked starts false, so the first call shows drawableRes.
     */
    public void setFunctionDrawableRes(int drawableRes, int drawableResChecked) {
        mDrawableRes = drawableRes;
        mDrawableResChecked = drawableResChecked;
        setFunctionChecked(mChecked);
    }

    public void setFunctionDrawableRes(int drawableRes) {
        setFunctionDrawableRes(drawableRes, drawableRes);
    }

    void setFunctionTextSize(int size) {
        mTextView.setTextSize(size);
    }

    /**
     * The gravity is set on the same params object the image view now holds.
     */
    void setFunctionImageSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mImageView.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER;
    }

    public ImageView getFunctionImageView() {
        return mImageView;
    }

    public boolean isFunctionChecked() {
        return mChecked;
    }

    public TextView getFunctionTextView() {
        return mTextView;
    }

    private void init() {
        inflate(getContext(), R.layout.ts_layout_menulist_item, this);
        mImageView = (ImageView) findViewById(R.id.menulist_item_icon);
        mTextView = (TextView) findViewById(R.id.menulist_item_text);
        mTextLayer = (TextView) findViewById(R.id.text_layer);
        mTextLayer.setTextColor(mTextColorS);
        mTextLayer.setTextSize(mTextSizeS);
        mTextView.setTextColor(Theme.getInstance(getContext()).def_func_text_color);
    }



}
