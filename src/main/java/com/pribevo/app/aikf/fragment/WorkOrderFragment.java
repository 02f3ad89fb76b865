/*
 * Hosts the work-order screen: a tab title bound to a ViewPager of three work-order list pages,
 * plus a search button that opens WorkOrderSearchActivity. MyPagerAdapter builds the three
 * WorkOrderListFragment instances up front, each given a handleStatus argument, and the tab
 * indicator takes its titles from the adapter. Activity results arriving at this fragment are
 * passed on to every child fragment.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.activity.WorkOrderSearchActivity;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.titleset.tabindicatortitle.TabIndicatorTitle;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 工单
 */
@ContentView(R.layout.frag_job)
public class WorkOrderFragment extends BaseFragment {

    @ViewInject(R.id.job_tabindicator)
    private TabIndicatorTitle mJobTabIndicatorTitle;

    @ViewInject(R.id.job_viewpager)
    private ViewPager mJobViewpager;

    @ViewInject(R.id.job_search)
    private ImageView btn_job_search;

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        LogUtil.i(this, "onVisibilityChanged=" + isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //定义tab
        mJobTabIndicatorTitle.setItemTextColor(Color.parseColor("#595757"));
        mJobTabIndicatorTitle.setIndicatorColor(Color.parseColor("#e9636f"));
        mJobTabIndicatorTitle.setTextColorSameWithIndicatorColor(true);
        mJobTabIndicatorTitle.setViewPagerSmoothScroll(true);
        mJobTabIndicatorTitle.setViewPagerSmoothScroll(false);
        // The pager uses getChildFragmentManager, the same manager that onActivityResult walks to
        // forward results to the pages.
        mJobViewpager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        mJobTabIndicatorTitle.setViewPager(mJobViewpager);

        btn_job_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WorkOrderSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The titles, the fragment array and getCount all use three entries in the same order, so
     * adding a page means changing all three.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = {"受理中", "已解决", "已关闭"};

        private final BaseFragment[] mBaseFragments = new BaseFragment[3];

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

            for (int i = 0; i < 3; i++) {
                WorkOrderListFragment workOrderListFragment = new WorkOrderListFragment();
                Bundle args = new Bundle();
                // Page i gets handleStatus "i+1": position 0 (受理中) gets "1", position 1 gets "2",
                // and position 2 gets "3".
                args.putString("handleStatus", "" + (i + 1));
                workOrderListFragment.setArguments(args);
                mBaseFragments[i] = workOrderListFragment;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in the constructor; FragmentPagerAdapter calls getItem
            // only when the fragment manager does not already hold a fragment for that position.
            return mBaseFragments[position];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // The manager's list can hold null entries, hence the check. Each non-null child gets the
        // same request code, result code and data, and must decide for itself whether the result
        // is meant for it.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public String getTitle() {
        return "工单";
    }

}
