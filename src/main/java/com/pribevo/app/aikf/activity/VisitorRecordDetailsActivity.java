/*
 * Shows one visitor conversation. The header fields come from the VisitorRecord.ListItem passed in
 * the "bundle" extra, and the messages are fetched by customer id and conversation id. onCreate
 * binds the views through initViews, fills the header, stores both ids and then calls
 * getDataFromNet, which reads those ids from the fields. The rating and channel icons are chosen
 * by exact string match.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.ChatAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.app.aikf.view.LoadingView;

import java.util.List;

public class VisitorRecordDetailsActivity extends AppCompatActivity {

    private LoadingView mLoadingView;
    private ImageButton mRecordDetailsBack;
    private RecyclerView mDetailsRecyclerView;
    private TextView mRecord_item_visitor_name, mRecord_access_times, mRecord_begin_time ;
    private ImageView mRecordEvaluation, mRecordChannel;

    private String mCustId;
    private String mConverId;
    private ChatAdapter mChatAdapter;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before anything below, because every view field and mChatAdapter stay
        // null until it does.
        setContentView(R.layout.activity_my_record_details);

        initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");

        // A null item, as from a missing "recordData" key, skips the request and shows only the
        // failure state.
        VisitorRecord.ListItem listItem = (VisitorRecord.ListItem) bundle.getSerializable("recordData");
        if (listItem != null) {
            mRecord_item_visitor_name.setText(listItem.getVisitorName());
            mRecord_access_times.setText("接入时长 :" + listItem.getTalkTime());
            mRecord_begin_time.setText(listItem.getCreateTime());

            // The literal comes first, so a null rating or channel cannot throw; a value that
            // matches no case leaves the image unchanged.
            if ("满意".equals(listItem.getCommentLevel()))
                mRecordEvaluation.setImageResource(R.drawable.manyi);
            if ("不满意".equals( listItem.getCommentLevel()))
                mRecordEvaluation.setImageResource(R.drawable.bumanyi);
            if ("网页".equals(listItem.getChannel()))
                mRecordChannel.setImageResource(R.drawable.channel_pc);
            if ("微信".equals(listItem.getChannel()))
                mRecordChannel.setImageResource(R.drawable.channel_wechat);
            if ("融云".equals(listItem.getChannel()))
                mRecordChannel.setImageResource(R.drawable.channel_rongyun);
            if ("QQ".equals(listItem.getChannel()))
                mRecordChannel.setImageResource(R.drawable.channel_qq);

            mCustId = listItem.getCustId();
            mConverId = listItem.getConverId();

            // Called only after both ids are stored, because the request takes them from the
            // fields and not from parameters.
            getDataFromNet();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            mDetailsRecyclerView.setLayoutManager(linearLayoutManager);
            mRecordDetailsBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            mLoadingView.showFailure();
        }
    }

    private void getDataFromNet() {
        mLoadingView.showLoading();

        // Page "1" with a size of "10000" asks for the whole conversation in a single request, so
        // this screen does no paging.
        AikfRequest.visitorRecordDetails(mCustId, mConverId, "1", "10000",
                new AikfRequest.MainRequestCallback<List<HLMessage>>() {
                    @Override
                    public void onSuccess(List<HLMessage> result) {
                        // A null or empty result shows the empty state and leaves the RecyclerView
                        // with no adapter.
                        if (result == null || result.size() == 0) {
                            mLoadingView.showNull();
                            return;
                        }

                        mChatAdapter.setList(result);
                        // The adapter is attached only once data exists, and only after its list
                        // has been set.
                        mDetailsRecyclerView.setAdapter(mChatAdapter);
                        mLoadingView.hide();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        mLoadingView.showFailure(errorCode, message);
                    }
        });
    }

    private void initViews() {

        mLoadingView = findViewById(R.id.loadingView);
        mRecordDetailsBack = findViewById(R.id.recorddetails_back);
        mDetailsRecyclerView = findViewById(R.id.record_details);

        mRecord_item_visitor_name = findViewById(R.id.record_item_visitor_name);
        mRecord_access_times = findViewById(R.id.record_access_times);
        mRecord_begin_time = findViewById(R.id.record_begin_time);
        mRecordEvaluation = findViewById(R.id.iv_myrecord_evaluation);
        mRecordChannel = findViewById(R.id.record_iv_origin);

        // Created here so that it exists before any response arrives; the success callback fills
        // it and attaches it.
        mChatAdapter = new ChatAdapter();
    }
}
