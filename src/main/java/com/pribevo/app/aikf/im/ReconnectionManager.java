/*
 * Runs a reconnect countdown when the IM connection drops, retrying on a single background thread.
 * startReconnect marks the state running and queues a ReconnectRunnable, which ticks once a second
 * and notifies listeners through reconnectingIn. At zero it calls reconnect, which decrypts the
 * saved credentials, logs in over HTTP and then reconnects IM, queuing a new countdown on failure.
 * The volatile status and remaining-seconds fields are shared by the executor thread, the
 * connectivity receiver and the connection callbacks, which pause, restart or stop the countdown.
 */
package com.pribevo.app.aikf.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.aikf.model.LoginResult;
import com.pribevo.app.aikf.util.LogUtil;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * 断线重连管理
 */
public class ReconnectionManager {

    private static ReconnectionManager mReconnectionManager;
    private ExecutorService mExecutorService;
    private Context mContext;

    /**
     * Length of a full countdown in seconds, since the loop sleeps one second per decrement.
     */
    private static final int INTERVAL = 20;
    //设置默认值
    private volatile Status mStatus = Status.stop;

    /**
     * Survives between runs, so a countdown paused at 12 resumes from 12 unless checkConnect or
     * the network receiver first cuts it to 2.
     */
    private volatile int mCurrInterval = INTERVAL;

    public enum Status {
        running, pause, stop
    }

    /**
     * Registers for connectivity broadcasts on the given context and hooks the IM connection
     * events; only connectionClosedOnError acts, the other callbacks do nothing.
     */
    private ReconnectionManager(Context context) {
        mContext = context;
        mExecutorService = Executors.newSingleThreadExecutor();
        NetworkReceiver networkReceiver = new NetworkReceiver();
        mContext.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        AikfIMImp.getInstance().addConnectionListener(new HLImBase.ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {

            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {

            }

            @Override
            public void authenticateOnError(HLImException exception) {

            }

            @Override
            public void connectionClosed() {

            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // 被挤下线时不重连
                if (e instanceof XMPPException.StreamErrorException) {
                    XMPPException.StreamErrorException streamErrorException = (XMPPException.StreamErrorException) e;
                    StreamError streamError = streamErrorException.getStreamError();
                    if (StreamError.Condition.conflict == streamError.getCondition()) {
                        return;
                    }
                }

                // Any other error, including other stream errors, starts a countdown from the
                // current mCurrInterval.
                startReconnect();
            }

            @Override
            public void reconnectionSuccessful() {

            }

            @Override
            public void reconnectingIn(int seconds) {

            }

            @Override
            public void reconnectionFailed(Exception exception) {

            }
        });
    }

    /**
     * Only the context from the first call is kept; later calls ignore their argument. Creation is
     * not synchronized.
     */
    public static ReconnectionManager getInstance(Context context) {

        if (mReconnectionManager == null) {
            mReconnectionManager = new ReconnectionManager(context);
        }

        return mReconnectionManager;
    }

    public void checkConnect() {
        if (!AikfIMImp.getInstance().isConnected()) {
            // Cuts the wait to 2 seconds so a check that finds the link down retries almost at
            // once.
            mCurrInterval = 2;
            startReconnect();
        }
    }

    /**
     * Each call queues another runnable; the single-thread executor runs them one after another,
     * never in parallel.
     */
    public void startReconnect() {
        mStatus = Status.running;
        mExecutorService.submit(new ReconnectRunnable());
    }

