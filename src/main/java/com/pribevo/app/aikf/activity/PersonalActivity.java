/*
 * Edits the logged-in agent's profile and handles logout. Nickname, gender, email and company are
 * read from CacheUtils into the form. Gender is picked from a panel added directly to the
 * WindowManager. Saving sends the nickname and a gender code through AikfRequest.savePersonalInfo,
 * and all four fields are written back to the cache only after the server accepts them. Logout
 * clears the stored login info, sends an end-conversation message to each open conversation,
 * resets the saved status to online, disconnects IM, stops the session lease and restarts at
 * LoginActivity with a cleared task.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.SessionLease;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.im.HLImException;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.other_back)
    private ImageButton mOther_back;
    @ViewInject(R.id.tv_personal_save)
    private TextView mTv_personal_save;
    @ViewInject(R.id.quit_login)
    private Button mQuit_login;
    @ViewInject(R.id.ll_root_personal)
    private LinearLayout mRootLayout;
    @ViewInject(R.id.personal_nickname)
    private EditText mPersonal_nickname;
    @ViewInject(R.id.personal_gender)
    private TextView mPersonal_gender;
    @ViewInject(R.id.rl_gender_root)
    private RelativeLayout mRl_gender_root;

    /**
     * Window parameters for the gender panel, built once in initPopupWindow and reused each time
     * the panel is added.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private PopupWindow mPopupWindow;
    @ViewInject(R.id.personal_mail)
    private TextView mPersonal_mail;
    @ViewInject(R.id.personal_company)
    private TextView mPersonal_company;
    private TipAlertDialog mTipAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form starts from values cached by an earlier save, not from the server, so a field
        // never saved shows whatever CacheUtils returns for a missing key.
        String nickname = CacheUtils.getString(this, "nickname");
        String sex = CacheUtils.getString(this, "sex");
        String email = CacheUtils.getString(this, "email");
        String company = CacheUtils.getString(this, "company");

        mPersonal_nickname.setText(nickname);
        mPersonal_gender.setText(sex);
        mPersonal_mail.setText(email);
        mPersonal_company.setText(company);

        mTipAlertDialog = new TipAlertDialog(this);

        mTv_personal_save.setOnClickListener(this);
        mQuit_login.setOnClickListener(this);
        mOther_back.setOnClickListener(this);

        mRl_gender_root.setOnClickListener(this);
        // This runs in onCreate, so mGenderPanel and mLayoutParams exist before the gender row can
        // be clicked and added in onClick.
        initPopupWindow();

    }
    /**
     * The panel is inflated with no parent because it is attached straight to the WindowManager,
     * not to this activity's layout. Each button in it removes it again with removeViewImmediate.
     */
    @SuppressLint("InflateParams")
    private View mGenderPanel;
    private WindowManager mWindowManager;

    private void initPopupWindow(){
        mGenderPanel = getLayoutInflater().inflate(R.layout.popupwindow_personal_gender, null);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // 宽度、高度
        mLayoutParams.width =  WindowManager.LayoutParams.MATCH_PARENT;  // 宽度
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // 设置窗口背景色透明度  0.0-1.0 完全透明 --> 完全变暗
        mLayoutParams.dimAmount = 0.2f;
        // 背景变暗, 且不与输入法交互
        mLayoutParams.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 半透明像素格式
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // 窗口位置
        mLayoutParams.gravity = Gravity.BOTTOM;
        // 设置窗口动画
        mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;

        // Choosing male or female writes the label into the gender field, while cancel and the
        // empty space around the choices only close the panel. The save step later turns that
        // label into a code.
        TextView pw_male = (TextView) mGenderPanel.findViewById(R.id.pw_male);
        TextView pw_female = (TextView) mGenderPanel.findViewById(R.id.pw_female);
        TextView pw_cancel = (TextView) mGenderPanel.findViewById(R.id.pw_cancel);
        View space = mGenderPanel.findViewById(R.id.personal_gender_popup_space);
        pw_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonal_gender.setText("男");
                mWindowManager.removeViewImmediate(mGenderPanel);
            }
        });

        pw_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonal_gender.setText("女");
                mWindowManager.removeViewImmediate(mGenderPanel);
            }
        });
        pw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mGenderPanel);
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowManager.removeViewImmediate(mGenderPanel);
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.other_back:
                finish();
                break;

            case R.id.tv_personal_save:
                // Only the nickname is validated, and an empty one stops the save before any
                // request is made.
                final String nickname = mPersonal_nickname.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    mTipAlertDialog.showFailureTip("昵称不能为空", 2000);
                    return;
                }
                String genderText = mPersonal_gender.getText().toString();
                // Only the exact label 男 maps to 0. The label 女, an empty field or any other
                // cached text maps to 1; for example, a profile whose cached sex is empty is saved
                // as 1.
                String sexCode = "男".equals(genderText) ? "0" : "1";
                mTipAlertDialog.showProgress("正在保存, 请稍候...");
                AikfRequest.savePersonalInfo(sexCode, nickname, new AikfRequest.MainRequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        mTipAlertDialog.showSuccessTip("个人资料修改成功", 2000);
                        // The fields are read again when the reply arrives, so edits made while
                        // the request was pending are what gets cached. Email and company have no
                        // editor here and are written back as shown.
                        String nickname = mPersonal_nickname.getText().toString();
                        String sex = mPersonal_gender.getText().toString();
                        String email = mPersonal_mail.getText().toString();
                        String company = mPersonal_company.getText().toString();
                        CacheUtils.setString(PersonalActivity.this, "nickname", nickname);
                        CacheUtils.setString(PersonalActivity.this, "sex", sex);
                        CacheUtils.setString(PersonalActivity.this, "email", email);
                        CacheUtils.setString(PersonalActivity.this, "company", company);
                        // Result code 200 marks the profile as changed for the caller. The screen
                        // itself stays open.
                        setResult(200);

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        mTipAlertDialog.showFailureTip(errorCode, message, 2000);
                    }
                });
                
                break;
                //退出登录
            case R.id.quit_login:
                SharedPreferences loginInfo = getSharedPreferences("info",
                        MODE_PRIVATE);
                loginInfo.edit().clear().apply();
                // Conversations are ended before loginResult is set to null, because
                // finishConversation reads the agent nickname from it. They are also ended before
                // disConnect, so the end messages go out while still connected.
                List<HLConversation> conversations  = AikfIMImp.getInstance().getConversations(0);

                Iterator<HLConversation> it=conversations.iterator();

                while(it.hasNext()){
                    final HLConversation conversation =it.next();
                    finishConversation(conversation);
                }
                SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
                // The stored userStatus is reset to online rather than left at the status chosen
                // before logout.
                setting.edit().putString("userStatus", HLImBase.Status.online.name()).apply();
                //断开连接
                AikfIMImp.getInstance().disConnect();
                GlobalParams.loginResult = null;
                SessionLease.getInstance().stop();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this activity and everything under it,
                // so Back cannot return to a screen of the logged-out session.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


                break;

            case R.id.rl_gender_root:
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mPersonal_nickname.getWindowToken(), 0);
                // The soft keyboard opened for the nickname field is hidden first. The panel then
                // appears at the bottom over the dimmed background set up in initPopupWindow.
                mWindowManager.addView(mGenderPanel,mLayoutParams);

                break;
        }


    }
    /**
     * Ends one conversation from the agent side by sending an EndConversationTag whose subject
     * joins the visitor openid and the agent nickname with a bar. For example, openid o1 and
     * nickname n1 give o1|n1, addressed to the conversation's targetId.
     */
    private void finishConversation(final HLConversation conversation) {
        HLMessage hlMessage = new HLMessage();
        EndConversationTag endConversationTag = new EndConversationTag();
        endConversationTag.setSubject(conversation.getString("openid") + "|" + GlobalParams.loginResult.getNickName());
        hlMessage.setContent(endConversationTag);
        hlMessage.setDirection(HLMessage.Direction.SEND);
        hlMessage.setTo(conversation.getTargetId());
        hlMessage.setSentTime(System.currentTimeMillis() + "");
        try {
            AikfIMImp.getInstance().sendMessage(hlMessage);
            // Conversations flagged cannotRemove are kept and only marked needRemove, while others
            // are removed outright. Either way, the end message is then added to the conversation
            // object.
            if (conversation.getBoolean("cannotRemove")) {
                //不可移除的会话只能标记结束
                conversation.putBoolean("needRemove", true);
                AikfIMImp.getInstance().updateConversation(conversation);
            } else {
                AikfIMImp.getInstance().removeConversation(conversation);
            }
            conversation.addMessage(hlMessage);
        } catch (HLImException e) {
            e.printStackTrace();
        }
    }

}
