/*
 * Collects feedback text, either typed or appended from speech recognition, plus a contact string,
 * and submits both through AikfRequest.feedback. Nothing is sent unless the contact passes the
 * phone pattern or the QQ pattern; otherwise a failure tip is shown for 2000 ms. TipAlertDialog
 * shows the progress, success and failure states of each submission. HLAsrPanel is created once in
 * onCreate and reused for every speech session.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.view.TipAlertDialog;
import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.ui.HLAsrPanel;

import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈界面
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.other_back)
    private ImageButton mOther_back; //返回
    @ViewInject(R.id.et_feedback)
    private EditText mEt_feedback; //反馈内容
    @ViewInject(R.id.et_feedback_phone)
    private EditText mEt_feedback_phone; //联系方式
    @ViewInject(R.id.btn_feedback_commit)
    private Button mBtn_feedback_commit; //提交反馈
    @ViewInject(R.id.ll_feedback_speak)
    private LinearLayout mLl_feedback_speak; //语音识别
    @ViewInject(R.id.ll_feedback)
    private TipAlertDialog mTipAlertDialog; // 提示对话框

    private HLAsrPanel mHlAsrPanel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化对话框
        mTipAlertDialog = new TipAlertDialog(this);
        mHlAsrPanel = new HLAsrPanel(this);
        //返回
        mOther_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //事件监听
        mBtn_feedback_commit.setOnClickListener(this);
        mLl_feedback_speak.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback_speak://语音输入内容
                mHlAsrPanel.showPanel(new AsrListenerAdapter() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResult(String text) {
                        // Recognized text is appended to what is already in the box rather than
                        // replacing it, e.g. "ab" plus a result of "cd" gives "abcd". The caret is
                        // then moved to the end so further typing continues after the dictated
                        // text.
                        mEt_feedback.setText(mEt_feedback.getText() + text);
                        mEt_feedback.setSelection(mEt_feedback.getText().length());
                    }
                });
                break;
            case R.id.btn_feedback_commit://提交反馈
                String feedback = mEt_feedback.getText().toString();//获取反馈内容
                String feedbackPhone = mEt_feedback_phone.getText().toString();//获取联系方式
                // Submission goes ahead if either check passes. An empty contact string matches
                // neither pattern, so it is rejected. The feedback text itself is not checked and
                // may be empty.
                if (!isPhoneNum(feedbackPhone) && !isQQ(feedbackPhone)) {//验证手机号或者qq都不对
                    mTipAlertDialog.showFailureTip("手机或QQ号格式不正确", 2000);
                } else {
                    mTipAlertDialog.showProgress("正在提交, 请稍候...");
                    // The callbacks only change the dialog's state: the input fields keep their
                    // content and the screen stays open after success.
                    AikfRequest.feedback(feedback, feedbackPhone, new AikfRequest.MainRequestCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            mTipAlertDialog.showSuccessTip("反馈提交成功", 2000);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            mTipAlertDialog.showFailureTip(errorCode,errorMessage,2000);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 验证手机号
     */
    private boolean isPhoneNum(String phone) {
        // matches() needs the whole string to fit: 11 digits starting with 13x, 15x (any digit but
        // 4), 180 or 185–189. For example, "13812345678" passes, while "15412345678" and
        // "+8613812345678" fail.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        return pattern.matcher(phone).matches();
    }

    /**
     * 验证QQ
     */
    private boolean isQQ(String qq) {
        // Whole-string match of 5 to 15 digits with no leading zero: "10001" passes, while "01234"
        // and "1234" fail.
        Pattern pattern = Pattern.compile("[1-9][0-9]{4,14}");
        return pattern.matcher(qq).matches();
    }
}
