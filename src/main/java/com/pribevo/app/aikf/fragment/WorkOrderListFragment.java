/*
 * Shows one paged list of work orders, filtered by a handleStatus string from the fragment
 * arguments, in a pull-to-refresh layout backed by a WorkOrderListAdapter. Every load goes through
 * getDataFromNet, whose type picks one of three loads: -1 is a full reload that shows the loading
 * view, 0 is a header refresh of page 1 and 1 is a footer load of the next page, with pages of ten
 * from AikfRequest.workOrderList. Becoming visible, a NeedReload event and a return from a details
 * screen each start a reload. Tapping an item opens a details activity chosen by that item's
 * status. The per-status mTag keys the connect-time record kept through BaseFragment.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.activity.WorkOrderClosedDetailsActivity;
import com.pribevo.app.aikf.activity.WorkOrderHandlingDetailsActivity;
import com.pribevo.app.aikf.activity.WorkOrderSolvedDetailsActivity;
import com.pribevo.app.aikf.adapter.WorkOrderListAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.NeedReload;
import com.pribevo.app.aikf.model.WorkOrderBean;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.refreshableview.RefreshResult;
import com.pribevo.refreshableview.RefreshableLayout;
import com.pribevo.refreshableview.weight.RefreshableListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 工单列表
 */

@ContentView(R.layout.frag_job_detail)
public class WorkOrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, RefreshableLayout.OnRefreshListener {
    @ViewInject(R.id.job_refreshableListView)
    private RefreshableListView mRefreshableListView;

    @ViewInject(R.id.loadingView)
    private LoadingView mLoadingView;
    @ViewInject(R.id.job_refreshLayout)
    private RefreshableLayout mRefreshableLayout;

    private WorkOrderListAdapter mWorkOrderListAdapter;

    private List<WorkOrderBean.WorkOrder.WorkOrderItem> mItemList;

    private String mTag = "WorkOrderListFragment";

    private String mHandleStatus;

    /**
     * Page last requested, counted from 1; every non-footer load resets it to 1 and each footer
     * load raises it by one.
     */
    private int mPageNo = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshableLayout.setHeaderEnable();
        mRefreshableLayout.setFooterEnable();
        mRefreshableLayout.setOnRefreshListener(this);
        mRefreshableListView.setOnItemClickListener(this);
        // The adapter already exists because onCreate runs before onViewCreated, and setList hands
        // it the list kept from earlier loads, so a recreated view shows rows without a new
        // request.
        mRefreshableListView.setAdapter(mWorkOrderListAdapter);

        mWorkOrderListAdapter.setList(mItemList);

        // Registered here and unregistered in onDestroyView, so NeedReload events reach onEvent
        // only while the view exists.
        EventBus.getDefault().register(this);

