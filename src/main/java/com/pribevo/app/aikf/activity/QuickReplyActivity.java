/*
 * Lets an agent browse or search saved quick replies and returns the chosen text to the caller.
 * getDataFromNet fetches categories with their answers for the agent's siteId and emId. Type 0 is
 * the full load started in onCreate; type 1 is a search started by the button, with the search
 * text sent as queryStr. Results fill an expandable list with every group expanded. Tapping an
 * answer puts its name into the launching intent under choosevalue and finishes with result 200.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.QuickReplyExpandableAdapter;
import com.pribevo.app.aikf.aikf.BaseRequestParams;
import com.pribevo.app.aikf.model.QuickReplyNetBean;
import com.pribevo.app.aikf.util.JsonUtil;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.net.ConnectException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QuickReplyActivity extends AppCompatActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener {

    private ExpandableListView mEl_quickreply_list;
    private ImageButton mOther_back;
    private EditText mEt_replysearch;
    private ImageButton mIv_replysearch;
    private TipAlertDialog alertDialog;
    private QuickReplyExpandableAdapter mQuickReplyExpandableAdapter;
    private QuickReplyNetBean mQuickReplyNetBean;
    /**
     * Category list from the latest successful reply. The adapter shows this same list, so
     * onChildClick indexes it with the adapter's group and child positions.
     */
    private List<QuickReplyNetBean.ResultBean.ListBean> mQuickReplyList;
    private LoadingView mLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        initViews();
        mEl_quickreply_list.setAdapter(mQuickReplyExpandableAdapter);
        // Without login data no request is made, and the list stays empty with no loading
        // indicator.
        if (GlobalParams.loginResult != null) {
            getDataFromNet(GlobalParams.loginResult.getSiteId(), GlobalParams.loginResult.getEmId(),0,"");

        }
        //获取快捷回复里面具体的内容
        mEl_quickreply_list.setOnChildClickListener(this);
        //返回按钮
        mOther_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickReplyActivity.this.finish();
            }
        });
        //按钮搜索
        mIv_replysearch.setOnClickListener(this);
    }

    /**
     * type selects both the query, adding queryStr only for 1, and the wording of the empty and
     * error messages. searchValue is also handed to the adapter when a search returns results.
     */
    private void getDataFromNet(String siteId, String emId,final int type,final String searchValue) {

        //显示正在加载
        mLoadingView.showLoading();

            String url = "https://www.support-desk.example/aikfadmin/app/ansCate/listAllCateAndAns.htm";
            RequestParams params = new BaseRequestParams(url);
            params.addBodyParameter("siteId",siteId);
            params.addBodyParameter("emId",emId);
            if(type ==1){
                params.addBodyParameter("queryStr",searchValue);
            }


        x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mLoadingView.hide();//隐藏加载框
                    Log.e("TAG","Replyresult="+result);
                    // The body is parsed twice: into QuickReplyNetBean for the data, and as a
                    // plain JSON object to read resultCode.
                    mQuickReplyNetBean = JsonUtil.parse2Object(result, QuickReplyNetBean.class);

                    JSONObject jsonObject = JSON.parseObject(result);
                    int resultCode = jsonObject.getIntValue("resultCode");
                    // Only resultCode 200 replaces the list. Any other code keeps the previous
                    // list and shows the server's message for two seconds.
                    if (resultCode == 200) {
                        mQuickReplyList = mQuickReplyNetBean.getResult().getList();
                        //有数据时显示并展开List, 没有数据时清空List

                        if (mQuickReplyList.size() > 0) {
                            mQuickReplyExpandableAdapter.setList(mQuickReplyList);
                            mQuickReplyExpandableAdapter.setSearchText(searchValue);
                            mQuickReplyExpandableAdapter.notifyDataSetChanged();

                            //默认将所有的组打开
                            for (int i = 0; i < mQuickReplyExpandableAdapter.getGroupCount(); i++) {
                                mEl_quickreply_list.expandGroup(i);
                            }


                        } else {
                            // The adapter drops the earlier replies too, so none is left to tap
                            // under the empty view.
                            mQuickReplyExpandableAdapter.setList(mQuickReplyList);
                            mQuickReplyExpandableAdapter.notifyDataSetChanged();
                            //判断请求的来源来源限制不同的文字
                            if(type == 0){
                                mLoadingView.showNull("您好像没有快捷回复哦~");
                            }else {
                                mLoadingView.showNull("哎呀~ 没有相关搜索结果哦!");
                            }

                        }

                    } else {
                        mLoadingView.showFailure();
                        alertDialog.showFailureTip(resultCode, jsonObject.getString("message"), 2000);
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mLoadingView.showFailure();
                    // A ConnectException gets a hint to check the network, and type again picks
                    // the load or search wording.
                    if (ex instanceof ConnectException) {
                        if(type == 0){
                            alertDialog.showFailureTip("联网失败,请检查网络...", 2000);
                        }else {
                            alertDialog.showFailureTip("查询失败,请检查网络...", 2000);
                        }
                    } else {
                        if(type == 0){
                            alertDialog.showFailureTip("联网失败", 2000);
                        }else {
                            alertDialog.showFailureTip("查询失败", 2000);
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });


    }


    private void initViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mOther_back = (ImageButton) findViewById(R.id.other_back);
        mEt_replysearch = (EditText) findViewById(R.id.et_replysearch);
        mIv_replysearch = (ImageButton) findViewById(R.id.iv_replysearch);
        mEl_quickreply_list = (ExpandableListView) findViewById(R.id.el_quickreply_list);
        mQuickReplyExpandableAdapter = new QuickReplyExpandableAdapter();
        alertDialog = new TipAlertDialog(QuickReplyActivity.this);
    }

    @Override
    public void onClick(View v) {
        // An empty search box is ignored rather than reloading the full list.
        if(!TextUtils.isEmpty(mEt_replysearch.getText().toString())){
            if(GlobalParams.loginResult != null){
                getDataFromNet(GlobalParams.loginResult.getSiteId(),GlobalParams.loginResult.getEmId(),1,mEt_replysearch.getText().toString());
            }


        }
    }




    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        //从回复具体的内容把数据传递给上个页面
        Intent intent = getIntent();
        // The answer's name is the text returned. Writing it onto getIntent() reuses the launching
        // intent as the result data.
        intent.putExtra("choosevalue",mQuickReplyList.get(groupPosition).getChildren().get(childPosition).getName());
        setResult(200,intent);
        finish();
        return true;
    }
}
