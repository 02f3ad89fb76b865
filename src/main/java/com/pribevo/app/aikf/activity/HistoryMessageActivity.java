/*
 * Loads one conversation's messages for a customer and shows them read-only in a vertical list.
 * The ids arrive as the intent extras "custId" and "converId". Without both ids the screen goes
 * straight to the empty state. Otherwise LoadingView shows progress while
 * AikfRequest.historyMessageDetails runs, then gives way to the list, the empty state or the
 * error.
 */
package com.pribevo.app.aikf.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.ChatAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.view.LoadingView;

import java.util.List;

/**
 * 聊天记录详情页面
 */

public class HistoryMessageActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private ImageButton mBackButton;
    private String custId;
    private String converId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_message);
        // Must run before the ids are checked, because both branches below use mLoadingView and
        // mRecyclerView.
        initView();
        //获取customId converId
        custId = getIntent().getStringExtra("custId");
        converId = getIntent().getStringExtra("converId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        if (custId != null && converId != null) {
            getDataFromNet();
        } else {
            mLoadingView.showNull();
        }

        //返回
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getDataFromNet() {
        mLoadingView.showLoading();
        // The third and fourth arguments are the string "1" and the decimal form of
        // Integer.MAX_VALUE, the largest value an int can hold.
        AikfRequest.historyMessageDetails(custId, converId, "1", String.valueOf(Integer.MAX_VALUE), new AikfRequest.MainRequestCallback<List<HLMessage>>() {
            @Override
            public void onSuccess(List<HLMessage> result) {
                // A null result and an empty list both lead to the empty state; a new ChatAdapter
                // is built only when there is at least one message.
                if (result != null && result.size() != 0) {
                    mLoadingView.hide();
                    ChatAdapter chatAdapter = new ChatAdapter();
                    chatAdapter.setList(result);
                    mRecyclerView.setAdapter(chatAdapter);
                } else {
                    mLoadingView.showNull();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mLoadingView.showFailure(errorCode, errorMessage);
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.history_historyList);
        mBackButton = findViewById(R.id.historymessage_back);
    }
}