        if (mItemList == null || mItemList.size() == 0) {
            mLoadingView.showNull("当前没有工单信息哦!");
        } else {
            mLoadingView.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        LogUtil.i("WorkOrderListFragment" + mHandleStatus, "onVisibilityChanged=" + isVisible);
        if (isVisible) {
            // Only when canConnect allows it for this tab's tag: an empty list gets a full load
            // with the loading view, otherwise a header refresh starts over the rows already
            // shown.
            if (canConnect(mTag)) {
                if (mItemList == null || mItemList.size() == 0)
                    getDataFromNet(-1);
                else
                    mRefreshableLayout.startHeaderRefresh();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here; handleStatus both filters the request and suffixes mTag, so
        // status "1" gives the tag "WorkOrderListFragment1" and each status tab keeps its own
        // record.
        mHandleStatus = bundle.getString("handleStatus");
        mTag += mHandleStatus;
        mWorkOrderListAdapter = new WorkOrderListAdapter(mHandleStatus);
        // Each new fragment instance starts with no connect-time record under its tag.
        clearConnectTime(mTag);
    }

    /**
     * Delivered on the main thread, so views can be touched directly; it makes the same choice as
     * on becoming visible, but without the canConnect check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NeedReload reload) {
        if (mItemList == null || mItemList.size() == 0)
            getDataFromNet(-1);
        else
            mRefreshableLayout.startHeaderRefresh();
    }

    /**
     * Any type other than 0 or 1 acts as -1. Example: with page 1 showing, a footer pull sets
     * mPageNo to 2 and requests page 2, and a later header refresh sets it back to 1.
     */
    private void getDataFromNet(final int type) {
        if (type == 0) {
            mPageNo = 1;
        } else if (type == 1) {
            mPageNo++;
        } else {
            mLoadingView.showLoading();
            mPageNo = 1;
        }
        // Page number and page size are sent as strings; the last argument is passed empty.
        AikfRequest.workOrderList(mPageNo + "", "10", mHandleStatus, "", new AikfRequest.MainRequestCallback<WorkOrderBean.WorkOrder>() {
            @Override
            public void onSuccess(WorkOrderBean.WorkOrder response) {
                // mItemList holds the whole list shown: page-1 loads replace it, and footer pages
                // are appended to it through the adapter, which shares it.
                List<WorkOrderBean.WorkOrder.WorkOrderItem> list = response.getList();
                if (type != 1) {
                    mItemList = list;
                }
                if (type == 0) {
                    // Only successful page-1 loads record the connect time; footer loads leave the
                    // record untouched.
                    recordConnectTime(mTag);
                    if (mItemList == null || mItemList.size() == 0) {
                        mLoadingView.showNull("当前没有工单信息哦!");
                        // The header refresh is finished in both branches, so its indicator stops
                        // even when the list comes back empty.
                        mRefreshableLayout.notifyHeaderRefreshFinished(new RefreshResult(true, "刷新成功"));
                    } else {
                        mLoadingView.hide();
                        mRefreshableLayout.notifyHeaderRefreshFinished(new RefreshResult(true, "刷新成功"));
                        mWorkOrderListAdapter.setList(mItemList);
                        mWorkOrderListAdapter.notifyDataSetChanged();
                    }
                } else if (type == 1) {
                    // An empty or null page still ends the footer load as a success, with the
                    // no-more-data message.
                    if (list == null || list.size() == 0) {
                        mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "没有更多数据了"));
                    } else {
                        mWorkOrderListAdapter.addList(list);
                        mWorkOrderListAdapter.notifyDataSetChanged();
                        mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "加载成功"));
                    }
                } else {
                    recordConnectTime(mTag);
                    if (mItemList == null || mItemList.size() == 0) {
                        mLoadingView.showNull("当前没有工单信息哦!");
                    } else {
                        mLoadingView.hide();
                        mWorkOrderListAdapter.setList(mItemList);
                        mWorkOrderListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (type == 0) {
                    // A failed page-1 load clears the connect-time record instead of recording
                    // one.
                    clearConnectTime(mTag);
                    mRefreshableLayout.notifyHeaderRefreshFinished(new RefreshResult(false, error));
                } else if (type == 1) {
                    // The page that failed is asked for again by the next footer pull.
                    mPageNo--;
                    mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(false, error));
                } else {
                    clearConnectTime(mTag);
                    // A failed full load shows the server code and message in the loading view.
                    mLoadingView.showFailure(code, error);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkOrderBean.WorkOrder.WorkOrderItem itemData = mWorkOrderListAdapter.getItemData(position);
        if (itemData != null) {
            clearConnectTime(mTag);
            Intent intent;
            // Status "1", "2" and "3" open the handling, solved and closed details screens; any
            // other status opens nothing, though the record has already been cleared.
            String status = mWorkOrderListAdapter.getItemData(position).getHandleStatus();
            String workOrderId = itemData.getId();
            if ("1".equals(status)) {
                intent = new Intent(getContext(), WorkOrderHandlingDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                // Started from the parent fragment with request code 200, the same code
                // onActivityResult checks before reloading.
                getParentFragment().startActivityForResult(intent, 200);
            } else if ("2".equals(status)) {
                intent = new Intent(getContext(), WorkOrderSolvedDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                getParentFragment().startActivityForResult(intent, 200);
            } else if ("3".equals(status)) {
                intent = new Intent(getContext(), WorkOrderClosedDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                getParentFragment().startActivityForResult(intent, 200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 200, whatever its resultCode, runs a full reload of page 1 with
        // the loading view.
        if (requestCode == 200)
            getDataFromNet(-1);
    }

    @Override
    public void onHeaderRefresh() {
        // A header pull reloads page 1 without showing the loading view.
        getDataFromNet(0);
    }

    @Override
    public void onFooterRefresh() {
        // A footer pull asks for the page after mPageNo.
        getDataFromNet(1);
    }
}
