/*
 * Base for the app's screens: onCreate opens the "connectTime" preferences, injects annotated
 * views and registers with EventBus, and onDestroy unregisters. A NeedRelogin event shows a dialog
 * leading to LoginActivity. Per-tag throttling stores each tag's last connect time in
 * milliseconds; canConnect compares against it, and the record and clear methods write it.
 */
package com.pribevo.app.aikf.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pribevo.app.aikf.model.NeedRelogin;
import com.pribevo.app.aikf.view.TipAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {

    protected SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences("connectTime", Context.MODE_APPEND);
        x.view().inject(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(NeedRelogin needRelogin) {
        TipAlertDialog tipAlertDialog = new TipAlertDialog(this);
        tipAlertDialog.showQuestion("您的帐号在它处登录, 继续操作需要重新登录", "确定", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Together these flags empty the current task, so the login screen starts
                        // as its only activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }

    protected boolean canConnect(String tag) {
        // The default interval is five minutes, 300000 ms.
        return canConnect(tag, 5 * 60 * 1000);
    }

    /**
     * True only if more than the interval has passed since the stored time, so a missing or
     * cleared tag (0) passes; e.g. last 1000, now 301001, interval 300000 gives 300001 > 300000.
     * Returns false before onCreate sets the preferences.
     */
    protected boolean canConnect(String tag, long shouldConnectInterval) {
        if (mSharedPreferences != null) {
            long last = mSharedPreferences.getLong(tag, 0);
            if (System.currentTimeMillis() - last > shouldConnectInterval) {
                return true;
            }
        }
        return false;
    }

    protected void recordConnectTime(String tag) {
        mSharedPreferences.edit()
                .putLong(tag, System.currentTimeMillis())
                .apply();
    }

    protected void clearConnectTime(String tag) {
        mSharedPreferences.edit()
                .putLong(tag, 0)
                .apply();
    }

    /**
     * Removes every key in this preferences file, so all tags pass again.
     */
    protected void clearAllConnectTime() {
        mSharedPreferences.edit()
                .clear()
                .apply();
    }
}
