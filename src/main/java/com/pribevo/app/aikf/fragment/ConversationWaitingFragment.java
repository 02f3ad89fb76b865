/*
 * Shows the conversations waiting to be taken over in a list and lets the agent accept one by
 * tapping it. The list comes once from AikfIMImp.getConversations(1) when the view is created and
 * is shared with the adapter. Later refreshes, from the HLMessage event and from a one-second
 * timer while the tab is visible, only redraw that same list object and recheck whether it is
 * empty. Tapping a row sends that conversation's openid to AikfRequest.accessConversation behind a
 * progress dialog.
 */
package com.pribevo.app.aikf.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.BaseRecyclerViewAdapter;
import com.pribevo.app.aikf.adapter.ConversationWaitingAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 等待接入
 */
@ContentView(R.layout.frag_base_recyclerview)
public class ConversationWaitingFragment extends BaseFragment {

    @ViewInject(R.id.base_list)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.loadingView)
    private LoadingView mLoadingView;
    private ConversationWaitingAdapter mAdapter;
    /**
     * The same list object is given to the adapter, and item clicks index into it by adapter
     * position, so the two must stay in step; it is never re-fetched after onViewCreated.
     */
    private List<HLConversation> mConversations;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ConversationWaitingAdapter();

        mConversations = AikfIMImp.getInstance().getConversations(1);
        // A null list and an empty list both show the empty-state text; otherwise the loading view
        // is hidden.
        if (mConversations == null || mConversations.size() == 0) {
            mLoadingView.showNull("没有等待接入的消息");
        } else {
            mLoadingView.hide();
        }
        mAdapter.setList(mConversations);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                String openId = mConversations.get(position).getString("openid");
                accessConversation(openId);
            }
        });

        // 注册EventBus, 必须与反注册成对, 否则是容易出现内存泄露
        EventBus.getDefault().register(this); // 注册EventBus
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so touching the adapter and loading view here is allowed; it
     * fetches no new list, only redraws and rechecks the emptiness of mConversations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HLMessage message) {
        LogUtil.i(this, "HLMessage=" + message);

        mAdapter.notifyDataSetChanged();

        if (mConversations == null || mConversations.size() == 0) {
            mLoadingView.showNull("没有等待接入的消息");
        } else {
            mLoadingView.hide();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        LogUtil.i(this, "onVisibilityChanged=" + isVisibleToUser);
        if (isVisibleToUser) { // 用户可见时的处理
            // Removing before posting keeps at most one refresh loop pending, so repeated visible
            // callbacks do not stack several timers.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        } else {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    private Handler handler = new Handler();
    /**
     * Redraws the adapter and then reposts itself 1000 ms later, so it keeps running until
     * onVisibilityChanged(false) removes it; the null check covers a tick arriving before the
     * adapter exists.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(); // 每隔1秒刷新一次
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The uuid parameter receives the tapped row's openid. The dialog is shown before the request,
     * and the same instance is switched to a success or failure tip, with 2000 as the duration
     * argument, when the callback arrives.
     */
    private void accessConversation(String uuid) {
        final TipAlertDialog tipAlertDialog = new TipAlertDialog(getContext());
        tipAlertDialog.showProgress("正在接入, 请稍候...");

        AikfRequest.accessConversation(uuid, new AikfRequest.MainRequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                tipAlertDialog.showSuccessTip("接入成功", 2000);
            }

            @Override
            public void onError(int errorCode, String message) {
                tipAlertDialog.showFailureTip(errorCode, "接入失败", 2000);
            }
        });
    }

    @Override
    public String getTitle() {
        return "等待接入";
    }
}
