package com.pribevo.refreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.refreshableview.headerview.RotateHeaderView;
import com.pribevo.refreshableview.weight.IRefreshable;

/**
 * Vertical layout of a pull header, the content child from XML (an IRefreshable such as
 * RefreshableListView) and a footer line. Pulling the content down past the header height starts a
 * header refresh; the content reaching its end, or a drag past its end, starts a footer refresh.
 * Both are off until setHeaderEnable / setFooterEnable, and only one refresh runs at a time.
 */
public class RefreshableLayout extends LinearLayout implements AbsListView.OnScrollListener,
        IRefreshable.OnOverScrollListener {
    private static final int IDLE = 0, HEADER = 1, FOOTER = 2;
    /**
     * How long the result message stays before the header or footer hides, in milliseconds.
     */
    private static final int RESULT_DELAY = 800;

    private HeaderRefreshMode mHeaderMode = HeaderRefreshMode.CLOSE;
    private FooterRefreshMode mFooterMode = FooterRefreshMode.CLOSE;
    private RotateHeaderView mHeader;
    private TextView mFooter;
    private View mContent;
    private int mHeaderHeight;
    private int mTouchSlop;
    private int mState = IDLE;
    private float mDownY;
    private boolean mPulling;
    /**
     * Item count when the last footer refresh started, so reaching the same end again does not
     * reload; a drag past the end still does.
     */
    private int mFooterCount = -1;
    private OnRefreshListener mOnRefreshListener;

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderOffset(0);
            mHeader.reset();
        }
    };

    private final Runnable mHideFooter = new Runnable() {
        @Override
        public void run() {
            mFooter.setVisibility(GONE);
        }
    };

    public RefreshableLayout(Context context) {
        super(context);
        init();
    }

    public RefreshableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The header goes in first, so children from XML follow it; it hides above the top through a
     * negative top margin.
     */
    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.default_header_height);
        mHeader = new RotateHeaderView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        params.topMargin = -mHeaderHeight;
        addView(mHeader, params);
    }

    /**
     * The content takes the height left between header and footer; the footer is added last.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildCount() > 1 ? getChildAt(1) : null;
        if (mContent != null) {
            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            if (mContent instanceof IRefreshable && mContent instanceof AbsListView) {
                ((IRefreshable) mContent).setOnOverScrollListener(this);
                ((AbsListView) mContent).setOnScrollListener(this);
            }
        }
        mFooter = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.refreshableview_layout_refreshableview, this, false);
        addView(mFooter);
    }

    public void setHeaderEnable() {
        mHeaderMode = HeaderRefreshMode.PULL;
    }

    public void setFooterEnable() {
        mFooterMode = FooterRefreshMode.AUTO;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * true starts a header refresh once the layout is attached; with the header closed nothing
     * starts.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startHeaderRefresh();
                }
            });
        }
    }

    /**
     * Shows the refreshing header and calls onHeaderRefresh at once. Ignored while the header is
     * closed or another refresh runs.
     */
    public void startHeaderRefresh() {
        if (mHeaderMode == HeaderRefreshMode.CLOSE || mState != IDLE) {
            return;
        }
        mState = HEADER;
        mFooterCount = -1;
        removeCallbacks(mHideHeader);
        setHeaderOffset(mHeaderHeight);
        mHeader.start();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh();
        }
    }

    private void startFooterRefresh() {
        if (mFooterMode == FooterRefreshMode.CLOSE || mState != IDLE) {
            return;
        }
        mState = FOOTER;
        mFooterCount = ((AbsListView) mContent).getCount();
        removeCallbacks(mHideFooter);
        mFooter.setText("正在加载...");
        mFooter.setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onFooterRefresh();
        }
    }

    /**
     * Shows the message in the header, then hides it after RESULT_DELAY.
     */
    public void notifyHeaderRefreshFinished(RefreshResult result) {
        if (mState != HEADER) {
            return;
        }
        mState = IDLE;
        mHeader.stop();
        ((TextView) mHeader.findViewById(R.id.header_text_1)).setText(result.getMessage());
        postDelayed(mHideHeader, RESULT_DELAY);
    }

    /**
     * Shows the message in the footer, then hides it after RESULT_DELAY.
     */
    public void notifyFooterRefreshFinished(RefreshResult result) {
        if (mState != FOOTER) {
            return;
        }
        mState = IDLE;
        mFooter.setText(result.getMessage());
        postDelayed(mHideFooter, RESULT_DELAY);
    }

    /**
     * offset 0 hides the header, mHeaderHeight shows it in full.
     */
    private void setHeaderOffset(int offset) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = offset - mHeaderHeight;
        mHeader.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHeaderMode == HeaderRefreshMode.PULL && mState == IDLE && ev.getY() - mDownY > mTouchSlop
                        && mContent instanceof IRefreshable && ((IRefreshable) mContent).canPullDown()) {
                    removeCallbacks(mHideHeader);
                    mPulling = true;
                }
                break;
        }
        return mPulling;
    }

    /**
     * The header follows half the finger's distance; releasing past the header height refreshes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderOffset(pull);
                mHeader.onPull(pull, mHeaderHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (pull >= mHeaderHeight) {
                    startHeaderRefresh();
                } else {
                    setHeaderOffset(0);
                    mHeader.reset();
                }
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Also called after every layout of the list, so new items shown at the end load the next
     * page too.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && totalItemCount != mFooterCount && ((IRefreshable) mContent).canPullUp()) {
            startFooterRefresh();
        }
    }

    @Override
    public void onOverScroll(int overscroll) {
        if (overscroll > 0 && ((AbsListView) mContent).getCount() > 0) {
            startFooterRefresh();
        }
    }

    public interface OnRefreshListener {
        void onHeaderRefresh();

        void onFooterRefresh();
    }
}
