/*
 * Runs CoreService under Robolectric and checks the notifications it shows while the process is
 * reported as background: a visitor queueing, messages, a handover, the end of a conversation, and
 * the alert defaults chosen by the "setting" preferences, including none at all when push is off.
 * Shown listens on EventBus and, whenever an HLMessage is posted, records notification 1 by its
 * text, so each test waits for one text at a time. startService creates the service, registers
 * Shown and loads the stored conversations; stopService ends both visitors and tears down in the
 * reverse order. The last test checks which connectivity broadcasts NetworkReceiver posts.
 */
package com.pribevo.app.aikf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.service.CoreService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** CoreService's notifications while the app is in the background, and NetworkReceiver. */
public class NotificationTest extends AppTest {

    private ServiceController<CoreService> mService;
    private Application mApp;
    /**
     * JUnit makes a new instance per test, so each test has its own visitor; the second visitor is
     * mOpenid + "b".
     */
    private final String mOpenid = "j15b_" + System.currentTimeMillis();
    private final Shown mShown = new Shown();

    /**
     * Every notification shown, by its text: caught when CoreService posts the message right after showing
     * it, so one that follows (a queue offer of another visitor) cannot hide it.
     */
    public class Shown {
        /**
         * Concurrent collections, since waitFor conditions read them while events are being added.
         */
        final Map<String, Notification> byText = new ConcurrentHashMap<>();
        final List<HLMessage> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(HLMessage message) {
            posted.add(message);
            // Only notification 1 is read, and a later one replaces it, so the capture happens at
            // each post.
            Notification n = shown();
            if (n != null) byText.put(text(n), n);
        }
    }