    private void reconnect() {
        // Set before anything else so the countdown loop that called this exits when it returns;
        // further attempts come only from startReconnect in the failure callbacks.
        mStatus = Status.stop;

        if (AikfIMImp.getInstance().isConnected()) {
            LogUtil.i(this, "已经连接");
        } else {
            // Fetched once and shared by both callbacks below, which may run after this method has
            // returned.
            final HashSet<HLImBase.ConnectionListener> connectionListeners = AikfIMImp.getInstance().getConnectionListeners();
            SharedPreferences infoSP = mContext.getSharedPreferences("info", Context.MODE_PRIVATE);
            String encryptedUsername = infoSP.getString("n", null);
            String encryptedPassword = infoSP.getString("p", null);

            // When either saved value is missing, nothing is attempted and no retry is queued,
            // because the status is already stop.
            if (!(encryptedUsername == null || encryptedPassword == null)) {
                final String username = AesUtil.aesDecrypt(encryptedUsername);
                final String password = AesUtil.aesDecrypt(encryptedPassword);

                LogUtil.i(this, "重连");
                AikfRequest.login(username, password, true, new AikfRequest.MainRequestCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Login results and plain credentials are stored globally before the IM
                        // connect, so other code sees them even if that connect fails.
                        GlobalParams.loginResult = loginResult;
                        GlobalParams.username = username;
                        GlobalParams.password = password;
                        AikfIMImp.getInstance().connect(username, "123456", new HLCallback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                mStatus = Status.stop;

                                for (HLImBase.ConnectionListener connectionListener : connectionListeners) {
                                    connectionListener.reconnectionSuccessful();
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                for (HLImBase.ConnectionListener connectionListener : connectionListeners) {
                                    connectionListener.reconnectionFailed(new HLImException(errCode, msg));
                                }

                                // Listeners hear of the failure first; the new countdown then
                                // starts from INTERVAL, which was reset before reconnect ran.
                                startReconnect();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LogUtil.e("errorCode=" + errorCode + ", message=" + message);
                        for (HLImBase.ConnectionListener connectionListener : connectionListeners) {
                            connectionListener.reconnectionFailed(new HLImException(errorCode, message));
                        }

                        startReconnect();
                    }
                });
            }
        }
    }

    /**
     * A missing active network counts as disconnected, as does one that reports itself
     * unavailable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    private class ReconnectRunnable implements Runnable {

        @Override
        public void run() {
            // Without a network the loop never starts, and the countdown waits in pause until the
            // receiver sees a connection.
            if (!isNetworkConnected()) {
                mStatus = Status.pause;
            }

            if (AikfIMImp.getInstance().isConnected()) {
                mStatus = Status.stop;
            }

            // 每秒倒计时一次，倒计时结束后发起重连
            while (mStatus == Status.running) {
                if (AikfIMImp.getInstance().isConnected()) {
                    mStatus = Status.stop;
                    break;
                }

                HashSet<HLImBase.ConnectionListener> connectionListeners = AikfIMImp.getInstance().getConnectionListeners();
                // Starting from 2, listeners see 2, then 1 a second later, then 0 a second after
                // that; at 0 the count goes back to 20 and the attempt starts.
                if (mCurrInterval == 0) {
                    for (HLImBase.ConnectionListener connectionListener : connectionListeners) {
                        connectionListener.reconnectingIn(mCurrInterval);
                    }
                    mCurrInterval = INTERVAL;
                    reconnect();
                } else {
                    for (HLImBase.ConnectionListener connectionListener : connectionListeners) {
                        connectionListener.reconnectingIn(mCurrInterval);
                    }
                    // On interrupt the count is not decremented, so the same second is reported
                    // again on the next pass.
                    try {
                        Thread.sleep(1000);
                        mCurrInterval--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            LogUtil.i(this, "网络状态发生改变,mobile:" + (mobileNetInfo != null && mobileNetInfo.isConnected()) + ",wifi:" + wifiNetInfo.isConnected());

            // Broadcasts for a network still connecting are ignored; the later broadcast with the
            // settled state decides.
            if ((mobileNetInfo != null && mobileNetInfo.getState() == NetworkInfo.State.CONNECTING) || wifiNetInfo.getState() == NetworkInfo.State.CONNECTING) {
                return;
            }

            // With neither mobile nor wifi connected, only a running countdown is paused, so a
            // stopped manager stays stopped.
            if (!wifiNetInfo.isConnected() && (mobileNetInfo == null || !mobileNetInfo.isConnected())) {
                if (mStatus == Status.running) {
                    mStatus = Status.pause;
                }
            } else {
                // When the network comes back after a pause or during a countdown, a fresh run
                // starts 2 seconds out. When the status is stop, no reconnect is pending and
                // nothing happens.
                if (mStatus != Status.stop) {
                    mCurrInterval = 2;
                    startReconnect();
                }
            }
        }
    }
}
