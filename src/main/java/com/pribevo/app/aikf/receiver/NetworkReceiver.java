/*
 * Watches connectivity broadcasts and turns them into one EventBus event for each switch from
 * offline to online. Each broadcast reads the mobile and Wi-Fi states and ignores the event while
 * either is still connecting. The active NetworkInfo is posted only when a network is connected
 * and the previous broadcast was not. The static mIsConnected flag carries that last state between
 * broadcasts.
 */
package com.pribevo.app.aikf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribevo.app.aikf.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares it. It starts false, so the first connected
     * broadcast posts an event.
     */
    public static boolean mIsConnected = false;

    public NetworkReceiver() {

    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The mobile entry is null-checked below because a device may not report one.
        NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo= manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();//获取可用网络，NetworkInfo 内部维护可用网络状态

        LogUtil.i(NetworkReceiver.this, "网络状态发生改变,mobile:" + (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) + ",wifi:" + wifiNetworkInfo.isConnected());

        // A network change fires several broadcasts, so the connecting ones are skipped and only
        // the settled state is acted on.
        if ((mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTING) || wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
            //加判断，因网络变化会执行多次，取最后一次
            return;
        }

        if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) || wifiNetworkInfo.isConnected()) {
            // Posting only on the false-to-true edge stops repeated connected broadcasts from
            // producing duplicate events.
            if(!mIsConnected) {
                EventBus.getDefault().post(networkInfo);
            }

            mIsConnected = true;
        } else {
            mIsConnected = false;
        }
    }
}
