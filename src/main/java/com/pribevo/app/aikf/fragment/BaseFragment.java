/*
 * Gives the app's fragments shared behaviour: view injection through the xUtils library, one
 * visibility callback fed by both pager visibility hints and show/hide changes, and per-key
 * request throttling backed by stored timestamps. onCreateView marks the fragment as injected, and
 * from then on visibility hints are delivered at once. Hints that arrive earlier are delivered 100
 * ms later through a shared handler. The throttle helpers compare the clock against a time stored
 * under the caller's key in the "connectTime" preferences file, which is opened in onCreate.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 项目Fragment的基类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so all instances share it; it is bound to the looper of the thread that loads this
     * class and is used only to defer early visibility callbacks.
     */
    private static Handler mHandler = new Handler();
    /**
     * Set in onCreateView and never reset. It makes onViewCreated skip its fallback injection and
     * lets setUserVisibleHint deliver the hint at once.
     */
    private boolean injected = false;
    protected SharedPreferences mSharedPreferences;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this happens in onCreate, canConnect returns false before it runs, and the
        // record and clear helpers need it to be set.
        mSharedPreferences = getContext().getSharedPreferences("connectTime", Context.MODE_APPEND);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onCreateView
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built from the subclass's layout annotation by xUtils.
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    /**
     * 注解注入
     *
     * @param view               View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only reached when a subclass overrides onCreateView without calling this one, so its
        // annotated fields still get injected.
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is going away, so subclasses are told they are no longer visible and can stop
        // view-bound work.
        onVisibilityChanged(false);
    }

    /**
     * 该方法标识当前的Fragment是否可见
     *
     * @param isVisibleToUser Fragment 是否可见
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before injection the value is captured and delivered after 100 ms without checking
        // again, so subclasses that touch views have a chance to have them.
        if (injected) {
            onVisibilityChanged(isVisibleToUser);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onVisibilityChanged(isVisibleToUser);
                }
            }, 100);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide through a fragment transaction go down the same hint path, so hidden=true
        // reports invisible.
        setUserVisibleHint(!hidden);
    }

    /**
     * 当前Fragment可见性改变的时候会被调用
     *
     * @param isVisibleToUser Fragment 是否可见
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    /**
     * 网络请求
     */
    protected void requestData() {
    }

    public String getTitle() {
        return "";
    }

    public void onSelected() {
    }

    protected boolean canConnect(String key) {
        // Default window: 5 * 60 * 1000 = 300000 ms.
        return canConnect(key, 5 * 60 * 1000);
    }

    /**
     * Passes only when the difference is strictly greater than timeDel. For example, a time
     * recorded at 1000000, now 1200000 and timeDel 300000 give a difference of 200000, so the
     * result is false. A missing or cleared key reads as 0, so it passes.
     */
    protected boolean canConnect(String key, long timeDel) {
        boolean canConnect = false;
        if (mSharedPreferences != null) {
            long time = mSharedPreferences.getLong(key, 0);

            if (System.currentTimeMillis() - time > timeDel) {
                canConnect = true;
            }
        }
        return canConnect;
    }

    protected void recordConnectTime(String key) {
        // Stores the current time, so canConnect(key) fails until the window has passed.
        mSharedPreferences.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    protected void clearConnectTime(String key) {
        // Writing 0 makes the next canConnect(key) behave as if nothing had been recorded.
        mSharedPreferences.edit().putLong(key, 0).apply();
    }

    protected void clearAllConnectTime(){
        // Removes every key in the "connectTime" file, which resets all throttles at once.
        mSharedPreferences.edit().clear().apply();
    }
}
