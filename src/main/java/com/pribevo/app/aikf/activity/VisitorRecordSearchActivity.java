/*
 * Searches visitor records by the text typed into the box and lists the results ten at a time. A
 * tap on the search button stores the text in mSearchText and starts a first-page request. Footer
 * pulls reuse that stored text for later pages, so text typed without a new tap does not change
 * what is paged. mPageNo follows the same rule as on the record list: it is advanced before each
 * request and stepped back when a next-page request fails or returns nothing. A tapped row opens
 * VisitorRecordDetailsActivity.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.VisitorRecordSearchListAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.refreshableview.RefreshResult;
import com.pribevo.refreshableview.RefreshableLayout;
import com.pribevo.refreshableview.weight.RefreshableListView;

public class VisitorRecordSearchActivity extends AppCompatActivity
        implements RefreshableLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private LoadingView mLoadingView;
    private RefreshableListView mRefreshableListView;
    private RefreshableLayout mRefreshableLayout;
    private VisitorRecordSearchListAdapter mMyRecordSearchListAdapter;

    private EditText mEt_recordsearch;
    private ImageButton mIv_recordsearch, mMyrecord_search_back;

    /**
     * Holds the latest response, whichever page it was for, and each callback overwrites it.
     */
    private VisitorRecord mVisitorRecord;

    /**
     * Last page requested; each new search resets it to 1.
     */
    private int mPageNo = 1;
    private String mSearchText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record_search);
        initViews();

        // No search has run yet, so the loading view starts hidden instead of showing a spinner.
        mLoadingView.hide();
        mRefreshableLayout.setFooterEnable();
        mRefreshableLayout.setOnRefreshListener(this);
        mRefreshableListView.setOnItemClickListener(this);

        mMyRecordSearchListAdapter = new VisitorRecordSearchListAdapter();
        mRefreshableListView.setAdapter(mMyRecordSearchListAdapter);

        mMyrecord_search_back.setOnClickListener(this);
        mIv_recordsearch.setOnClickListener(this);
    }

    private void initViews() {
        mLoadingView = findViewById(R.id.loadingView);
        mEt_recordsearch = findViewById(R.id.et_recordsearch);
        mIv_recordsearch = findViewById(R.id.iv_recordsearch);
        mRefreshableListView = findViewById(R.id.job_refreshableListView);
        mMyrecord_search_back = findViewById(R.id.myrecord_search_back);
        mRefreshableLayout = findViewById(R.id.job_refreshLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myrecord_search_back:
                finish();
                break;
            case R.id.iv_recordsearch:
                mSearchText = mEt_recordsearch.getText().toString();
                // The adapter receives the text before the empty check, so it holds the last
                // submitted text even when no request follows.
                mMyRecordSearchListAdapter.setSearchText(mSearchText);
                // Empty text sends no request and leaves the current results as they are.
                if (!"".equals(mSearchText)){
                    mLoadingView.showLoading();
                    getDataFromNet(0);
                }
                break;
        }
    }

    private void getDataFromNet(final int type) {
        if (type == 0) {
            mPageNo = 1;
        } else {
            mPageNo += 1;
        }

        // Unlike the record list, this passes the search text as the first argument; the page size
        // is fixed at 10.
        AikfRequest.visitorRecordList(mSearchText, String.valueOf(mPageNo), "10",
                new AikfRequest.MainRequestCallback<VisitorRecord>() {
                    @Override
                    public void onSuccess(VisitorRecord result) {

                        mVisitorRecord = result;

                        if (type == 0) {
                            if (mVisitorRecord.getList().size() > 0) {
                                mLoadingView.hide();
                                mMyRecordSearchListAdapter.setList(mVisitorRecord.getList());
                                mMyRecordSearchListAdapter.notifyDataSetChanged();
                            } else {
                                // A new search with no hits shows the empty message and also
                                // clears any rows left from the previous search.
                                mLoadingView.showNull("哎呀~ 没有相关搜索结果哦!");
                                mMyRecordSearchListAdapter.clearList();
                                mMyRecordSearchListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (mVisitorRecord.getList().size() > 0) {
                                mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "加载成功"));
                                mMyRecordSearchListAdapter.addList(mVisitorRecord.getList());
                                mMyRecordSearchListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty next page steps back. For example, with results on
                                // pages 1 and 2, a pull for page 3 leaves mPageNo at 2, so the
                                // next pull asks for page 3 again.
                                mPageNo -= 1;
                                mRefreshableLayout.notifyFooterRefreshFinished(new RefreshResult(true, "没有更多数据了"));
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (type == 0) {
                            mLoadingView.showFailure(errorCode, message);
                        } else {
                            // A failed footer load shows a fixed network message, not the one from
                            // the server. The increment is undone so the next pull asks for the
                            // failed page again.
                            mPageNo -= 1;
                            mRefreshableLayout.notifyFooterRefreshFinished(
                                    new RefreshResult(true, "加载失败,请检查网络..."));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows for which getItemData returns null ignore the tap.
        VisitorRecord.ListItem itemData = mMyRecordSearchListAdapter.getItemData(position);
        if (itemData != null) {
            Intent recordDetails = new Intent(this, VisitorRecordDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("recordData", itemData);
            recordDetails.putExtra("bundle",bundle);
            startActivity(recordDetails);
        }
    }

    @Override
    public void onHeaderRefresh() { }

    @Override
    public void onFooterRefresh() {
        getDataFromNet(1);
    }
}
