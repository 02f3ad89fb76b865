/*
 * A three-tab bottom bar (message, order, me) that keeps its own highlight in step with a
 * ViewPager. Tapping a tab highlights it through setPosition, moves the attached pager and tells
 * the optional OnPageChangeListener. Swiping the pager reaches onPageSelected, which only updates
 * the highlight. setViewPager must be called after the pager has an adapter, because it reads the
 * adapter's item count straight away.
 */
package com.pribevo.app.aikf.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

public class BottomNavigation extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Labels of the three tabs; setPosition recolours them together with the matching icons below.
     */
    private TextView mTv_home_message, mTv_home_order, mTv_home_me;
    private ImageView mIv_home_message, mIv_home_order, mIv_home_me;
    private PagerAdapter mAdapter;
    private ViewPager mViewPager;
    private int mCount;
    /**
     * Told only about taps handled in onClick; page changes made by swiping never reach it.
     */
    private OnPageChangeListener mOnPageChangeListener;

    public BottomNavigation(Context context) {
        super(context);
        init();
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no operation
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe only redraws the highlight; the pager is already on that page and the tap
        // listener is not called.
        setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no operation
    }

    private void init() {
        // 加载管理view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the layout's views become children of this bar, so the lookups
        // below search this bar itself.
        View view = inflater.inflate(R.layout.layout_bottom_navigation, this, true);

        // 获取视图view
        LinearLayout conversationBtn = (LinearLayout) view.findViewById(R.id.home_conversation);
        conversationBtn.setOnClickListener(this);
        LinearLayout orderBtn = (LinearLayout) view.findViewById(R.id.home_order);
        orderBtn.setOnClickListener(this);
        LinearLayout meBtn = (LinearLayout) view.findViewById(R.id.home_me);
        meBtn.setOnClickListener(this);

        mIv_home_message = (ImageView) view.findViewById(R.id.iv_home_message);
        mIv_home_order = (ImageView) view.findViewById(R.id.iv_home_order);
        mIv_home_me = (ImageView) view.findViewById(R.id.iv_home_me);

        mTv_home_message = (TextView) view.findViewById(R.id.tv_home_message);
        mTv_home_order = (TextView) view.findViewById(R.id.tv_home_order);
        mTv_home_me = (TextView) view.findViewById(R.id.tv_home_me);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mAdapter = mViewPager.getAdapter();
        mCount = mAdapter.getCount();
        // Registering here is what makes swipes arrive at onPageSelected.
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Exactly one tab is highlighted: its text becomes 0xFFE9636E and its icon the pressed
     * drawable, while the other two get 0xFF666666 and their normal drawables. For example,
     * position 1 turns the order tab red and the other two grey. Positions outside 0 to 2 leave
     * every view unchanged.
     */
    private void setPosition(int position) {
        switch (position) {
            case 0:
                /************************************ 会话图标按下 ************************************/
                mTv_home_message.setTextColor(0xFFE9636E);
                mTv_home_order.setTextColor(0xFF666666);
                mTv_home_me.setTextColor(0xFF666666);

                // 依次设置每个图片
                mIv_home_message.setImageResource(R.drawable.home_conversation_pressed);
                mIv_home_order.setImageResource(R.drawable.home_order_normal);
                mIv_home_me.setImageResource(R.drawable.home_me_normal);

                break;
            case 1:
                /************************************ 订单图标按下 ************************************/
                mTv_home_message.setTextColor(0xFF666666);
                mTv_home_order.setTextColor(0xFFE9636E);
                mTv_home_me.setTextColor(0xFF666666);

                mIv_home_message.setImageResource(0);
                mIv_home_message.setImageResource(R.drawable.home_conversation_normal);
                mIv_home_order.setImageResource(R.drawable.home_order_pressed);
                mIv_home_me.setImageResource(R.drawable.home_me_normal);
                break;
            case 2:
                /************************************ 我的图标按下 ************************************/
                mTv_home_message.setTextColor(0xFF666666);
                mTv_home_order.setTextColor(0xFF666666);
                mTv_home_me.setTextColor(0xFFE9636E);

                mIv_home_message.setImageResource(0);
                mIv_home_message.setImageResource(R.drawable.home_conversation_normal);
                mIv_home_order.setImageResource(R.drawable.home_order_normal);
                mIv_home_me.setImageResource(R.drawable.home_me_pressed);
                break;
            default:
                // no operation
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped container to a tab index; any other id falls back to tab 0.
        int position;
        switch (v.getId()) {
            case R.id.home_conversation:
                position = 0;
                break;
            case R.id.home_order:
                position = 1;
                break;
            case R.id.home_me:
                position = 2;
                break;
            default:
                position = 0;
                break;
        }
        // Highlight first, then move the pager; if the page actually changes, onPageSelected runs
        // and applies the same highlight again.
        setPosition(position);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(position);
        }
    }

    /**
     * Receives the tapped tab index, 0 to 2.
     */
    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }
}
