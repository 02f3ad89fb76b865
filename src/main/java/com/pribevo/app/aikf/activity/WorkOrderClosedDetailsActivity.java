/*
 * Shows the details of a closed work order, whose id arrives in the launching intent. onCreate
 * binds the views, shows a loading indicator and starts one network request; its success callback
 * fills the header, description, creator, copy-to, close reason, the generated field rows and the
 * history list, then hides the loader. The request result is kept in a field, and the
 * history-message button uses it to open the conversation history. A click on the history header
 * toggles the operation-history list, and it only has a listener once data has loaded.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.JobDetailsOperateAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.JobDetailsListview;
import com.pribevo.app.aikf.model.WorkOrderDetails;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.view.LoadingView;

import java.util.List;

/**
 * 工单关闭界面查看工单界面
 */
public class WorkOrderClosedDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Work order id read from the intent extra "id" in onCreate and sent with the details request.
     */
    private String id;

    private TextView mTv_acc_title;

    private TextView mTv_acc_id;

    private TextView mTv_acc_content;

    private TextView mTv_acc_create;

    private TextView mTv_acc_createTime;

    private TextView mTv_cusNickname;

    private TextView mTv_acc_phone;

    private TextView mTv_root_title;

    private TextView mTv_acc_copyTo;

    private JobDetailsListview mLv_acc_opDetail;

    private RelativeLayout mRl_operateHis;

    private RelativeLayout mRl_pro_root;

    private RelativeLayout mRl_hisMessage;

    private LinearLayout mLl_accDetails_root;

    private LinearLayout mLl_accDetails_contentRoot;

    private ImageView mIv_details_pro;

    private ImageView mIv_opHis_arrowHorizontal;

    private ImageView mIv_opHis_arrowDown;

    private ImageView mJob_acc_back;

    /**
     * Built in the success callback from the whole result, and fed the history entries.
     */
    private JobDetailsOperateAdapter operateAdapter;

    /**
     * True while the operation-history list is collapsed, which is how the screen starts; onClick
     * flips it on each tap of the history header.
     */
    private boolean invisible = true;

    private View mOpHistoryDivider;

    private LoadingView mLoadingView;

    /**
     * Null until the request succeeds; the history-message click checks it so that nothing opens
     * before data arrives.
     */
    private WorkOrderDetails mWorkOrderDetails;

    private TextView mTv_close_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById looks up views in
        // it.
        setContentView(R.layout.activity_job_closed_details);

        //寻找view
        initViews();

        // The loader stays up until the success callback hides it at its very end, or until
        // onError replaces it with a failure state.
        mLoadingView.showLoading();

        id = getIntent().getStringExtra("id");

        //设置标题
        mTv_root_title.setText("查看工单");

        //隐藏工单进度
        mRl_pro_root.setVisibility(View.GONE);

        // The request runs asynchronously, so onCreate returns while the views still hold their
        // layout defaults.
        getDataFromNet();

        // This listener is set at once, and onClick guards it with the null check; the history
        // header's listener is only added after a successful load.
        mRl_hisMessage.setOnClickListener(this);

        mJob_acc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every view field, and must run after setContentView and before anything touches the
     * fields. The back button is stored as an ImageView, which an ImageButton is.
     */
    private void initViews(){
        mOpHistoryDivider = findViewById(R.id.workOrder_opHistory_divider);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mJob_acc_back = (ImageButton) findViewById(R.id.job_acc_back);
        mTv_acc_title = (TextView) findViewById(R.id.tv_acc_title);
        mTv_acc_id = (TextView) findViewById(R.id.tv_acc_id);
        mTv_acc_content = (TextView) findViewById(R.id.tv_acc_content);
        mTv_acc_create = (TextView) findViewById(R.id.tv_acc_create);
        mTv_acc_createTime = (TextView) findViewById(R.id.tv_acc_createtime);
        mTv_cusNickname = (TextView) findViewById(R.id.tv_cusnickname);
        mTv_acc_phone = (TextView) findViewById(R.id.tv_acc_phone);
        mLv_acc_opDetail = (JobDetailsListview) findViewById(R.id.lv_acc_opdetails);
        mRl_operateHis = (RelativeLayout) findViewById(R.id.rl_operatehis);
        mRl_pro_root = (RelativeLayout) findViewById(R.id.rl_pro_root);
        mTv_root_title = (TextView) findViewById(R.id.tv_root_title);
        mIv_details_pro = (ImageView) findViewById(R.id.iv_details_pro);
        mIv_opHis_arrowHorizontal = (ImageView) findViewById(R.id.iv_ophis_arrowhorizontal);
        mIv_opHis_arrowDown = (ImageView) findViewById(R.id.iv_ophis_arrowdown);
        mTv_acc_copyTo = (TextView) findViewById(R.id.tv_acc_copyto);
        mTv_close_reason = (TextView) findViewById(R.id.tv_close_reason);
        mLl_accDetails_root = (LinearLayout) findViewById(R.id.ll_accdetails_root);
        mLl_accDetails_contentRoot = (LinearLayout) findViewById(R.id.ll_accdetails_contentroot);

        mRl_hisMessage = (RelativeLayout) findViewById(R.id.rl_hisMessage);
    }

    /**
     * 网络请求数据的方法
     */
    private void getDataFromNet() {
        AikfRequest.workOrderDetails(id, new AikfRequest.MainRequestCallback<WorkOrderDetails>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(WorkOrderDetails result) {
                        // Kept so the history-message click can later read the customer and
                        // conversation ids.
                        mWorkOrderDetails = result;
                        WorkOrderDetails.Master master = result.getMaster();
                        List<WorkOrderDetails.ExtendFormFieldSetting> extendFormFieldSettings = result.getExtendFormFieldSetting();
                        WorkOrderDetails.WorkOrderSetting workOrderSetting = result.getWorkOrderSetting();

                        List<WorkOrderDetails.Master.WorkOrderHistory> workOrderHistories = master.getWorkOrderHistory();


                        mTv_acc_title.setText(master.getWorkOrderName());
                        mTv_acc_id.setText("[ ID:" + master.getCode() + " ]");
                        mIv_details_pro.setImageResource(R.drawable.icongongdanguanbi);
                        // The content block shows only if a field saved as "description" has a
                        // non-null, non-empty default value; otherwise it is hidden. For fields
                        // [phone, description "x"], step 0 hides the block and step 1 shows it
                        // with "x", then the loop stops.
                        if (extendFormFieldSettings.size() > 0) {
                            //如果工单描述为空 则不显示
                            for (int m = 0; m < extendFormFieldSettings.size(); m++) {
                                if ("description".equals(extendFormFieldSettings.get(m).getFieldSaveName())) {
                                    // The empty-string test comes first, but "".equals(null) is
                                    // false, so a null value still falls to the else branch.
                                    if (!"".equals(extendFormFieldSettings.get(m).getDefaultValue()) && extendFormFieldSettings.get(m).getDefaultValue() != null) {
                                        mLl_accDetails_contentRoot.setVisibility(View.VISIBLE);
                                        mTv_acc_content.setText(extendFormFieldSettings.get(m).getDefaultValue());
                                    } else {
                                        mLl_accDetails_contentRoot.setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    mLl_accDetails_contentRoot.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mLl_accDetails_contentRoot.setVisibility(View.GONE);
                        }
                        // Creator and creation time are written only when present; otherwise the
                        // layout's default text stays.
                        if (master.getCreateUser().getName() != null) {
                            mTv_acc_create.setText("创建人 : " + master.getCreateUser().getName());
                        }
                        if (master.getCreateDate() != null) {
                            mTv_acc_createTime.setText("创建时间 : " + master.getCreateDate());
                        }
                        // Copy-to is used only when the setting is "1". With the flag set but an
                        // empty list, the view stays visible with its layout text.
                        if ("1".equals(workOrderSetting.getUseWorkOrderCopy())) {
                            if (master.getCopyTo().size() > 0) {
                                StringBuilder builder = new StringBuilder();
                                if (master.getCopyTo().size() == 1) {
                                    builder.append(master.getCopyTo().get(0).getName());
                                    mTv_acc_copyTo.setText("抄送 : " + builder.toString());
                                } else {
                                    for (int n = 0; n < master.getCopyTo().size(); n++) {
                                        builder.append(master.getCopyTo().get(n).getName()).append(",");
                                    }
                                    // Names are joined with a trailing comma that the substring
                                    // removes: ["A","B"] builds "A,B," and shows "A,B".
                                    mTv_acc_copyTo.setText("抄送 : " + builder.toString().substring(0, builder.length() - 1));
                                }
                            }
                        }else{
                            mTv_acc_copyTo.setVisibility(View.GONE);
                        }
                        // Codes "0" to "3" each map to a fixed label, and only one can match. Any
                        // other code, or null, leaves the close-reason view unchanged.
                        if(master.getCloseReason()!= null){
                            if("0".equals(master.getCloseReason())){
                                mTv_close_reason.setText("客户电话无人接听");
                            }
                            if("1".equals(master.getCloseReason())){
                                mTv_close_reason.setText("客户的联系方式无效");
                            }
                            if("2".equals(master.getCloseReason())){
                                mTv_close_reason.setText("重复的工单信息");
                            }
                            if("3".equals(master.getCloseReason())){
                                mTv_close_reason.setText("其他原因");
                            }
                        }
                        //工单详情根据返回信息动态生成
                        int topMargin = CacheUtils.dip2px(WorkOrderClosedDetailsActivity.this, 13);
                        // One params object is shared by every generated row. Each pass sets the
                        // same margin on it, so all rows get the same spacing.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each non-description field becomes a 13sp row "label : value", or "label
                        // : " when the value is null. Rows are appended after the views already in
                        // the root layout.
                        for (int j = 0; j < extendFormFieldSettings.size(); j++) {
                            if (!"description".equals(extendFormFieldSettings.get(j).getFieldSaveName())) {
                                TextView textView = new TextView(WorkOrderClosedDetailsActivity.this);
                                params.setMargins(0, topMargin, 0, 0);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                textView.setLayoutParams(params);
                                if (extendFormFieldSettings.get(j).getDefaultValue() != null) {
                                    textView.setText(extendFormFieldSettings.get(j).getFieldChName() + " : " + extendFormFieldSettings.get(j).getDefaultValue());
                                } else {
                                    textView.setText(extendFormFieldSettings.get(j).getFieldChName() + " : ");
                                }
                                mLl_accDetails_root.addView(textView);
                            }
                        }


                        if (master.getNickName() != null) {
                            mTv_cusNickname.setText("昵称 : " + master.getNickName());
                        }
                        if (master.getPhone() != null) {
                            mTv_acc_phone.setText("手机号 : " + master.getPhone());
                        }
                        // The adapter gets the full result as well as the history list set on the
                        // next line.
                        operateAdapter = new JobDetailsOperateAdapter(result);
                        operateAdapter.setList(workOrderHistories);
                        mLv_acc_opDetail.setAdapter(operateAdapter);

                        // The header listener is added only after data has loaded, so taps before
                        // then, or after an error, do nothing.
                        mRl_operateHis.setOnClickListener(WorkOrderClosedDetailsActivity.this);
                        mLoadingView.hide();

                    }

                    @Override
                    public void onError(int httpCode, String message) {
                        // On failure the loader shows the HTTP code and message, and the history
                        // toggle never gets a listener.
                        mLoadingView.showFailure(httpCode, message);
                    }
                }
        );
    }

    /**
     * Handles two views: the operation-history header, which toggles the list, and the
     * history-message button, which opens the conversation history.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_operatehis:
                // Expanding shows the divider, the list and the down arrow and hides the side
                // arrow; collapsing reverses all four, so the arrows always match the list state.
                if (invisible) {
                    mOpHistoryDivider.setVisibility(View.VISIBLE);
                    mLv_acc_opDetail.setVisibility(View.VISIBLE);
                    mIv_opHis_arrowHorizontal.setVisibility(View.GONE);
                    mIv_opHis_arrowDown.setVisibility(View.VISIBLE);
                    invisible = false;
                } else {
                    mOpHistoryDivider.setVisibility(View.GONE);
                    mLv_acc_opDetail.setVisibility(View.GONE);
                    mIv_opHis_arrowHorizontal.setVisibility(View.VISIBLE);
                    mIv_opHis_arrowDown.setVisibility(View.GONE);
                    invisible = true;
                }
                break;
            case R.id.rl_hisMessage:
                //数据未加载完成时不跳转
                if (mWorkOrderDetails == null) {
                    break;
                }
                // Both ids come from the loaded result and are cast to String before being put in
                // the intent.
                String custId = (String) mWorkOrderDetails.getMaster().getCustId();
                String converId = (String) mWorkOrderDetails.getMaster().getConverId();
                // HistoryMessageActivity receives them under the extras "custId" and "converId".
                Intent intent = new Intent(this, HistoryMessageActivity.class);
                intent.putExtra("custId", custId);
                intent.putExtra("converId", converId);
                startActivity(intent);
                break;
        }
    }
}
