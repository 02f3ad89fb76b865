/*
 * Searches work orders by the typed text, shows the results in a list that loads more pages from
 * its footer, and opens a details screen for a tapped order. Pressing the search button stores the
 * text and hands it to the adapter. If the text is not empty, page 1 is loaded and replaces the
 * adapter's list. Each footer pull loads the next page with the last stored text and appends it.
 * mPageNo and mSearchText are the state shared between these calls, and the callback uses the type
 * argument to tell a new search from a footer load.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.WorkOrderSearchAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.WorkOrderBean;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.refreshableview.RefreshResult;
import com.pribevo.refreshableview.RefreshableLayout;
import com.pribevo.refreshableview.weight.RefreshableListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_job_fragment_search)
public class WorkOrderSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshableLayout.OnRefreshListener {


    @ViewInject(R.id.job_search_back)
    private ImageButton mBack;

    @ViewInject(R.id.et_search)
    private EditText mEt_search;

    @ViewInject(R.id.iv_search)
    private ImageButton mIv_search;
    @ViewInject(R.id.job_refreshableListView)
    private RefreshableListView mRefreshableListView;
    @ViewInject(R.id.job_refreshLayout)
    private RefreshableLayout mRefreshableLayout;

    @ViewInject(R.id.loadingView)
    private LoadingView mLoadingView;

    private WorkOrderSearchAdapter mWorkOrderSearchAdapter;
    /**
     * Page of the current search, starting at 1. A new search resets it to 1 and each footer load
     * that does not fail raises it by one.
     */
    private int mPageNo = 1;
    /**
     * Text from the last search button press; footer loads reuse it, so editing the box without
     * pressing search does not change later pages.
     */
    private String mSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer is enabled so pulling past the end calls onFooterRefresh for the next page.
        mRefreshableLayout.setFooterEnable();
        mRefreshableLayout.setOnRefreshListener(this);
        mRefreshableListView.setOnItemClickListener(this);

        mWorkOrderSearchAdapter = new WorkOrderSearchAdapter();
        mRefreshableListView.setAdapter(mWorkOrderSearchAdapter);

        //搜索
        mIv_search.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.job_search_back:
                finish();
                break;
            case R.id.iv_search:
                // The adapter gets the text even when it is empty, but only non-empty text starts
                // a request, so an empty search leaves the current list as it is.
                mSearchText = mEt_search.getText().toString();
                mWorkOrderSearchAdapter.setSearchText(mSearchText);
                if (!"".equals(mSearchText)) {
                    mLoadingView.showLoading();
                    getDataFromNet(0);
                }
                break;
        }
    }

    private void getDataFromNet(final int type) {
        // type 0 restarts at page 1 and any other value is a footer load. Example: after a search
        // mPageNo is 1, a footer pull asks for page 2, and if that fails onError drops it back to
        // 1, so the next pull asks for page 2 again.
        if (type == 0) {
            mPageNo = 1;
        } else {
            mPageNo++;
        }
        AikfRequest.workOrderList(mPageNo + "", "15", "", mSearchText, new AikfRequest.MainRequestCallback<WorkOrderBean.WorkOrder>() {

            @Override
            public void onSuccess(WorkOrderBean.WorkOrder result) {
                List<WorkOrderBean.WorkOrder.WorkOrderItem> list = result.getList();
                // A new search with no rows shows the empty-result message instead of the list;
                // otherwise setList replaces whatever an earlier search left.
                if (type == 0) {
                    if (list == null || list.size() == 0) {
                        mLoadingView.showNull("哎呀~ 没有相关搜索结果哦!");
                    } else {
                        mLoadingView.hide();
                        mWorkOrderSearchAdapter.setList(list);
                        mWorkOrderSearchAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A footer load always ends the footer refresh with a success result. An empty
                    // page only shows the no-more-data text, while rows are appended with addList.
                    if (list == null || list.size() == 0) {
                        mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "没有更多数据了"));
                    } else {
                        mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "加载成功"));
                        mWorkOrderSearchAdapter.addList(list);
                        mWorkOrderSearchAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (type == 0) {
                    mLoadingView.showFailure(errorCode, message);
                } else {
                    // The failed page is asked for again by the next footer load.
                    mPageNo--;
                    mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, message));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // handleStatus picks the screen: "1" handling, "2" solved, "3" closed. Each screen gets
        // the order id as the "id" extra, and a null item or any other status opens nothing.
        WorkOrderBean.WorkOrder.WorkOrderItem item = mWorkOrderSearchAdapter.getItemData(position);
        if (item != null) {
            String handleStatus = item.getHandleStatus();
            String workOrderId = item.getId();
            if ("1".equals(handleStatus)) {
                Intent intent = new Intent(WorkOrderSearchActivity.this, WorkOrderHandlingDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                startActivity(intent);
            } else if ("2".equals(handleStatus)) {
                Intent intent = new Intent(WorkOrderSearchActivity.this, WorkOrderSolvedDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                startActivity(intent);
            } else if ("3".equals(handleStatus)) {
                Intent intent = new Intent(WorkOrderSearchActivity.this, WorkOrderClosedDetailsActivity.class);
                intent.putExtra("id", workOrderId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onHeaderRefresh() {

    }

    @Override
    public void onFooterRefresh() {
        getDataFromNet(1);
    }
}
