/*
 * Keeps the server session alive by requesting personal data on a repeating alarm and discarding
 * the results. The one shared instance must have init called with a Context before start or stop.
 * start registers the receiver and schedules the alarm, and stop undoes both.
 */
package com.pribevo.app.aikf.aikf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.util.LogUtil;

/**
 * Description: 为进行session续租，启动定时器，进行每5分钟个人资料请求，已达到session续租
 */
public class SessionLease {
    private static SessionLease mSessionLease;
    private AlarmManager mAlarmManager;
    private Context mContext;
    private SessionLeaseReceiver mSessionLeaseReceiver;
    private PendingIntent mPendingIntent;

    public static SessionLease getInstance() {
        if (null == mSessionLease) {
            mSessionLease = new SessionLease();
        }
        return mSessionLease;
    }

    public void init(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("session_alarm"), PendingIntent.FLAG_CANCEL_CURRENT);
        mSessionLeaseReceiver = new SessionLeaseReceiver();
    }

    public void start() {
        try {
            // The receiver is registered before the alarm is set because the first alarm is due at
            // the current time. The repeat is inexact, roughly every 300000 ms (5 minutes).
            mContext.registerReceiver(mSessionLeaseReceiver, new IntentFilter("session_alarm"));
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, mPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            // If unregistering throws, for example when start never registered the receiver,
            // control jumps to the catch and the alarm is not cancelled either.
            mContext.unregisterReceiver(mSessionLeaseReceiver);
            mAlarmManager.cancel(mPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SessionLeaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(this, "------------session续租");
            // Both callbacks are empty because sending the request is what renews the session; its
            // outcome is not needed.
            AikfRequest.personalData(new AikfRequest.MainRequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }
}
