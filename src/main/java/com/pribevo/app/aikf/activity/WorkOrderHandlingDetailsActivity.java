/*
 * Shows one work order's details, fetched by the id in the launching intent, and lets the agent
 * resolve it, close it, transfer it, open its message history, expand its operation history and
 * dictate an internal note. In onCreate, onCreate binds the views, reads the id and starts the
 * request. On success the callback stores the response in mWorkOrderDetails and master, fills the
 * header, extend-field, contact, type and priority views, and attaches the history adapter.
 * onClick relies on master and mWorkOrderDetails, so every action except speech input waits for
 * that load. Every path that leaves after a completed action sets result 100 before finishing, and
 * a 100 coming back from the transfer screen is passed on the same way.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.JobDetailsOperateAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.JobDetailsListview;
import com.pribevo.app.aikf.model.WorkOrderDetails;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.view.DelayClickButton;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.app.aikf.view.TipAlertDialog;
import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.ui.HLAsrPanel;

import java.io.Serializable;
import java.util.List;

/**
 * Handles its own action buttons, the message-history row and the speech row through one click
 * listener, plus the operation-history row once the details have loaded.
 */
public class WorkOrderHandlingDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private LoadingView mLoadingView;
    private ImageButton mJob_acc_back;
    private TextView mTv_acc_title;
    private TextView mTv_acc_id;
    private TextView mTv_acc_content;
    private TextView mTv_acc_create;
    private TextView mTv_acc_createtime;
    private TextView mTv_acc_copyto;
    private TextView mTv_cusnickname;
    private TextView mTv_acc_phone;
    private TextView mTv_priority;
    private TextView mTv_type;
    private TextView mTv_pro_group;
    private TextView mTv_pro_cus;
    private ImageView mIv_details_pro;
    private ImageView mIv_ophis_arrowhorizontal;
    private ImageView mIv_ophis_arrowdown;
    private JobDetailsListview mLv_acc_opdetails;
    private RelativeLayout mRl_operatehis;
    private RelativeLayout mRl_pro_root;
    private JobDetailsOperateAdapter mOperateAdapter;
    private LinearLayout mLl_accdetails_root;
    private LinearLayout mLl_accdetails_contentroot;
    /**
     * Set in onCreate from the launching intent. Sent with the details, solve and close requests
     * and forwarded to the transfer screen.
     */
    private String id;//工单id;
    private DelayClickButton mBtn_jobacc_transfer;
    private DelayClickButton mBtn_jobacc_close;
    private DelayClickButton mBtn_jobacc_solve;
    /**
     * Stays null until the details request succeeds, and onClick treats null as "not loaded". It
     * stays null if the request fails.
     */
    private WorkOrderDetails.Master master;
    private TipAlertDialog mAlertDialog;
    private EditText mEt_internal_mark;
    private LinearLayout mLl_speak_jobacc;
    private HLAsrPanel mHlAsrPanel;
    private RelativeLayout mRl_hisMessage;
    /**
     * Keeps the whole response because the solve and close requests need its current group and
     * user ids, and the transfer screen needs its convert data.
     */
    private WorkOrderDetails mWorkOrderDetails;
    private View mOpHistoryDivider;
    /**
     * Priority label built from the master priority. It is set only when that priority is
     * non-null, so the transfer screen receives null otherwise.
     */
    private String mPriority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_accept_details);
        initViews();
        // Must be read before getDataFromNet, which sends this id with the details request.
        id = getIntent().getStringExtra("id");//获取传过来的工单id
        // One speech panel is created per screen and reused for every tap on the speech row.
        mHlAsrPanel = new HLAsrPanel(this);
        getDataFromNet();
        mJob_acc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 100 is the same code the action paths return after a completed operation.
                setResult(100);//关闭当前页面
                finish();
            }
        });
        // The action buttons share this activity's onClick. The operation-history row is only
        // wired once the details arrive.
        mBtn_jobacc_transfer.setOnClickListener(this);
        mBtn_jobacc_close.setOnClickListener(this);
        mBtn_jobacc_solve.setOnClickListener(this);
        mRl_hisMessage.setOnClickListener(this);
        mLl_speak_jobacc.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mOpHistoryDivider = findViewById(R.id.workOrder_opHistory_divider);
        mLoadingView = (LoadingView) findViewById(R.id.job_accept_loading);
        mJob_acc_back = (ImageButton) findViewById(R.id.job_acc_back);
        mTv_acc_title = (TextView) findViewById(R.id.tv_acc_title);
        mTv_acc_id = (TextView) findViewById(R.id.tv_acc_id);
        mTv_acc_content = (TextView) findViewById(R.id.tv_acc_content);
        mTv_acc_create = (TextView) findViewById(R.id.tv_acc_create);
        mTv_acc_createtime = (TextView) findViewById(R.id.tv_acc_createtime);
        mTv_cusnickname = (TextView) findViewById(R.id.tv_cusnickname);
        mTv_acc_phone = (TextView) findViewById(R.id.tv_acc_phone);
        mTv_pro_group = (TextView) findViewById(R.id.tv_pro_group);
        mTv_type = (TextView) findViewById(R.id.tv_type);
        mTv_pro_cus = (TextView) findViewById(R.id.tv_pro_cus);
        mTv_priority = (TextView) findViewById(R.id.tv_priority);
        mLv_acc_opdetails = (JobDetailsListview) findViewById(R.id.lv_acc_opdetails);
        mRl_operatehis = (RelativeLayout) findViewById(R.id.rl_operatehis);
        mRl_pro_root = (RelativeLayout) findViewById(R.id.rl_pro_root);
        mIv_details_pro = (ImageView) findViewById(R.id.iv_details_pro);
        mIv_ophis_arrowhorizontal = (ImageView) findViewById(R.id.iv_ophis_arrowhorizontal);
        mIv_ophis_arrowdown = (ImageView) findViewById(R.id.iv_ophis_arrowdown);
        mTv_acc_copyto = (TextView) findViewById(R.id.tv_acc_copyto);
        mLl_accdetails_root = (LinearLayout) findViewById(R.id.ll_accdetails_root);
        mBtn_jobacc_transfer = (DelayClickButton) findViewById(R.id.btn_jobacc_transfer);
        mBtn_jobacc_close = (DelayClickButton) findViewById(R.id.btn_jobacc_close);
        mBtn_jobacc_solve = (DelayClickButton) findViewById(R.id.btn_jobacc_solve);
        mLl_accdetails_contentroot = (LinearLayout) findViewById(R.id.ll_accdetails_contentroot);
        mLl_speak_jobacc = (LinearLayout) findViewById(R.id.ll_speak_jobacc);
        mRl_hisMessage = (RelativeLayout) findViewById(R.id.rl_hisMessage);
        mAlertDialog = new TipAlertDialog(this);
        mEt_internal_mark = (EditText) findViewById(R.id.et_internal_mark);
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromNet() {
        mLoadingView.showLoading();
        AikfRequest.workOrderDetails(id, new AikfRequest.MainRequestCallback<WorkOrderDetails>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(WorkOrderDetails result) {
                // Both fields are stored before any view is filled, because onClick reads them
                // once they are non-null.
                mWorkOrderDetails = result;
                master = result.getMaster();
                WorkOrderDetails.WorkOrderSetting workOrderSetting = result.getWorkOrderSetting();
                List<WorkOrderDetails.Master.WorkOrderHistory> workOrderHistory = master.getWorkOrderHistory(); //获取工单操作历史集合
                List<WorkOrderDetails.ExtendFormFieldSetting> extendFormFieldSetting = result.getExtendFormFieldSetting();//获取扩展字段属性集合
                mTv_acc_title.setText(master.getWorkOrderName());
                mTv_acc_id.setText("[ " + "ID:" + master.getCode() + " ]");
                mIv_details_pro.setImageResource(R.drawable.iconshoulizhong);
                result.getConvertData();
                // The first extend field whose save name is "description" decides the content
                // block: it is shown with the field's default value, or hidden when that value is
                // empty or null, and the loop stops there. For example, with fields [a,
                // description="x"] the first pass hides the block and the second shows "x". With
                // no description field at all, the block ends hidden.
                if (extendFormFieldSetting.size() > 0) {
                    for (int i = 0; i < extendFormFieldSetting.size(); i++) {
                        if ("description".equals(extendFormFieldSetting.get(i).getFieldSaveName())) {
                            if ("".equals(extendFormFieldSetting.get(i).getDefaultValue())
                                    || extendFormFieldSetting.get(i).getDefaultValue() == null) {
                                mLl_accdetails_contentroot.setVisibility(View.GONE);
                            } else {
                                mLl_accdetails_contentroot.setVisibility(View.VISIBLE);
                                mTv_acc_content.setText(extendFormFieldSetting.get(i).getDefaultValue());
                            }
                            break;
                        } else {
                            mLl_accdetails_contentroot.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mLl_accdetails_contentroot.setVisibility(View.GONE);
                }
                // Each of these optional lines is only written when its value is non-null.
                // Otherwise the view keeps whatever text the layout gives it.
                if (master.getCreateUser().getName() != null) {
                    mTv_acc_create.setText("创建人 : " + master.getCreateUser().getName());
                }
                if (master.getCreateDate() != null) {
                    mTv_acc_createtime.setText("创建时间 : " + master.getCreateDate());
                }
                // The copy-to line is shown only when the setting is "1". A single name is shown
                // as is. Several names are each followed by a comma and the last character is cut
                // off, so A and B give "A,B," and then "A,B". An empty list leaves the view
                // untouched.
                if ("1".equals(workOrderSetting.getUseWorkOrderCopy())) {
                    if (master.getCopyTo().size() > 0) {
                        StringBuilder builder = new StringBuilder();

                        if (master.getCopyTo().size() == 1) {
                            builder.append(master.getCopyTo().get(0).getName());
                            mTv_acc_copyto.setText("抄送 : " + builder.toString());
                        } else {
                            for (int i = 0; i < master.getCopyTo().size(); i++) {
                                builder.append(master.getCopyTo().get(i).getName()).append(",");
                            }
                            mTv_acc_copyto.setText("抄送 : " + builder.toString().substring(0, builder.length() - 1));
                        }
                    }
                } else {
                    mTv_acc_copyto.setVisibility(View.GONE);
                }

                // The 13 dp gap is converted to pixels once. A single LayoutParams object is built
                // here and handed to every field view created below.
                int topMargin = CacheUtils.dip2px(WorkOrderHandlingDetailsActivity.this, 13);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < extendFormFieldSetting.size(); i++) {
                    // Every extend field except "description" becomes a 13 sp line appended after
                    // the layout's existing children. It reads "name : value", or "name :" when
                    // the value is null. This runs once per screen because the details are only
                    // requested from onCreate.
                    if (!"description".equals(extendFormFieldSetting.get(i).getFieldSaveName())) {
                        TextView tv = new TextView(WorkOrderHandlingDetailsActivity.this);
                        params.setMargins(0, topMargin, 0, 0);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tv.setLayoutParams(params);
                        if (extendFormFieldSetting.get(i).getDefaultValue() != null) {
                            tv.setText(extendFormFieldSetting.get(i).getFieldChName() + " : " + extendFormFieldSetting.get(i).getDefaultValue());
                        } else {
                            tv.setText(extendFormFieldSetting.get(i).getFieldChName() + " :");
                        }
                        mLl_accdetails_root.addView(tv);
                    }
                }
                if (master.getNickName() != null) {
                    mTv_cusnickname.setText("昵称 : " + master.getNickName());
                }
                if (master.getPhone() != null) {
                    mTv_acc_phone.setText("手机号 : " + master.getPhone());
                }
                // The receiving group and user objects are read without a null check on
                // themselves. Only their names are checked.
                if (master.getReseiveGroup().getGroupName() != null) {
                    mTv_pro_group.setText("受理分组 :" + master.getReseiveGroup().getGroupName());
                }
                if (master.getReseiveUser().getName() != null) {
                    mTv_pro_cus.setText("受理客服 :" + master.getReseiveUser().getName());
                }
                // The type line follows the same "1" switch as the copy-to line. When the switch
                // is off, the line is hidden even if a type exists.
                if ("1".equals(workOrderSetting.getUseWorkOrderType())) {
                    if (master.getTypeCn() != null) {
                        mTv_type.setText("类型 :" + master.getTypeCn());
                    }
                } else {
                    mTv_type.setVisibility(View.GONE);
                }
                // Priority "0" to "3" map to the four labels in order. Any other non-null value
                // gives an empty label, yet still shows the priority row. That row only becomes
                // visible here.
                if (master.getPriority() != null) {
                    mPriority = "";
                    if ("0".equals(master.getPriority())) {
                        mPriority = "低";
                    }
                    if ("1".equals(master.getPriority())) {
                        mPriority = "中";
                    }
                    if ("2".equals(master.getPriority())) {
                        mPriority = "高";
                    }
                    if ("3".equals(master.getPriority())) {
                        mPriority = "紧急";
                    }
                    mTv_priority.setText("优先级 :" + mPriority);
                    mRl_pro_root.setVisibility(View.VISIBLE);
                }
                // The adapter receives the whole response as well as the history list. The list
                // itself stays collapsed until the history header is tapped.
                mOperateAdapter = new JobDetailsOperateAdapter(result);
                mOperateAdapter.setList(workOrderHistory);
                mLv_acc_opdetails.setAdapter(mOperateAdapter);
                // Attached only now, so the history toggle does nothing before the adapter exists.
                mRl_operatehis.setOnClickListener(WorkOrderHandlingDetailsActivity.this);
                mLoadingView.hide();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Only the loading view reports the failure. No retry is started here.
                mLoadingView.showFailure(errorCode, message);
            }
        });
    }

    /**
     * The transfer screen is started with request code 100. If it also returns 100, this screen
     * passes 100 up and finishes. Any other result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==100 && resultCode ==100) {
            setResult(100);//关闭当前页面
            finish();
        }
    }

    /**
     * Tracks whether the operation history is collapsed. It starts true, so the first tap expands
     * the history.
     */
    private boolean invisible = true;

    @Override
    public void onClick(View v) {
        // Every action but speech input needs the details, so before they load, or after loading
        // failed, those taps do nothing.
        if (master == null && v.getId() != R.id.ll_speak_jobacc) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_speak_jobacc: //点击进行语音输入
                // Each recognised phrase is appended to the note's current text and the cursor
                // moves to the end. Repeated dictation therefore accumulates instead of replacing
                // the note.
                mHlAsrPanel.showPanel(new AsrListenerAdapter() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResult(String result) {
                        mEt_internal_mark.setText(mEt_internal_mark.getText() + result);
                        mEt_internal_mark.setSelection(mEt_internal_mark.getText().length());
                    }
                });
                break;
            case R.id.btn_jobacc_solve://点击解决操作
                // Sends the id, the current group and user ids, the priority, the note and the
                // type, along with the fixed values "1" and "2". On success the tip shows, and
                // 2000 ms later the screen sets 100, finishes and dismisses the dialog. On error
                // the failure tip shows for 2000 ms and the screen stays open, so the action can
                // be repeated.
                mAlertDialog.showProgress("正在提交处理, 请稍候...");
                AikfRequest.solveWorkOrder(id, mWorkOrderDetails.getCurrentGroupId(), mWorkOrderDetails.getCurrentUserId(),
                        master.getPriority(), "1", mEt_internal_mark.getText().toString(), "2", master.getTypeEn(), new AikfRequest.MainRequestCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                mAlertDialog.showSuccessTip("该工单解决操作成功");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(100);//关闭当前页面
                                        finish();
                                        mAlertDialog.dismiss();
                                    }
                                }, 2000);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                mAlertDialog.showFailureTip(errorCode, message, 2000);
                            }
                        });
                break;
            case R.id.btn_jobacc_transfer://点击转单操作
                // Convert data travels as a Serializable inside a nested bundle, so the cast
                // requires the object returned by getConvertData to be Serializable. The note,
                // type, priority label and receiving user's name go along too. Request code 100
                // lets onActivityResult close this screen when the transfer completes.
                Bundle bundle = new Bundle();
                final Intent intent = new Intent(this, TransferOrderActivity.class);
                bundle.putSerializable("convertData", (Serializable) mWorkOrderDetails.getConvertData());
                intent.putExtra("bundle", bundle);
                intent.putExtra("id", id);
                intent.putExtra("replyType", "1");
                intent.putExtra("replyContent", mEt_internal_mark.getText().toString());
                intent.putExtra("workOrderMaster.type", master.getTypeEn());
                intent.putExtra("priority", mPriority);
                intent.putExtra("customer", master.getReseiveUser().getName());
                startActivityForResult(intent,100);
                break;
            case R.id.btn_jobacc_close://点击关闭操作
                // Builds the close-reason dialog from a custom layout and sizes its window to 300
                // × 285 dp. Back still cancels the dialog, but touching outside it does not.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.jobaccdetails_dialog, null);
                TextView cancel_jobdetails_dialog = (TextView) dialogView.findViewById(R.id.cancel_jobdetails_dialog);
                TextView close_jobdetails_dialog = (TextView) dialogView.findViewById(R.id.close_jobdetails_dialog);
                final RadioGroup rg_jobaccdtails_dialog = (RadioGroup) dialogView.findViewById(R.id.rg_jobaccdtails_dialog);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.border_create_order);
                int dialogWidth = CacheUtils.dip2px(this, 300);
                int dialogHeight = CacheUtils.dip2px(this, 285);
                attributes.width = dialogWidth;
                attributes.height = dialogHeight;
                alertDialog.getWindow().setAttributes(attributes);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(true);
                alertDialog.show();
                // The first option is checked after show. A radio group cannot be unchecked by
                // tapping, so some reason is always selected when confirm is pressed.
                rg_jobaccdtails_dialog.check(R.id.rb_dialog_1);
                cancel_jobdetails_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                close_jobdetails_dialog.setOnClickListener(new View.OnClickListener() {
                    private String checkMessage = "";
                    private String reason;

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the request starts. The checked option is
                        // found by scanning every child, which assumes the group holds only
                        // RadioButtons. Its text is matched against the four labels, giving reason
                        // "0" to "3"; any other text leaves reason null.
                        alertDialog.dismiss();
                        //判断哪个RadioButton被选中
                        for (int i = 0; i < rg_jobaccdtails_dialog.getChildCount(); i++) {
                            RadioButton childAt = (RadioButton) rg_jobaccdtails_dialog.getChildAt(i);
                            if (childAt.isChecked()) {
                                checkMessage = childAt.getText().toString();
                            }
                        }
                        if ("客户电话无人接听".equals(checkMessage)) {
                            reason = "0";
                        }
                        if ("客户的联系方式无效".equals(checkMessage)) {
                            reason = "1";
                        }
                        if ("重复的工单信息".equals(checkMessage)) {
                            reason = "2";
                        }
                        if ("其他原因".equals(checkMessage)) {
                            reason = "3";
                        }
                        //关闭操作的接口
                        mAlertDialog.showProgress("正在提交处理, 请稍候...");
                        // Sends the same fields as solve, but with "3" instead of "2" and with the
                        // reason added. Success shows a 2000 ms tip and finishes with 100 after
                        // 2000 ms. Errors leave the screen open.
                        AikfRequest.closeWorkOrder(id, mWorkOrderDetails.getCurrentGroupId(), mWorkOrderDetails.getCurrentUserId(), master.getPriority(),
                                "1", mEt_internal_mark.getText().toString(), "3", master.getTypeEn(), reason, new AikfRequest.MainRequestCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        mAlertDialog.showSuccessTip("该工单关闭操作成功", 2000);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(100);//关闭当前页面
                                                finish();
                                            }
                                        }, 2000);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        mAlertDialog.showFailureTip(errorCode, message, 2000);
                                    }
                                });
                    }
                });
                break;
            case R.id.rl_operatehis://点击操作历史
                // Expanding shows the divider, the list and the down arrow. Collapsing restores
                // the side arrow. The flag flips each time so taps alternate.
                if (invisible) {
                    mOpHistoryDivider.setVisibility(View.VISIBLE);
                    mLv_acc_opdetails.setVisibility(View.VISIBLE);
                    mIv_ophis_arrowhorizontal.setVisibility(View.GONE);
                    mIv_ophis_arrowdown.setVisibility(View.VISIBLE);
                    invisible = false;
                } else {
                    mOpHistoryDivider.setVisibility(View.GONE);
                    mLv_acc_opdetails.setVisibility(View.GONE);
                    mIv_ophis_arrowhorizontal.setVisibility(View.VISIBLE);
                    mIv_ophis_arrowdown.setVisibility(View.GONE);
                    invisible = true;
                }
                break;
            case R.id.rl_hisMessage:
                // The customer and conversation ids are cast to String, so any other runtime type
                // throws here. The history screen is started without expecting a result.
                String custId = (String) mWorkOrderDetails.getMaster().getCustId();
                String converId = (String) mWorkOrderDetails.getMaster().getConverId();
                Intent hisMessage = new Intent(this, HistoryMessageActivity.class);
                hisMessage.putExtra("custId", custId);
                hisMessage.putExtra("converId", converId);
                startActivity(hisMessage);
                break;
            default:
                break;
        }
    }
}