    @Before
    public void startService() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(CoreService.class).create();
        // Shown is registered before any message can arrive.
        EventBus.getDefault().register(mShown);
        // As the app's start does: conversations come from this run's store, not from earlier tests.
        final boolean[] loaded = new boolean[1];
        AikfIMImp.getInstance().loadData(new HLCallback<Object>() {
            public void onSuccess(Object response) { loaded[0] = true; }
            public void onError(int code, String error) { loaded[0] = true; }
        });
        waitFor("the stored conversations", () -> loaded[0]);
    }

    @After
    public void stopService() throws Exception {
        // Ends both visitors; an IOException means there was nothing to end.
        for (String openid : new String[]{mOpenid, mOpenid + "b"}) {
            try {
                stub("visitor/end?openid=" + openid); // frees the visitor if a test stopped half way
            } catch (IOException endedOrNeverJoined) {
                // nothing to free
            }
        }
        settle();
        // Unregistered after settle, then the service is destroyed.
        EventBus.getDefault().unregister(mShown);
        mService.destroy();
    }

    /**
     * Makes ActivityManager report one process, the app's, at service importance for background or
     * foreground importance otherwise.
     */
    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = mApp.getPackageName();
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private Notification shown() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String text(Notification n) {
        // Returns null for a missing notification, and the string "null" when it has no text.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private Notification notification(final String text) throws Exception {
        // Waits until Shown has captured a notification with exactly this text.
        waitFor("a notification " + text, () -> mShown.byText.containsKey(text));
        return mShown.byText.get(text);
    }

    /** Logs in, waits for the desk to see the agent, and queues the visitor; returns the visitor's JID. */
    private String loginAndJoin(String lastword) throws Exception {
        login("liuyang", "ly12345");
        // Waits until the state's present map lists the agent's full JID with its resource, so the
        // join that follows can be offered to this agent.
        waitFor("the desk to see the agent", () -> JSON.parseObject(stub("state")).getJSONObject("present")
                .containsKey("liuyang@robot.example/20170001"));
        return join(mOpenid, lastword);
    }

    private static String join(String openid, String lastword) throws Exception {
        // Returns the JID that the join assigns to the visitor.
        return JSON.parseObject(stub("visitor/join?openid=" + openid + "&custname=" + openid + "&lastword=" + lastword))
                .getString("jid");
    }

    private void accept(final String visitor) throws Exception {
        accept(mOpenid, visitor);
    }

    private void accept(String openid, final String visitor) throws Exception {
        settle(); // the waiting list shows the visitor before the accept takes it out
        AikfRequest.accessConversation(openid, null);
        // Waits until the IM holds a conversation under the visitor's JID.
        waitFor("the accepted conversation", () -> AikfIMImp.getInstance().getConversation(visitor) != null);
    }

    @Test
    public void backgroundQueueMessagesAndEndNotify() throws Exception {
        inBackground(true);
        String visitor = loginAndJoin(mOpenid + "_hello");
        Notification n = notification(mOpenid + "_hello");
        // The queue notification is titled with the visitor's name, uses all default alerts, and
        // opens Home at secondPosition 1.
        assertEquals(mOpenid + "加入排队", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("secondPosition", 0));

        // Back in the app: accepting shows nothing but vibrates.
        inBackground(false);
        // In the foreground, accepting must not show the handover notification but must vibrate
        // for 100 ms.
        accept(visitor);
        assertFalse(mShown.byText.containsKey("请求人工服务"));
        assertEquals(100, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        inBackground(true);
        stub("visitor/say?openid=" + mOpenid + "&text=where");
        // A visitor's message shown in the background opens ChatActivity for that visitor's JID.
        open = shadowOf(notification("where").contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(visitor, open.getStringExtra("conversation_targetId"));
        // A second visitor, handed over in the background: the tap opens that visitor's chat, not the first one's.
        String other = join(mOpenid + "b", "b_hello");
        notification("b_hello");
        accept(mOpenid + "b", other);
        // After the second visitor is accepted, the handover notification must open the second
        // visitor's chat.
        open = shadowOf(notification("请求人工服务").contentIntent).getSavedIntent();
        assertEquals(other, open.getStringExtra("conversation_targetId"));
        stub("visitor/end?openid=" + mOpenid);
        open = shadowOf(notification("退出人工服务").contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The end notification opens Home at secondPosition 0; the default of -1 shows the extra
        // is really set.
        assertEquals(0, open.getIntExtra("secondPosition", -1));
    }

    @Test
    public void alertsFollowTheSettings() throws Exception {
        inBackground(true);
        String visitor = loginAndJoin(mOpenid + "_hi");
        notification(mOpenid + "_hi");
        accept(visitor);
        SharedPreferences setting = mApp.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Each row pairs a sound and vibrate setting with the expected defaults: sound gives SOUND
        // and LIGHTS, vibrate gives VIBRATE and LIGHTS, neither gives LIGHTS only.
        boolean[][] soundVibrate = {{true, false}, {false, true}, {false, false}};
        int[] defaults = {Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS,
                Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, Notification.DEFAULT_LIGHTS};
        for (int i = 0; i < defaults.length; i++) {
            // commit writes before the message is sent, and each round sends new text (m0, m1, m2)
            // so the matching notification is found.
            setting.edit().putBoolean("sound_alert", soundVibrate[i][0]).putBoolean("vibrate_alert", soundVibrate[i][1]).commit();
            stub("visitor/say?openid=" + mOpenid + "&text=m" + i);
            assertEquals(defaults[i], notification("m" + i).defaults);
        }
        // Push off: the message arrives and reaches the app's screens, nothing is shown.
        setting.edit().putBoolean("push_alert", false).commit();
        final List<?> messages = AikfIMImp.getInstance().getConversation(visitor).getAllMessages();
        // Counts are taken first, so the waits detect the one new message.
        final int before = messages.size(), posted = mShown.posted.size();
        stub("visitor/say?openid=" + mOpenid + "&text=quiet");
        waitFor("the quiet message", () -> messages.size() > before);
        waitFor("the quiet message posted", () -> mShown.posted.size() > posted);
        // The message was stored and posted, and Shown captures at each post, so notification 1
        // must not be showing its text.
        assertNotEquals("quiet", text(shown()));
    }

    /** Receives what NetworkReceiver posts. */
    public static class NetworkEvents {
        final List<NetworkInfo> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(NetworkInfo info) {
            posted.add(info);
        }
    }

    private void network(NetworkInfo.DetailedState state) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The coarse state follows the detailed one: CONNECTED and CONNECTING map to themselves,
        // anything else to DISCONNECTED.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                ? NetworkInfo.State.CONNECTED : state == NetworkInfo.DetailedState.CONNECTING ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED);
        connectivity.setActiveNetworkInfo(mobile);
        // The broadcast goes out after the active network is set, and idling the main looper lets
        // the receiver run before network returns.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesReachNetworkReceiver() {
        NetworkEvents events = new NetworkEvents();
        EventBus.getDefault().register(events);
        try {
            network(NetworkInfo.DetailedState.DISCONNECTED);
            network(NetworkInfo.DetailedState.CONNECTED);
            NetworkInfo back = ((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            network(NetworkInfo.DetailedState.CONNECTING); // passing states are skipped
            network(NetworkInfo.DetailedState.CONNECTED);  // still connected: not posted again
            // Of four broadcasts exactly one is posted: the CONNECTED that follows DISCONNECTED,
            // the same NetworkInfo object read back from the manager.
            assertEquals(Collections.singletonList(back), events.posted);
        } finally {
            // Unregistered even when the assertion fails, so later posts cannot reach this
            // listener.
            EventBus.getDefault().unregister(events);
        }
    }
}
