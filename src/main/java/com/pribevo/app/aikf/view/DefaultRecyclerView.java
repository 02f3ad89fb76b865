/*
 * A RecyclerView that each constructor sets up the same way: a vertical LinearLayoutManager, a
 * divider decoration drawn from default_divider, and the default item animator. Click handling is
 * forwarded to the adapter, but only when that adapter is a BaseRecyclerViewAdapter.
 */
package com.pribevo.app.aikf.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.BaseRecyclerViewAdapter;

/**
 * <p> 统一的RecyclerView 默认是竖向线性布局(LinearLayoutManager), 带分割线. 需要设置Adapter的时候,
 * Adapter必须继承自BaseRecyclerViewAdapter
 * 包名: com.pribevo.app.aikf.view <br/>
 * </p>
 */

public class DefaultRecyclerView extends RecyclerView {
    /**
     * 初始化默认的布局管理器和分割线
     *
     * @param context
     */
    public DefaultRecyclerView(Context context) {
        super(context);
        init();
    }

    /**
     * Shared by all three constructors, so views inflated from XML get the same layout manager,
     * divider and animator.
     */
    private void init() {
        LayoutManager layout = new LinearLayoutManager(getContext());
        setLayoutManager(layout);
        DefaultItemDecoration decoration = new DefaultItemDecoration(getContext(), getResources()
                .getDrawable(R.drawable.default_divider), LinearLayoutManager.VERTICAL);
        addItemDecoration(decoration);
        setItemAnimator(new DefaultItemAnimator());
    }

    public DefaultRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Call this after setAdapter; with no adapter, or one of another type, the listener is quietly
     * dropped.
     */
    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof BaseRecyclerViewAdapter){
            ((BaseRecyclerViewAdapter) adapter).setOnItemClickListener(onItemClickListener);
        }

    }
}
