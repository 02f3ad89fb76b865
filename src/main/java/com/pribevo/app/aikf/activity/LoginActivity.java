/*
 * Logs the user in in two steps: AikfRequest.login first checks the typed username and password,
 * then login2xmpp connects the IM client and opens HomeActivity. Input is first checked locally
 * for minimum lengths, and every text change re-enables the login button only while both fields
 * are non-empty. A successful first step fills GlobalParams and saves the encrypted credentials in
 * the "info" preferences. A failed one clears those preferences and GlobalParams.loginResult.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.model.LoginResult;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLImException;
import com.pribevo.app.aikf.view.TipAlertDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.login_username)
    private EditText mUsername;
    @ViewInject(R.id.login_password)
    private EditText mPassword;
    @ViewInject(R.id.login_login)
    private Button mLogin;

    private TipAlertDialog mTipAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field gets its own watcher, and each watcher reads both fields, so editing either
        // one updates the button.
        mUsername.addTextChangedListener(new MyTextWatcher());
        mPassword.addTextChangedListener(new MyTextWatcher());
        mLogin.setOnClickListener(this);
        mTipAlertDialog = new TipAlertDialog(this);
    }

    private void login() {
        // verify returns the first failing message or null; only null goes on to the network.
        String verifyMessage = verify();
        if (verifyMessage == null) {
            mTipAlertDialog.showProgress("正在登录");
            final String username = mUsername.getText().toString();
            final String password = mPassword.getText().toString();
            final SharedPreferences loginInfo = getSharedPreferences("info", MODE_PRIVATE);
            AikfRequest.login(username, password, true, new AikfRequest.RequestCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // GlobalParams must be filled before login2xmpp, which reads the username and
                    // loginResult from there.
                    GlobalParams.loginResult = result;
                    GlobalParams.username = username;
                    GlobalParams.password = password;

                    // The credentials are stored only in their AesUtil.aesEncrypt form, under the
                    // keys "n" and "p".
                    String saveUsername = AesUtil.aesEncrypt(username);
                    String savePassword = AesUtil.aesEncrypt(password);

                    loginInfo.edit().putString("n", saveUsername).putString("p", savePassword)
                            .apply();

                    login2xmpp();
                }

                @Override
                public void onError(int code, String errorMessage) {
                    // clear() removes every entry in "info", not only "n" and "p".
                    loginInfo.edit().clear().apply();
                    GlobalParams.loginResult = null;
                    mTipAlertDialog.showFailureTip(code, errorMessage, 2000);
                }
            });
        } else {
            mTipAlertDialog.showFailureTip(verifyMessage, 2000);
        }
    }

    private void login2xmpp() {
        // Runs only after the HTTP login has succeeded, because it reads GlobalParams.username and
        // GlobalParams.loginResult set there.
        AikfIMImp.getInstance().connect(GlobalParams.username, "123456", new HLCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A failure to add the machine id is only printed; the login still continues
                    // to HomeActivity.
                    AikfIMImp.getInstance().addFriend(GlobalParams.loginResult.getMachineId());
                } catch (HLImException e) {
                    e.printStackTrace();
                }
                // The progress dialog opened in login() stays up through both network steps; it is
                // dismissed here or replaced by a failure tip.
                mTipAlertDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                // finish() removes the login screen from the back stack, so pressing back in
                // HomeActivity does not return here.
                finish();
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                mTipAlertDialog.showFailureTip(errCode, errorMessage, 2000);
            }
        });
    }

    private String verify() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        // The checks run in order and the username is checked first: "ab" fails on the username
        // with any password, and "abc" with "1234" fails on the password.
        if (username.length() < 3) {
            return "用户名不能小于3位";
        } else if (password.length() < 5) {
            return "密码不能小于5位";
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login:
                login();
                break;
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = mPassword.getText().toString();
            String username = mUsername.getText().toString();
            // Whitespace-only input counts as non-empty here; the length rules in verify still
            // apply on click.
            boolean anyEmpty = "".equals(username) || "".equals(password);
            mLogin.setEnabled(!anyEmpty);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
