/*
 * At startup, initialises xUtils first, then the IM and session-lease singletons with the
 * application context. The uncaught-exception handler logs the error and terminates the process.
 */
package com.pribevo.app.aikf;

import android.app.Application;

import com.pribevo.app.aikf.aikf.SessionLease;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.util.LogUtil;

import org.xutils.x;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        AikfIMImp.getInstance().init(this);
        SessionLease.getInstance().init(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs with an empty tag before the process exits.
        LogUtil.e("", e);
        System.exit(0);
    }

}
