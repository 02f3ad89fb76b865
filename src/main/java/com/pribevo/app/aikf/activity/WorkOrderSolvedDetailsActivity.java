/*
 * Shows one solved work order, fetched by the id passed in the "id" intent extra. onCreate binds
 * the views, hides the rl_pro_root block and starts a single details request. Its success callback
 * fills in the title, description, creator, copy-to list, one text row per extra form field and
 * the customer info, then attaches the operation history adapter and enables the history toggle.
 * Taps on the history header flip the invisible flag to show or hide the history list. The history
 * message row opens HistoryMessageActivity with the customer and conversation ids from the loaded
 * details.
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

public class WorkOrderSolvedDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingView mLoadingView;
    private ImageView mJob_acc_back;
    private LinearLayout mLl_accdetails_contentroot,mLl_accdetails_root;
    private TextView mTv_acc_title, mTv_acc_id, mTv_acc_content, mTv_acc_create, mTv_acc_createtime, mTv_acc_copyto;
    private TextView mTv_cusnickname, mTv_acc_phone;
    private View mOpHistoryDivider;
    private JobDetailsListview mLv_acc_opdetails;

    private JobDetailsOperateAdapter mOperateAdapter;
    private RelativeLayout mRl_operatehis, mRl_pro_root,mRl_hisMessage;
    private ImageView mIv_ophis_arrowhorizontal, mIv_ophis_arrowdown, mIv_details_pro;
    /**
     * Work order id from the "id" extra; the search screen puts the tapped order's id there.
     */
    private String id;
    /**
     * Null until the details request succeeds; the history message click checks it before reading
     * it.
     */
    private WorkOrderDetails mWorkOrderDetails;
    /**
     * True while the operation history is collapsed. Each tap on the history header flips it
     * together with the visibility of the divider, the list and the arrows.
     */
    private boolean invisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_solved_details);
        initViews();
        mRl_pro_root.setVisibility(View.GONE);
        id = getIntent().getStringExtra("id");
        // The history header gets no listener here; it is set only in the success callback, so
        // taps on it do nothing until the details arrive.
        getDataFromNet();

        mRl_hisMessage.setOnClickListener(this);
        mJob_acc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        mOpHistoryDivider = findViewById(R.id.workOrder_opHistory_divider);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mJob_acc_back = (ImageButton) findViewById(R.id.job_acc_back);
        mTv_acc_title = (TextView) findViewById(R.id.tv_acc_title);
        mTv_acc_id = (TextView) findViewById(R.id.tv_acc_id);
        mTv_acc_content = (TextView) findViewById(R.id.tv_acc_content);
        mTv_acc_create = (TextView) findViewById(R.id.tv_acc_create);
        mTv_acc_createtime = (TextView) findViewById(R.id.tv_acc_createtime);
        mTv_cusnickname = (TextView) findViewById(R.id.tv_cusnickname);
        mTv_acc_phone = (TextView) findViewById(R.id.tv_acc_phone);
        mLv_acc_opdetails = (JobDetailsListview) findViewById(R.id.lv_acc_opdetails);
        mRl_operatehis = (RelativeLayout) findViewById(R.id.rl_operatehis);
        mRl_pro_root = (RelativeLayout) findViewById(R.id.rl_pro_root);
        mIv_details_pro = (ImageView) findViewById(R.id.iv_details_pro);
        mIv_ophis_arrowhorizontal = (ImageView) findViewById(R.id.iv_ophis_arrowhorizontal);
        mIv_ophis_arrowdown = (ImageView) findViewById(R.id.iv_ophis_arrowdown);
        mTv_acc_copyto = (TextView) findViewById(R.id.tv_acc_copyto);

        mLl_accdetails_root = (LinearLayout) findViewById(R.id.ll_accdetails_root);
        mLl_accdetails_contentroot = (LinearLayout) findViewById(R.id.ll_accdetails_contentroot);
        mRl_hisMessage = (RelativeLayout) findViewById(R.id.rl_hisMessage);
    }

    private void getDataFromNet() {
        // The loading view covers the screen until onSuccess hides it or onError shows the
        // failure; on error every field keeps its layout text.
        mLoadingView.showLoading();
        AikfRequest.workOrderDetails(id, new AikfRequest.MainRequestCallback<WorkOrderDetails>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(WorkOrderDetails result) {
                mWorkOrderDetails = result;
                result.getConvertData();

                List<WorkOrderDetails.ExtendFormFieldSetting> extendFormFieldSetting = result.getExtendFormFieldSetting();
                WorkOrderDetails.WorkOrderSetting workOrderSetting = result.getWorkOrderSetting();
                WorkOrderDetails.Master master = result.getMaster();
                // master, its history, workOrderSetting and extendFormFieldSetting are read below
                // without null checks, so a successful response is expected to carry all of them.
                List<WorkOrderDetails.Master.WorkOrderHistory> workOrderHistory = master.getWorkOrderHistory();

                mTv_acc_title.setText(master.getWorkOrderName());
                mTv_acc_id.setText("[ ID:" + master.getCode() + " ]");
                // Clearing the background leaves only the solved status icon in this image.
                mIv_details_pro.setBackgroundResource(0);
                mIv_details_pro.setImageResource(R.drawable.icongongdanyijiejue);

                // The loop stops at the first field saved as "description" and shows its default
                // value only when it is non-null and non-empty. If no field has that name, or the
                // list is empty, the block stays hidden. Example: for fields [title,
                // description="Broken screen"], title hides the block, then description shows
                // "Broken screen" and the loop ends.
                if (extendFormFieldSetting.size() <= 0) {
                    mLl_accdetails_contentroot.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < extendFormFieldSetting.size(); i++) {
                        if ("description".equals(extendFormFieldSetting.get(i).getFieldSaveName())) {
                            if (!"".equals(extendFormFieldSetting.get(i).getDefaultValue()) && extendFormFieldSetting.get(i).getDefaultValue() != null) {
                                mLl_accdetails_contentroot.setVisibility(View.VISIBLE);
                                mTv_acc_content.setText(extendFormFieldSetting.get(i).getDefaultValue());
                            } else {
                                mLl_accdetails_contentroot.setVisibility(View.GONE);
                            }
                            break;
                        } else {
                            mLl_accdetails_contentroot.setVisibility(View.GONE);
                        }
                    }
                }
                // The creator name and creation date are set only when non-null; otherwise the
                // layout's text stays. getCreateUser itself is used without a check.
                if (master.getCreateUser().getName() != null) {
                    mTv_acc_create.setText("创建人 : " + master.getCreateUser().getName());
                }
                if (master.getCreateDate() != null) {
                    mTv_acc_createtime.setText("创建时间 : " + master.getCreateDate());
                }
                // The copy-to line shows only when the setting is "1". With that setting and an
                // empty list, the view stays visible with its layout text.
                if ("1".equals(workOrderSetting.getUseWorkOrderCopy())) {
                    if (master.getCopyTo().size() > 0) {
                        StringBuilder copyto = new StringBuilder();
                        if (master.getCopyTo().size() == 1) {
                            copyto.append(master.getCopyTo().get(0).getName());
                            mTv_acc_copyto.setText("抄送 : " + copyto.toString());
                        } else {
                            // Each name is followed by a comma and the last character is then cut
                            // off: ["A","B"] builds "A,B," and shows "A,B".
                            for (int i = 0; i < master.getCopyTo().size(); i++) {
                                copyto.append(master.getCopyTo().get(i).getName()).append(",");
                            }
                            mTv_acc_copyto.setText("抄送 : " + copyto.toString().substring(0, copyto.length() - 1));
                        }
                    }
                } else {
                    mTv_acc_copyto.setVisibility(View.GONE);
                }

                // 13dp converted to pixels for the screen density, used as the top margin of each
                // extra field row.
                int topMargin = CacheUtils.dip2px(WorkOrderSolvedDetailsActivity.this, 13);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each field other than "description" gets its own 13sp TextView, appended to
                // mLl_accdetails_root in list order. The row shows the field name and its default
                // value, or the name followed by " : " alone when the value is null. Rows are
                // added, not replaced, and the request runs only once, from onCreate.
                for (int i = 0; i < extendFormFieldSetting.size(); i++) {
                    if (!"description".equals(extendFormFieldSetting.get(i).getFieldSaveName())) {
                        TextView textView = new TextView(WorkOrderSolvedDetailsActivity.this);
                        // One LayoutParams object is shared by every added row, and each row sets
                        // the same margins on it.
                        layoutParams.setMargins(0, topMargin, 0, 0);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView.setLayoutParams(layoutParams);

                        if (extendFormFieldSetting.get(i).getDefaultValue() != null) {
                            textView.setText(extendFormFieldSetting.get(i).getFieldChName() + " : " + extendFormFieldSetting.get(i).getDefaultValue());
                        } else {
                            textView.setText(extendFormFieldSetting.get(i).getFieldChName() + " : ");
                        }
                        mLl_accdetails_root.addView(textView);
                    }

                }


                if (master.getNickName() != null) {
                    mTv_cusnickname.setText("昵称 : " + master.getNickName());
                }
                if (master.getPhone() != null) {
                    mTv_acc_phone.setText("手机号 : " + master.getPhone());
                }

                // The adapter receives the whole result as well as the history list set next.
                mOperateAdapter = new JobDetailsOperateAdapter(result);
                mOperateAdapter.setList(workOrderHistory);
                mLv_acc_opdetails.setAdapter(mOperateAdapter);
                mRl_operatehis.setOnClickListener(WorkOrderSolvedDetailsActivity.this);
                mLoadingView.hide();
            }

            @Override
            public void onError(int errorCode, String message) {
                mLoadingView.showFailure(errorCode, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_operatehis:
                // The first tap shows the divider and the history list and swaps the sideways
                // arrow for the down arrow; the next tap reverses all of this.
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
            case R.id.rl_hisMessage://查看历史消息
                // details are not loaded yet
                if (mWorkOrderDetails == null) {
                    break;
                }
                // Both ids are cast to String from the master's getters and sent as the "custId"
                // and "converId" extras.
                String custId = (String) mWorkOrderDetails.getMaster().getCustId();
                String converId = (String) mWorkOrderDetails.getMaster().getConverId();
                Intent intent = new Intent(this, HistoryMessageActivity.class);
                intent.putExtra("custId", custId);
                intent.putExtra("converId", converId);
                startActivity(intent);
                break;
        }
    }
}
