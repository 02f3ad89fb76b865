/*
 * Keeps a sticky background service that links the IM singleton AikfIMImp to the rest of the app.
 * onCreate installs a message listener and a connection listener on AikfIMImp, and onDestroy
 * removes both. Every incoming message is posted on the default EventBus. When isBackground
 * reports the process as not in the foreground, a system notification is also built from the
 * user's alert switches in the "setting" preferences; otherwise the device vibrates briefly. The
 * connection listener mostly logs. After a reconnect it posts NeedReload. On a login conflict, or
 * on a reconnect failure that is not network-related, it clears the "info" preferences and
 * GlobalParams.loginResult and then sends the user back to login.
 */
package com.pribevo.app.aikf.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.aikf.AikfErrorCode;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.im.HLImException;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;
import com.pribevo.app.aikf.im.OnReceiveMessageListener;
import com.pribevo.app.aikf.im.messagecontent.AddWaitEvent;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.NewConversationContent;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.im.messagecontent.TransferConversationTag;
import com.pribevo.app.aikf.model.NeedReload;
import com.pribevo.app.aikf.model.NeedRelogin;
import com.pribevo.app.aikf.util.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

public class CoreService extends Service {
    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    private MyConnectionListener mMyConnectionListener;
    private int messageCount;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.i(this, "CoreService onTrimMemory level " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        LogUtil.i(this, "CoreService onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i(this, "CoreService onCreate");
        // Both are declared final so the anonymous listener below can capture them for every
        // message.
        final Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        final SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);

        AikfIMImp.getInstance().setOnReceiveMessageListener(new OnReceiveMessageListener() {
            // The listener owns one builder that is reused for all messages. Auto-cancel, defaults
            // and icons persist between notifications, and each content branch overwrites the
            // title, text and content intent.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            @Override
            public boolean onReceiveMessage(HLMessage hlMessage) {
                // The switches are read for each message, so a changed setting applies at once
                // without restarting the service. A missing key counts as on.
                boolean sound_alert = setting.getBoolean("sound_alert", true);
                boolean vibrate_alert = setting.getBoolean("vibrate_alert", true);
                boolean push_alert = setting.getBoolean("push_alert", true);

                // A notification is built only here. In the foreground the message reaches the UI
                // through EventBus alone.
                if(isBackground()) {
                    if(push_alert) {
                        HLMessageContent content = hlMessage.getContent();
                        builder.setAutoCancel(true);

                        // Maps the two switches to notification defaults: both on gives
                        // DEFAULT_ALL, sound only gives sound plus lights, vibrate only gives
                        // vibrate plus lights, and both off leaves lights only.
                        if(sound_alert && vibrate_alert) {
                            builder.setDefaults(Notification.DEFAULT_ALL);
                        }else if(sound_alert) {
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                        }else if(vibrate_alert) {
                            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        }else {
                            builder.setDefaults(Notification.DEFAULT_LIGHTS);
                        }

                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                        // The content types are tested independently. Each notify call below uses
                        // id 1, so a new notification replaces the previous one instead of
                        // stacking.
                        if(content instanceof TextMessageContent) {
                            builder.setContentTitle(hlMessage.getFromName());
                            builder.setContentText(((TextMessageContent) content).getText());
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("conversation_targetId", hlMessage.getFrom());
                            // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent
                            // is reused with the newest extras, so a tap opens the chat of the
                            // latest sender. FLAG_ONE_SHOT lets it fire once.
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }

                        if(content instanceof ImageMessageContent) {
                            builder.setContentTitle(hlMessage.getFromName());
                            builder.setContentText("[图片消息]");
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("conversation_targetId", hlMessage.getFrom());
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }

                        // Queue events open HomeActivity with position 0 and secondPosition 1. The
                        // end-conversation branch below uses secondPosition 0. HomeActivity
                        // interprets both values.
                        if(content instanceof AddWaitEvent) {
                            builder.setContentTitle(hlMessage.getFromName() + "加入排队");
                            builder.setContentText(((AddWaitEvent) content).getLastWord());
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("secondPosition", 1);
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }

                        if(content instanceof EndConversationTag) {
                            builder.setContentTitle(hlMessage.getFromName());
                            builder.setContentText("退出人工服务");
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("secondPosition", 0);
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }

                        if(content instanceof NewConversationContent) {
                            builder.setContentTitle(hlMessage.getFromName());
                            builder.setContentText("请求人工服务");
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("conversation_targetId", hlMessage.getFrom());
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }

                        // A transferred conversation gets the same text and target as a new
                        // conversation request.
                        if(content instanceof TransferConversationTag) {
                            builder.setContentTitle(hlMessage.getFromName());
                            builder.setContentText("请求人工服务");
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("conversation_targetId", hlMessage.getFrom());
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                            notificationManager.notify(1, builder.build());
                        }
                    }
                    // The message is posted whether or not push_alert allowed a notification.
                    EventBus.getDefault().post(hlMessage);
                }else {
                    EventBus.getDefault().post(hlMessage);
                    // In the foreground the 100 ms vibration happens regardless of the
                    // vibrate_alert setting.
                    vib.vibrate(100);
                }

                return false;
            }
        });

        mMyConnectionListener = new MyConnectionListener();
        AikfIMImp.getInstance().addConnectionListener(mMyConnectionListener);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(this, "CoreService onDestroy");
        AikfIMImp.getInstance().removeConnectionListener(mMyConnectionListener);
        AikfIMImp.getInstance().setOnReceiveMessageListener(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // passed in is not read.
        return START_STICKY;
    }

    /**
     * Finds this app's entry by package name and reports true only for background, service or
     * foreground-service importance. A visible or foreground importance, or no matching entry,
     * returns false, which makes the caller vibrate rather than notify.
     */
    private boolean isBackground() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.processName.equals(getPackageName())) {
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    result = true;
                }
                // Stops at the first process whose name matches the package.
                break;
            }
        }

        return result;
    }

    private class MyConnectionListener implements HLImBase.ConnectionListener {

        @Override
        public void connected(XMPPConnection connection) {
            LogUtil.i(CoreService.this, "已经连接");
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            LogUtil.i(CoreService.this, "认证成功:" + resumed);
        }

        @Override
        public void authenticateOnError(HLImException e) {
            LogUtil.e(CoreService.this, "认证失败");
        }

        @Override
        public void connectionClosed() {
            LogUtil.i(CoreService.this, "连接主动关闭");
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            LogUtil.e(CoreService.this, "连接因为异常关闭", e);

            // Only a stream error with the conflict condition, meaning the account logged in
            // elsewhere, clears the session. Every other error is just logged.
            if((e instanceof XMPPException.StreamErrorException)) {
                XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException)e;
                StreamError error = xmppEx.getStreamError();
                if(StreamError.Condition.conflict == error.getCondition()) {
                    // 别的地方登录了
                    AikfIMImp.getInstance().removeConversations(0);
                    SharedPreferences loginInfo = getSharedPreferences("info", MODE_PRIVATE);
                    loginInfo.edit().clear().apply();
                    GlobalParams.loginResult = null;
                    EventBus.getDefault().post(new NeedRelogin());
                }
            }
        }

        @Override
        public void reconnectionSuccessful() {
            LogUtil.i(CoreService.this, "重连成功");
            // Subscribers receive NeedReload so they can refetch state missed while the connection
            // was down.
            EventBus.getDefault().post(new NeedReload());
        }

        @Override
        public void reconnectingIn(int seconds) {
            LogUtil.i(CoreService.this, "重连倒计时:" + seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            LogUtil.e(CoreService.this, "重连失败", e);
            SharedPreferences loginInfo = getSharedPreferences("info", MODE_PRIVATE);

            // Requires e to be an HLImException, since its error code decides whether the login is
            // kept.
            HLImException imException = (HLImException) e;
            String message = imException.getMessage();
            int errorCode = imException.getErrorCode();

            // Request errors, timeouts and no-network are treated as transient and keep the login.
            // Any other code wipes the stored login info and forces a new login.
            if (errorCode != AikfErrorCode.request_error && errorCode != AikfErrorCode.request_timeout
                    && errorCode != AikfErrorCode.network_not_connected) {
                loginInfo.edit().clear().apply();
                GlobalParams.loginResult = null;
                final String tip = "帐号登录状态失效,errCode=" + errorCode + "," + message;
                // A Toast needs a Looper thread, so it is posted to the main looper instead of
                // being shown from the listener's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    }
                });

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
                // context. CLEAR_TASK removes the existing activities so back does not return to
                // logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
    }
}
