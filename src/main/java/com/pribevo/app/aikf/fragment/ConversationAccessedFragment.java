/*
 * Lists the conversations that the IM layer returns for type 0 in a RecyclerView, with an
 * empty-state message when there are none. The list reference is fetched once in onViewCreated,
 * given to the adapter and not fetched again. The display is refreshed through
 * notifyDataSetChanged on three paths: HLMessage events from EventBus, onResume, and a
 * once-a-second loop that runs while the page is visible and resumed. Tapping a row opens
 * ChatActivity with that conversation's target id.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.adapter.BaseRecyclerViewAdapter;
import com.pribevo.app.aikf.adapter.ConversationAccessedAdapter;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.LoadingView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 已经接入的消息
 */
@ContentView(R.layout.frag_base_recyclerview)
public class ConversationAccessedFragment extends BaseFragment {
    @ViewInject(R.id.base_list)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.loadingView)
    private LoadingView mLoadingView;
    private ConversationAccessedAdapter mAdapter;
    /**
     * The same list passed to setList. The empty-state checks and the click handler read it, so
     * they see whatever that list holds now.
     */
    private List<HLConversation> mConversations;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ConversationAccessedAdapter();
        //Type为0的是已经接入的消息
        mConversations = AikfIMImp.getInstance().getConversations(0);
        mAdapter.setList(mConversations);
        //显示加载视图
        if (mConversations == null || mConversations.size() == 0) {
            mLoadingView.showNull("暂且没有消息, 小主可以小休一下呦!");
        } else {
            mLoadingView.hide();
        }
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                // position is used directly as an index into mConversations, the list given to the
                // adapter.
                intent.putExtra("conversation_targetId", mConversations.get(position).getTargetId());
                // Started through the parent fragment; ConversationFragment passes any activity
                // results it receives on to its child pages.
                getParentFragment().startActivity(intent);
            }
        });

        //EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Drives refreshRunnable on the thread this fragment was constructed on; removeCallbacks on it
     * is the only way the loop stops.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself on each run, so once started it repeats every 1000 ms until
     * removeCallbacks(refreshRunnable) is called.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // mAdapter is null until onViewCreated, and the loop may already be posted by then.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so a recreated view registers again
        // without a duplicate subscription.
        super.onDestroyView();
        //EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter and the loading view can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HLMessage message) {
        LogUtil.i(this, "HLMessage=" + message);
        //对于刷新用户的历史消息的列表 因为最后一条消息的时间要显示
        mAdapter.notifyDataSetChanged();
        // Rechecks the empty state because the shared list may have gained or lost entries.
        if (mConversations == null || mConversations.size() == 0) {
            mLoadingView.showNull("暂且没有消息, 小主可以小休一下呦!");
        } else {
            mLoadingView.hide();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        LogUtil.i(this, "onVisibilityChanged=" + isVisibleToUser);
        if (isVisibleToUser) {
            // Removing before posting keeps only one loop running; two posts would start two
            // self-reposting runnables and refresh twice a second.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        } else {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused pages stop refreshing; onResume restarts the loop only when the user-visible hint
        // is set.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * 更新时间可见条目
     */
    @Override
    public void onResume() {
        super.onResume();
        //显示加载视图
        if (mConversations == null || mConversations.size() == 0) {
            mLoadingView.showNull("暂且没有消息, 小主可以小休一下呦!");
        } else {
            mLoadingView.hide();
        }
        // Runs from the view's message queue, after the current resume work.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        // The refresh loop stopped in onPause starts again while the page is shown.
        if (getUserVisibleHint()) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }
    }

    @Override
    public String getTitle() {
        // Shown as the first tab's label through getPageTitle in ConversationFragment's pager
        // adapter.
        return "已经接入";
    }
}
