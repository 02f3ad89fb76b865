/*
 * Keeps the splash screen up for at least one second and until a destination screen has been
 * chosen, then starts that screen and closes itself. A background thread polls the volatile mDelay
 * flag. Every path that clears mDelay first assigns mWhere, so once the thread sees false, the
 * destination is visible to it. The choice runs in order: initApp starts CoreService and loads IM
 * data. where then picks the guide, the login screen, or an automatic login with stored
 * credentials. login finally routes to HomeActivity or back to LoginActivity depending on the
 * failure type.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfErrorCode;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.model.LoginResult;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.service.CoreService;
import com.pribevo.app.aikf.util.CompactUtil;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * Cleared only after mWhere is set; the volatile write also publishes the earlier mWhere write
     * to the polling thread.
     */
    private volatile boolean mDelay = true;
    /**
     * The polling thread navigates only when this is non-null once mDelay turns false.
     */
    private Class mWhere;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = findViewById(R.id.splash_image);
        CompactUtil.setTranslucentStatus(getWindow());
        new Thread() {
            @Override
            public void run() {
                try {
                    // Fixed minimum display time, even if the destination is decided sooner.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checks the flag every 200 ms; the thread keeps waiting for as long as no
                // callback clears it.
                while (mDelay) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (mWhere != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), mWhere);
                            startActivity(intent);
                            finish();
                        }
                    });
            }
        }.start();

        // initApp runs on the main thread 100 ms after being posted through the root view, while
        // the worker thread is still in its first sleep.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                initApp();
            }
        }, 100);
    }

    /**
     * Both outcomes of loadData lead to where(), so a failed data load still moves on to a
     * destination.
     */
    private void initApp() {
        Intent service = new Intent(this, CoreService.class);
        startService(service);

        AikfIMImp.getInstance().loadData(new HLCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                where();
            }

            @Override
            public void onError(int errCode, String message) {
                where();
            }
        });
    }

    private void where() {
        // The guide flag defaults to true, so the first launch goes to GuideActivity.
        boolean guide = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("guide", true);

        if (guide) {
            mWhere = GuideActivity.class;
            mDelay = false;
        } else {
            SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
            // Credentials are stored encrypted under "n" and "p"; both must be present to attempt
            // automatic login, otherwise the login screen is chosen.
            String username = info.getString("n", null);
            String password = info.getString("p", null);

            if (username != null && password != null) {
                username = AesUtil.aesDecrypt(username);
                password = AesUtil.aesDecrypt(password);

                // forceLogin is true for automatic login from stored credentials.
                login(username, password, true);
            } else {
                mWhere = LoginActivity.class;
                mDelay = false;
            }
        }
    }

    /**
     * On a successful request, the result and credentials are placed in GlobalParams and the IM
     * connection is opened. Either outcome of that connection leads to HomeActivity; an IM error
     * only adds a toast.
     */
    private void login(final String username, final String password, final boolean forceLogin) {
        AikfIMImp.getInstance().enableAutoReconnect();
        AikfRequest.login(username, password, forceLogin, new AikfRequest.RequestCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                GlobalParams.loginResult = result;
                GlobalParams.username = username;
                GlobalParams.password = password;
                AikfIMImp.getInstance().connect(username, "123456", new HLCallback<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        mWhere = HomeActivity.class;
                        mDelay = false;
                    }

                    @Override
                    public void onError(final int errCode, final String message) {
                        mWhere = HomeActivity.class;
                        mDelay = false;
                        // This callback runs on the connect thread, which has no Looper, so the
                        // Toast is shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A negative code shows only the message; a non-negative one adds
                                // it, e.g. errCode 5 and "x" gives "..., err=5, x".
                                if (errCode < 0) {
                                    Toast.makeText(getApplicationContext(), "人工客服登录失败, " + message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "人工客服登录失败, err=" + errCode + ", " + message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // Request errors, timeouts and lack of network keep the stored credentials and
                // still go to HomeActivity. Any other error is treated as an invalid login: the
                // "info" file and loginResult are cleared, and the login screen is shown.
                if (errorCode == AikfErrorCode.request_error || errorCode == AikfErrorCode.request_timeout || errorCode == AikfErrorCode.network_not_connected) {
                    if (errorCode < 0) {
                        Toast.makeText(getApplicationContext(), "登录失败, " + message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "登录失败, err=" + errorCode + ", " + message, Toast.LENGTH_SHORT).show();
                    }
                    mWhere = HomeActivity.class;
                    mDelay = false;
                } else {
                    SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
                    // Once "n" and "p" are removed, the next launch's where() takes the
                    // LoginActivity branch.
                    info.edit().clear().apply();
                    GlobalParams.loginResult = null;
                    if (errorCode < 0) {
                        Toast.makeText(getApplicationContext(), "登录状态失效, " + message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "登录状态失效, err=" + errorCode + "," + message, Toast.LENGTH_SHORT).show();
                    }
                    mWhere = LoginActivity.class;
                    mDelay = false;
                }
            }
        });
    }
}
