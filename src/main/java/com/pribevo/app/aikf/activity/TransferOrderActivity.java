/*
 * Presents a form for transferring a work order to a receiving group and agent with a new
 * priority, then submits it through AikfRequest.transferWorkOrder. Order fields arrive as string
 * extras, and the available groups, each with its user list, arrive as a serializable list under
 * "convertData" inside the "bundle" extra. addViews builds three pull-down rows whose selections
 * are read back from their TextViews. Changing the group refills the user list that the user row
 * was built on. On commit, selected names are mapped back to group and employee ids and the
 * priority label to a code from "0" to "3". Success sets result 100 and closes after two seconds.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.PullDownBean_exist;
import com.pribevo.app.aikf.model.WorkOrderDetails;
import com.pribevo.app.aikf.util.SaveToSpUtils;
import com.pribevo.app.aikf.view.DelayClickButton;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TransferOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout mLl_transfer_root;
    private LinearLayout.LayoutParams mLl_root_params;
    private PullDownBean_exist groupPullDown;
    private PullDownBean_exist userPullDown;
    private PullDownBean_exist priorityPullDown;
    private TextView tv_reseiveGroup;
    private TextView tv_reseiveUser;
    private TextView tv_priority;
    private DelayClickButton mBtn_commit_tranorder;
    private Button mBtn_cancel_tranorder;
    private String mType;
    private String id;
    private String mReplyType;
    private String mReplyContent;
    private String mPriority;
    private String mCustomer;
    private ImageButton mTransferorder_back;
    private String uid;
    private TipAlertDialog mTipAlertDialog;
    private List<WorkOrderDetails.ConvertData> mConvertData;
    private List<String> list_dataPriority;
    private SaveToSpUtils saveToSpUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_order);
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight =0;
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("TAG", "高度是"+Integer.toString(statusBarHeight));
        initViews();
        // The same instance is passed to all three pull-down rows.
        saveToSpUtils = new SaveToSpUtils(this, "");

        Intent intent = getIntent();
        // Callers must supply a "bundle" extra containing "convertData"; without it, bundle is
        // null and the cast below throws.
        Bundle bundle = intent.getBundleExtra("bundle");
        id = intent.getStringExtra("id");
        mReplyType = intent.getStringExtra("replyType");
        mReplyContent = intent.getStringExtra("replyContent");
        mType = intent.getStringExtra("workOrderMaster.type");
        mPriority = intent.getStringExtra("priority");
        mCustomer = intent.getStringExtra("customer");
        // Unchecked cast; the list must hold at least one group, because addViews reads element 0.
        mConvertData = (List<WorkOrderDetails.ConvertData>) bundle.getSerializable("convertData");
        addViews();

        mBtn_commit_tranorder.setOnClickListener(this);
        mBtn_cancel_tranorder.setOnClickListener(this);
        mTransferorder_back.setOnClickListener(this);
    }

    /**
     * Defaults come from three places: the group from the first convertData entry, the user from
     * the "customer" extra, and the priority from the "priority" extra.
     */
    private void addViews() {
        String groupFieldName = "受理分组 :";
        final String userFieldName = "受理客服 :";
        final String priorityFieldName = "优先级 :";

        // The same visibility, save name and field type are passed to all three rows.
        boolean isVisible = false;
        String fieldSaveName = "";
        String fieldType = "";
        final String defaultGroup = mConvertData.get(0).getGroupName();
        final String defaultUser = mCustomer;
        final String defaultPriority = mPriority;
        final List<String> list_dataGroupName = new ArrayList<>();
        final List<String> list_dataCustomerName = new ArrayList<>();
        // The initial user names come from the first group, matching the default group.
        for (int i = 0; i < mConvertData.get(0).getUserInfos().size(); i++) {
            list_dataCustomerName.add(mConvertData.get(0).getUserInfos().get(i).getName());
        }
        list_dataPriority = new ArrayList<>();

        for (int i = 0; i < mConvertData.size(); i++) {
            list_dataGroupName.add(mConvertData.get(i).getGroupName());
        }
        groupPullDown = new PullDownBean_exist(this, list_dataGroupName, groupFieldName, isVisible, fieldSaveName, fieldType, defaultGroup,saveToSpUtils);
        tv_reseiveGroup = groupPullDown.getTv_select_pw();
        // When the group text changes, the user list is cleared and refilled in place, so it stays
        // the same list object that userPullDown was given.
        tv_reseiveGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing first removes the previous group's names, and the selected user text is
                // blanked so it cannot refer to another group.
                list_dataCustomerName.clear();
                if (userPullDown!=null){
                    userPullDown.getTv_select_pw().setText("");
                }
                // If the text matches no group name, indexOf returns -1 and the user list stays
                // empty; with duplicate names, the first match is used.
                int groupIndex = list_dataGroupName.indexOf(s.toString());
                if (groupIndex >= 0) {
                    WorkOrderDetails.ConvertData convertData = mConvertData.get(groupIndex);
                    for (int i = 0; i < convertData.getUserInfos().size(); i++) {
                        list_dataCustomerName.add(convertData.getUserInfos().get(i).getName());
                    }
                }
            }
        });
        // The list order, from lowest to most urgent, lines up with codes 0 to 3 assigned on
        // commit.
        list_dataPriority.add("低");
        list_dataPriority.add("中");
        list_dataPriority.add("高");
        list_dataPriority.add("紧急");
        userPullDown = new PullDownBean_exist(this, list_dataCustomerName, userFieldName, isVisible, fieldSaveName, fieldType, defaultUser, saveToSpUtils);
        tv_reseiveUser = userPullDown.getTv_select_pw();
        // The user text starts as the "customer" extra, even though it need not be in the first
        // group's list.
        tv_reseiveUser.setText(mCustomer);

        priorityPullDown = new PullDownBean_exist(this, list_dataPriority, priorityFieldName, isVisible, fieldSaveName, fieldType, defaultPriority, saveToSpUtils);
        tv_priority = priorityPullDown.getTv_select_pw();

        View groupRow = groupPullDown.getRl_root_text();
        View userRow = userPullDown.getRl_root_text();
        View priorityRow = priorityPullDown.getRl_root_text();

        // All three rows share one LayoutParams object: full width, height wrapping the content.
        groupRow.setLayoutParams(mLl_root_params);
        userRow.setLayoutParams(mLl_root_params);
        priorityRow.setLayoutParams(mLl_root_params);

        // The order of the addView calls fixes the on-screen order: group, user, priority.
        mLl_transfer_root.addView(groupRow);
        mLl_transfer_root.addView(userRow);
        mLl_transfer_root.addView(priorityRow);
    }


    private void initViews() {
        mTransferorder_back = (ImageButton) findViewById(R.id.transferorder_back);
        mLl_transfer_root = (LinearLayout) findViewById(R.id.ll_transfer_root);
        mLl_root_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBtn_commit_tranorder = (DelayClickButton) findViewById(R.id.btn_commit_tranorder);
        mBtn_cancel_tranorder = (Button) findViewById(R.id.btn_cancel_tranorder);
        mTipAlertDialog = new TipAlertDialog(this);
        // uid is set to an empty string here and not assigned again.
        uid = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transferorder_back:
                finish();
                break;
            case R.id.btn_commit_tranorder:
                // Values are taken from the row TextViews, where the pull-downs show the current
                // selection.
                final String group = tv_reseiveGroup.getText().toString();
                final String user = tv_reseiveUser.getText().toString();
                final String priority = tv_priority.getText().toString();
                // Only the group is checked for emptiness; an empty or unmatched user leaves
                // reseiveUserId as "".
                if ("".equals(group)) {
                    mTipAlertDialog.showTip("受理分组不能为空",2000);
                    break;
                }
                String reseiveGroupId = "";//被转让组id

                String reseiveUserId = "";//被转让人id

                String workOrderPriority = "";//工单优先级
                // Ids are found by name matching; if several groups or users share a name, the
                // last match overwrites earlier ones.
                for (int i = 0; i < mConvertData.size(); i++) {
                    if (group.equals(mConvertData.get(i).getGroupName())) {
                        reseiveGroupId = mConvertData.get(i).getGroupId();

                        for (int y = 0; y < mConvertData.get(i).getUserInfos().size(); y++) {
                            if (user.equals(mConvertData.get(i).getUserInfos().get(y).getName())) {
                                reseiveUserId = mConvertData.get(i).getUserInfos().get(y).getEmployeeId();
                            }
                        }
                    }
                }
                // Maps the four priority labels in list order to "0", "1", "2", "3"; any other
                // text leaves workOrderPriority as "".
                for (int i = 0; i < list_dataPriority.size(); i++) {
                    if ("低".equals(priority)) {
                        workOrderPriority = "0";
                    }
                    if ("中".equals(priority)) {
                        workOrderPriority = "1";
                    }
                    if ("高".equals(priority)) {
                        workOrderPriority = "2";
                    }
                    if ("紧急".equals(priority)) {
                        workOrderPriority = "3";
                    }
                }
                // The progress display is replaced by the success or failure tip from the
                // callback.
                mTipAlertDialog.showProgress("正在转出,请稍等...");
                AikfRequest.transferWorkOrder(mType, mReplyType, mReplyContent, id, reseiveGroupId, reseiveUserId, workOrderPriority, new AikfRequest.MainRequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        mTipAlertDialog.showSuccessTip("该工单转出操作成功");
                        // Closing is delayed by the tip duration of 2000 ms so the success tip
                        // stays visible; result code 100 is set before finish so the caller
                        // receives it.
                        mBtn_commit_tranorder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(100);
                                mTipAlertDialog.dismiss();
                                finish();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On failure the screen stays open with the form intact, so the user can
                        // retry.
                        mTipAlertDialog.showFailureTip(errorCode, message, 2000);
                    }
                });
                break;
            // Cancel, like back, finishes without calling setResult, so the caller gets the
            // default result.
            case R.id.btn_cancel_tranorder:
                finish();
                break;
        }

    }

}
