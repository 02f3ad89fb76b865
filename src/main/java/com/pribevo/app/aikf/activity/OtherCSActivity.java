/*
 * Shows the other customer-service agents a conversation can be handed to, and performs the
 * handover. onCreate reads the visitor's openId and the conversation targetId from the launching
 * intent. It fills an OtherCSAdapter from AikfRequest.otherCSList and keeps the same list in
 * otherCustoms, so a tapped position maps to an agent. A tap first checks that the IM layer still
 * holds the conversation, then calls AikfRequest.transfer. On success the local conversation is
 * removed and, two seconds later, the activity closes with result code 100.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.BaseRecyclerViewAdapter;
import com.pribevo.app.aikf.adapter.OtherCSAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.model.OtherCustom;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_other)
public class OtherCSActivity extends BaseActivity {

    @ViewInject(R.id.loadingView)
    private LoadingView mLoadingView;
    @ViewInject(R.id.base_list)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.other_back)
    private ImageButton mBack;
    /**
     * This is the same list handed to the adapter. It stays null until otherCSList succeeds, so
     * taps made before then, or after an error, do nothing.
     */
    List<OtherCustom> otherCustoms = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取到上个页面的openId
        Intent intent = getIntent();
        final String openId = intent.getStringExtra("openId");
        //获取到当前的ConversationId
        final String targetId = intent.getStringExtra("targetId");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherCSActivity.this.finish();
            }
        });
        final OtherCSAdapter otherCSAdapter = new OtherCSAdapter();
        mRecyclerView.setAdapter(otherCSAdapter);

        // The loading view covers the list until the callback replaces it with the list, an
        // empty-state text or the failure details.
        mLoadingView.showLoading();
        AikfRequest.otherCSList(new AikfRequest.MainRequestCallback<List<OtherCustom>>() {
            @Override
            public void onSuccess(List<OtherCustom> result) {
                otherCustoms = result;
                otherCSAdapter.setList(result);
                otherCSAdapter.notifyDataSetChanged();
                // An empty result shows the empty-state message instead of a blank list.
                if(otherCSAdapter.getItemCount() == 0){
                    mLoadingView.showNull("当前没有其它可以转接的客服在线哦~");
                }else {
                    mLoadingView.hide();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                mLoadingView.showFailure(errorCode, message);
            }
        });

        otherCSAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (otherCustoms != null) {
                    final OtherCustom otherCustom = otherCustoms.get(position);
                    final TipAlertDialog tipAlertDialog = new TipAlertDialog(OtherCSActivity.this);
                    // The conversation may have ended while this screen was open. A null lookup
                    // means there is nothing left to transfer, so only a two-second tip is shown.
                    HLConversation conversation = AikfIMImp.getInstance().getConversation(targetId);
                    if (conversation == null) {
                        tipAlertDialog.showFailureTip("此会话已经结束", 2000);
                    } else {
                        tipAlertDialog.showProgress("正在转接, 请稍候...");
                        // The selected agent's mjid is the transfer destination, while openId and
                        // targetId identify the visitor and the conversation being moved.
                        AikfRequest.transfer(openId, otherCustom.getMjid(), targetId, new AikfRequest.MainRequestCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                //转接后将当前会话结束
                                tipAlertDialog.showSuccessTip("转接成功");
                                AikfIMImp.getInstance().removeConversation(0, targetId);
                                // The delay keeps the success tip visible for two seconds before
                                // the dialog is dismissed and the screen closes. Result code 100
                                // is what the caller receives after a completed transfer.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipAlertDialog.dismiss();
                                        OtherCSActivity.this.setResult(100);
                                        OtherCSActivity.this.finish();
                                    }
                                }, 2000);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // On failure the dialog shows the server's code and message for
                                // two seconds and the screen stays open, so another agent can be
                                // tried.
                                tipAlertDialog.showFailureTip(errorCode, message, 2000);
                            }
                        });
                    }
                }
            }
        });

    }
}
