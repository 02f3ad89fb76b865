/*
 * A panel of icon-and-label items added at runtime, each identified by a string tag. addItem
 * appends items into an inner container and clicks report the item's tag to OnItemClickListener.
 * setAllEnable and setEnable switch items on or off, either all at once or one by tag.
 */
package com.pribevo.app.aikf.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;

/**
 * <p>
 * 包名: com.pribevo.app.aikf.view <br/>
 * </p>
 */

public class ChatExtendView extends LinearLayout {

    private LinearLayout mRootLayout;
    private OnItemClickListener mOnItemClickListener;

    public ChatExtendView(Context context) {
        super(context);
        init();
    }

    public ChatExtendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatExtendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ChatExtendView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private void init() {
        // chat_extend_root is the container that addItem appends to and that the enable methods
        // search.
        mRootLayout = (LinearLayout) inflate(getContext(), R.layout.layout_chat_extend, this)
                .findViewById(R.id.chat_extend_root);
    }

    /**
     * The tag is stored on the item view; it is both the value reported on click and the key
     * setEnable looks up.
     */
    public void addItem(String tag, @DrawableRes int drawableRes, String name) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated against mRootLayout for its layout params but not attached, so the addView
        // below is what adds it.
        View view = inflater.inflate(R.layout.layout_chat_extend_item, mRootLayout, false);

        ImageView image = (ImageView) view.findViewById(R.id.chat_extend_item_image);
        TextView title = (TextView) view.findViewById(R.id.chat_extend_item_name);

        image.setImageResource(drawableRes);
        mRootLayout.addView(view);

        title.setText(name);

        view.setTag(tag);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The listener is read at click time, so it can be set before or after the
                    // items are added.
                    mOnItemClickListener.onItemClick((String) v.getTag());
                }
            }
        });
    }

    /**
     * Sets both the enabled and the clickable flag on every item, so disabled items stop taking
     * taps.
     */
    public void setAllEnable(boolean enabled) {
        final int childCount = mRootLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = mRootLayout.getChildAt(i);
            childAt.setEnabled(enabled);
            childAt.setClickable(enabled);
        }
    }

    public void setEnable(String tag, boolean enabled) {
        // The tag must match one passed to addItem, because the result is used without a null
        // check; if several items share a tag, the first one found is changed.
        final View viewWithTag = mRootLayout.findViewWithTag(tag);
        viewWithTag.setEnabled(enabled);
        viewWithTag.setClickable(enabled);
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }
}
