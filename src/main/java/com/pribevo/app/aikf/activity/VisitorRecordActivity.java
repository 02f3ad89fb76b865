/*
 * Shows a paged list of visitor records, ten per request, and opens a detail or search screen from
 * it. onCreate wires the listeners and adapter, then calls getDataFromNet(0) for the first page.
 * Each footer pull calls getDataFromNet(1) for the next page. pageNo is the only paging state: it
 * is advanced before each request and stepped back when a next-page request fails or comes back
 * empty. A tapped row is handed to VisitorRecordDetailsActivity as a serializable item inside the
 * "bundle" extra.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.VisitorRecordListAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.refreshableview.RefreshResult;
import com.pribevo.refreshableview.RefreshableLayout;
import com.pribevo.refreshableview.weight.RefreshableListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_visitor_record)
public class VisitorRecordActivity extends BaseActivity
        implements RefreshableLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.loadingView)           private LoadingView mLoadingView;
    @ViewInject(R.id.myrecord_refreshLayout)  private RefreshableLayout mRefreshableLayout;
    @ViewInject(R.id.myrecord_refreshableListView)  private RefreshableListView mRefreshableListView;
    @ViewInject(R.id.myrecord_search)           private ImageButton mSearch;
    @ViewInject(R.id.other_back)                private ImageView mBack;

    private VisitorRecordListAdapter mVisitorRecordListAdapter;

    /**
     * Page last requested, starting at 1. It moves before the response arrives, so the callbacks
     * have to correct it when a page brings nothing.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The injected views are used right after this call, so they must be bound by the time it
        // returns.
        super.onCreate(savedInstanceState);
        mRefreshableLayout.setFooterEnable();
        mRefreshableLayout.setOnRefreshListener(this);
        mRefreshableListView.setOnItemClickListener(this);

        mVisitorRecordListAdapter = new VisitorRecordListAdapter();
        mRefreshableListView.setAdapter(mVisitorRecordListAdapter);

        mSearch.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mRefreshableLayout.setAutoRefresh(true);
        // Type 0 shows the full-screen loading view and resets the page to 1 before the first
        // request.
        getDataFromNet(0);
    }

    /**
     * A type of 0 loads the first page and replaces the list; any other value appends the next
     * page and finishes the footer refresh. The callback captures the same type to choose its
     * branch.
     */
    private void getDataFromNet(final int type) {
        if (type == 0) {
            mLoadingView.showLoading();
            pageNo = 1;
        } else {
            pageNo += 1;
        }

        // The empty first argument is the search text, so this lists records without a filter; the
        // page size is fixed at 10.
        AikfRequest.visitorRecordList("", String.valueOf(pageNo), "10",
                new AikfRequest.MainRequestCallback<VisitorRecord>() {
                    @Override
                    public void onSuccess(VisitorRecord result) {
                        List<VisitorRecord.ListItem> list = result.getList();
                        if (type == 0) {
                            if (list.size() > 0) {
                                mLoadingView.hide();
                                mVisitorRecordListAdapter.setList(list);
                                mVisitorRecordListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page leaves the adapter untouched and shows the
                                // empty state in place of the list.
                                mLoadingView.showNull();
                            }
                        } else {
                            if (list.size() > 0) {
                                mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "加载成功"));
                                mVisitorRecordListAdapter.addList(list);
                                mVisitorRecordListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page means the end was reached, and stepping back keeps
                                // pageNo on the last page that had data. For example, after page 1
                                // a pull asks for page 2 and gets nothing, so pageNo returns to 1
                                // and the next pull asks for page 2 again.
                                pageNo -= 1;
                                mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "没有更多数据了"));
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (type == 0) {
                            mLoadingView.showFailure(errorCode, message);
                        } else {
                            // Undo the increment so the next footer pull asks for the failed page again.
                            pageNo -= 1;
                            mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(false, message));
                        }
                    }
                });
    }

    @Override
    public void onHeaderRefresh() { }

    @Override
    public void onFooterRefresh() {
        getDataFromNet(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_back:
                finish();
                break;
            case R.id.myrecord_search:
                Intent recordSearch = new Intent(this, VisitorRecordSearchActivity.class);
                startActivity(recordSearch);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When getItemData returns null for the position, the tap is ignored.
        VisitorRecord.ListItem itemData = mVisitorRecordListAdapter.getItemData(position);
        if (itemData != null) {
            Intent recordDetails = new Intent(this, VisitorRecordDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("recordData", itemData);
            recordDetails.putExtra("bundle",bundle);
            startActivity(recordDetails);
        }
    }
}
