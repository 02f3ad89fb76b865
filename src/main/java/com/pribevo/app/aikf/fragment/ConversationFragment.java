/*
 * Builds the conversation home screen: a two-page pager of accessed and waiting conversations
 * under a tab indicator, a badge counting waiting conversations, and an avatar with a status icon
 * for the IM presence. Tapping the avatar toggles a popup menu whose online, break and offline
 * items come back into onClick. There the icon shows a progress state, presence is requested, and
 * StatusCallBack redraws the icon with the requested status, or with the current presence on
 * error. Status events from EventBus and a connection listener, added in onViewCreated and removed
 * in onDestroyView, also redraw the icon. When connected, onResume re-sends the status saved under
 * "userStatus" in the "setting" preferences.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.model.LoginResult;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.im.HLImException;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.TipAlertDialog;
import com.pribevo.titleset.tabindicatortitle.TabIndicatorTitle;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_conversation)
public class ConversationFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.conversation_pager)
    private ViewPager mViewPager;
    @ViewInject(R.id.conversation_wait_num)
    private TextView mWaitCount;
    @ViewInject(R.id.conversation_status)
    private ImageView mStatusView;
    @ViewInject(R.id.conversation_avatar_wrapper)
    private RelativeLayout mAvatarWrapper;
    @ViewInject(R.id.conversation_status_progress)
    private ProgressBar mStatusProgress;
    @ViewInject(R.id.conversation_tabindicator)
    private TabIndicatorTitle mTabIndicatorTitle;
    @ViewInject(R.id.conversation_title_avatar)
    private ImageView mAvatar;

    private PopupWindow mStatusWindow;

    /**
     * 初始化View
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pages are nested fragments, so they use the child fragment manager.
        mViewPager.setAdapter(new ConversationViewPagerAdapter(getChildFragmentManager()));

        mAvatarWrapper.setOnClickListener(this);
        //初始化状态视图
        initStatusWindow();
        //tab的显示
        mTabIndicatorTitle.setViewPagerSmoothScroll(false);
        mTabIndicatorTitle.setItemTextColor(Color.parseColor("#595757"));
        mTabIndicatorTitle.setIndicatorColor(Color.parseColor("#e9636f"));
        mTabIndicatorTitle.setTextColorSameWithIndicatorColor(true);
        // 重新设置
        mTabIndicatorTitle.setViewPagerSmoothScroll(true);
        // 设置ViewPager
        mTabIndicatorTitle.setViewPager(mViewPager);
        //获取当前的IM状态
        HLImBase.Status status = AikfIMImp.getInstance().getPresence();
        //设置视图的显示
        setStatusViewStyle(status);
        LogUtil.i(this, "当前状态=" + status.name());
        //等待回话数目
        setWaitCount();
        //登陆连接状态
        mMyConnectionListener = new MyConnectionListener();
        // Kept in a field so the same instance can be removed in onDestroyView.
        AikfIMImp.getInstance().addConnectionListener(mMyConnectionListener);

        //EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 当前的状态改变时会被调用
     *
     * @param isVisibleToUser Fragment 是否可见
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        LogUtil.i(this, "onVisibilityChanged=" + isVisibleToUser);
    }

    /**
     * 已连接时恢复保存的用户状态
     */
    @Override
    public void onResume() {
        super.onResume();
        setWaitCount();
        if (AikfIMImp.getInstance().isConnected()) {
            // The stored value must be the name of a Status constant, because valueOf throws
            // IllegalArgumentException otherwise; when nothing is saved, online is used.
            SharedPreferences setting = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
            String userStatusString = setting.getString("userStatus", HLImBase.Status.online.name());
            HLImBase.Status status = HLImBase.Status.valueOf(userStatusString);
            // Sent on every resume while connected. StatusCallBack redraws the icon when the
            // request finishes.
            AikfIMImp.getInstance().setPresence(status, new StatusCallBack(status));
            LogUtil.i(this, "恢复状态=" + userStatusString);
        }
    }

    /**
     * 删除连接监听者
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AikfIMImp.getInstance().removeConnectionListener(mMyConnectionListener);
        //EventBus
        EventBus.getDefault().unregister(this);
    }

    public void setCurrentItem(int currentItem) {
        // false switches to the page without the scroll animation.
        mViewPager.setCurrentItem(currentItem, false);
    }

    private void setStatusViewStyle(final HLImBase.Status status) {
        //在View的线程中更新状态视图
        mStatusView.post(new Runnable() {
            @Override
            public void run() {
                // changing hides the icon and avatar and shows the spinner. Every other listed
                // status hides the spinner and shows a drawable. A status with no case leaves the
                // views unchanged.
                switch (status) {
                    case changing:
                        mStatusProgress.setVisibility(View.VISIBLE);
                        mStatusView.setVisibility(View.GONE);
                        mAvatar.setVisibility(View.GONE);
                        break;
                    case online:
                        mStatusProgress.setVisibility(View.GONE);
                        mStatusView.setImageResource(R.drawable.home_status_online);
                        mStatusView.setVisibility(View.VISIBLE);
                        mAvatar.setVisibility(View.VISIBLE);
                        break;
                    case busy:
                        mStatusProgress.setVisibility(View.GONE);
                        mStatusView.setImageResource(R.drawable.home_status_busy);
                        mStatusView.setVisibility(View.VISIBLE);
                        mAvatar.setVisibility(View.VISIBLE);
                        break;
                    case offline:
                        mStatusProgress.setVisibility(View.GONE);
                        mStatusView.setImageResource(R.drawable.home_status_offline);
                        mStatusView.setVisibility(View.VISIBLE);
                        mAvatar.setVisibility(View.VISIBLE);
                        break;
                    // away uses the same drawable as offline, so the two look the same.
                    case away:
                        mStatusProgress.setVisibility(View.GONE);
                        mStatusView.setImageResource(R.drawable.home_status_offline);
                        mStatusView.setVisibility(View.VISIBLE);
                        mAvatar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HLMessage message) {
        LogUtil.i(this, "HLMessage=" + message);
        setWaitCount();
    }

    /**
     * Status events posted elsewhere redraw the icon here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HLImBase.Status status) {
        setStatusViewStyle(status);
    }

    /**
     * 更改等待会话数目
     */
    private void setWaitCount() {
        //1是等待接入的消息
        List<HLConversation> conversations = AikfIMImp.getInstance().getConversations(1);
        // A null list counts as zero waiting conversations.
        int waitNum;
        if (conversations == null) {
            waitNum = 0;
        } else {
            waitNum = conversations.size();
        }
        if (waitNum == 0) {
            // INVISIBLE keeps the badge's space in the layout, while GONE would not.
            mWaitCount.setVisibility(View.INVISIBLE);
        } else {
            mWaitCount.setVisibility(View.VISIBLE);
            mWaitCount.setText(String.valueOf(waitNum));
        }

    }

    @Override
    public String getTitle() {
        return "消息";
    }

    private void showStatusMenu() {
        // Acts as a toggle. The menu item handlers call it after acting so the open menu closes.
        if (!mStatusWindow.isShowing()) {
            int xOffset = getResources().getDimensionPixelOffset(R.dimen.home_status_marginRight);
            int yOffset = getResources().getDimensionPixelOffset(R.dimen.home_status_marginTop);
            // Drops the menu under the avatar, shifted by the two dimension resources.
            mStatusWindow.showAsDropDown(mAvatar, xOffset, yOffset);
        } else {
            mStatusWindow.dismiss();
        }
    }

    /**
     * 将结果给所有的Fragment分发
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Child pages do not otherwise see results that reach this fragment, so each one is handed
        // the result. Null slots in the list are skipped.
        List<Fragment> fragments = childFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class ConversationViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both pages are built once with the adapter. Position 0 is accessed and position 1 is
         * waiting, and getPageTitle reads each page's getTitle.
         */
        private final BaseFragment[] mBaseFragments = new BaseFragment[]{new ConversationAccessedFragment(), new ConversationWaitingFragment()};

        public ConversationViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mBaseFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mBaseFragments[position].getTitle();
        }

        @Override
        public int getCount() {
            // Must match the length of mBaseFragments, or getItem would index past the array.
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conversation_avatar_wrapper:
                showStatusMenu();
                break;
            // Choosing online from changing, offline or away first logs in again, then requests
            // online on success. From online or busy, only the presence is changed.
            case R.id.home_status_online:
                //设置状态
                setStatusViewStyle(HLImBase.Status.changing);
                HLImBase.Status curStatus = AikfIMImp.getInstance().getPresence();
                if (curStatus == HLImBase.Status.changing || curStatus == HLImBase.Status.offline || curStatus == HLImBase.Status.away) {
                    //重新登录后再设置为在线
                    LogUtil.i(this, "上线登录");
                    AikfRequest.login(GlobalParams.username, GlobalParams.password, true, new AikfRequest.MainRequestCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            AikfIMImp.getInstance().setPresence(HLImBase.Status.online, new StatusCallBack(HLImBase.Status.online));
                        }

                        @Override
                        public void onError(int code, String message) {
                            setStatusViewStyle(AikfIMImp.getInstance().getPresence());
                            // A negative code shows the message alone; any other code is prefixed,
                            // e.g. code 401 with message "x" shows "err=401,x".
                            if (code < 0) {
                                Snackbar.make(mAvatar, message, Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(mAvatar, "err=" + code + "," + message, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    AikfIMImp.getInstance().setPresence(HLImBase.Status.online, new StatusCallBack(HLImBase.Status.online));
                }

                // Called right after the request is sent, not when it completes, so the menu
                // closes while the spinner is showing.
                showStatusMenu();
                break;
            case R.id.home_status_break:
                setStatusViewStyle(HLImBase.Status.changing);
                // The break item maps to busy.
                AikfIMImp.getInstance().setPresence(HLImBase.Status.busy, new StatusCallBack(HLImBase.Status.busy));
                showStatusMenu();
                break;
            case R.id.home_status_offline:
                TipAlertDialog tipAlertDialog = new TipAlertDialog(getContext());
                //已接入的会话没有完成的话不能下线
                List<HLConversation> conversations = AikfIMImp.getInstance().getConversations(0);
                // Stays true when the accessed list is null or empty.
                boolean canOffline = true;
                //只要有一条会话没有完成就不能下线
                if (conversations != null && conversations.size() != 0) {
                    for (HLConversation conversation : conversations) {
                        // A conversation blocks going offline unless its needRemove flag is true;
                        // the first blocking one ends the loop.
                        if (!conversation.getBoolean("needRemove")) {
                            canOffline = false;
                            break;
                        }
                    }
                }
                if (canOffline) {
                    // The confirmed "offline" choice requests away, not offline.
                    tipAlertDialog.showQuestion("确定要下线吗? 下线后将收不到客户的任何信息", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button changes presence, to away, clears the
                            // waiting list and posts the refresh. The menu is closed on any button.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setStatusViewStyle(HLImBase.Status.changing);
                                AikfIMImp.getInstance().setPresence(HLImBase.Status.away, new StatusCallBack(HLImBase.Status.away));
                                AikfIMImp.getInstance().removeConversations(1);
                                EventBus.getDefault().post(new HLMessage());
                            }
                            showStatusMenu();
                        }
                    });
                } else {
                    tipAlertDialog.showFailureTip("当前有已接入客户, 不能下线", 2000);
                }
                break;
        }
    }

    /**
     * 初始化状态选择
     */
    private void initStatusWindow() {
        // Inflated with no parent because the popup provides its own window.
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_status, null);
        // The last argument makes the window focusable. Together with setOutsideTouchable and a
        // background drawable, a touch outside it dismisses it.
        mStatusWindow = new PopupWindow(menuView,
                getResources().getDimensionPixelOffset(R.dimen.home_status_width),
                getResources().getDimensionPixelOffset(R.dimen.home_status_height), true);
        mStatusWindow.setOutsideTouchable(true);
        mStatusWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View onlineItem = menuView.findViewById(R.id.home_status_online);
        View offlineItem = menuView.findViewById(R.id.home_status_offline);
        View breakItem = menuView.findViewById(R.id.home_status_break);

        // All three items share this fragment's onClick, which picks the branch by view id.
        onlineItem.setOnClickListener(this);
        offlineItem.setOnClickListener(this);
        breakItem.setOnClickListener(this);
    }

    /**
     * 连接状态监听者
     */
    private class MyConnectionListener implements HLImBase.ConnectionListener {
        @Override
        public void connected(XMPPConnection connection) {
            // Do nothing here
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            // After login the icon shows whatever presence the IM layer now reports.
            HLImBase.Status status = AikfIMImp.getInstance().getPresence();
            setStatusViewStyle(status);
        }

        @Override
        public void authenticateOnError(HLImException ex) {
            HLImBase.Status status = AikfIMImp.getInstance().getPresence();
            setStatusViewStyle(status);
        }

        @Override
        public void connectionClosed() {
            // Do nothing here
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            HLImBase.Status status = AikfIMImp.getInstance().getPresence();
            setStatusViewStyle(status);
        }

        @Override
        public void reconnectionSuccessful() {
            // Do nothing here
        }

        @Override
        public void reconnectingIn(int seconds) {
            // A count of 0 shows the spinner; any other count shows the current presence while
            // waiting.
            if (seconds == 0) {
                setStatusViewStyle(HLImBase.Status.changing);
            } else {
                HLImBase.Status status = AikfIMImp.getInstance().getPresence();
                setStatusViewStyle(status);
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
            HLImBase.Status status = AikfIMImp.getInstance().getPresence();
            setStatusViewStyle(status);
        }
    }

    /**
     * Set in onViewCreated and removed in onDestroyView.
     */
    private MyConnectionListener mMyConnectionListener;

    /*对IM的状态进行更改的回调*/
    private class StatusCallBack implements HLCallback<Object> {
        /**
         * The status that was requested, drawn once the request succeeds.
         */
        private HLImBase.Status mStatus;

        public StatusCallBack(HLImBase.Status status) {
            mStatus = status;
        }

        @Override
        public void onSuccess(Object result) {
            // Only a requested offline clears the waiting list in place, refreshes the badge and
            // posts an HLMessage so subscribers such as the pages redraw.
            if (mStatus == HLImBase.Status.offline) {
                List<HLConversation> waitConversations = AikfIMImp.getInstance().getConversations(1);
                waitConversations.clear();

                // The badge update goes through the view's queue so it runs on the main thread.
                mStatusView.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaitCount();
                    }
                });
                EventBus.getDefault().post(new HLMessage());
            }
            mStatusView.post(new Runnable() {
                @Override
                public void run() {
                    setStatusViewStyle(mStatus);
                }
            });
        }

        @Override
        public void onError(int code, String message) {
            // On failure the spinner is replaced by the presence the IM layer reports, and the
            // code and message appear in a Snackbar.
            setStatusViewStyle(AikfIMImp.getInstance().getPresence());
            Snackbar.make(mAvatar, "errCode=" + code + "," + message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
