/*
 * Tests the IM reconnection path on a running CoreService: a closed socket, a rejected stored
 * password, a second login on the same account, a Wi-Fi-only network change and a send before any
 * connection. Each test starts a fresh CoreService after clearing the ReconnectionManager
 * singleton by reflection, and tears both down after, so no test meets a manager bound to an
 * earlier test's context or its still-registered listener. mRecorder is added only when a test is
 * about to break the connection, so mEvents holds just the reports that follow.
 */
package com.pribevo.app.aikf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.im.HLImException;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.ReconnectionManager;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.service.CoreService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dropped IM connection is logged in again; a login elsewhere asks the user to log in again. */
public class ReconnectTest extends AppTest {

    /**
     * Created in startService and destroyed in stopService, once for each test.
     */
    private ServiceController<CoreService> mService;
    /** What the app reports to its connection listeners. */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Records only close errors, countdown ticks and reconnection outcomes, as short strings such
     * as "in 20"; the other callbacks are ignored so assertions compare short sequences.
     */
    private final HLImBase.ConnectionListener mRecorder = new HLImBase.ConnectionListener() {
        public void connected(XMPPConnection connection) { }
        public void authenticated(XMPPConnection connection, boolean resumed) { }
        public void connectionClosed() { }
        public void connectionClosedOnError(Exception e) { mEvents.add("closedOnError"); }
        public void authenticateOnError(HLImException e) { }
        public void reconnectingIn(int seconds) { mEvents.add("in " + seconds); }
        public void reconnectionSuccessful() { mEvents.add("reconnected"); }
        public void reconnectionFailed(Exception e) { mEvents.add("failed"); }
    };

    private static Field field(Class<?> c, String name) throws Exception {
        // setAccessible lets the test read and write private fields of the app's and Smack's
        // classes.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The manager is a singleton holding an earlier test's context: each test gets its own, stopped after. */
    private static void forgetReconnectionManager() throws Exception {
        Object old = field(ReconnectionManager.class, "mReconnectionManager").get(null);
        if (old != null) {
            // Marking the old manager stopped and shutting its executor keeps queued countdown
            // work from reaching the next test; shutdown lets a running task finish but accepts no
            // new ones.
            field(ReconnectionManager.class, "mStatus").set(old, ReconnectionManager.Status.stop);
            ((ExecutorService) field(ReconnectionManager.class, "mExecutorService").get(old)).shutdown();
        }
        // With the static field null, the next getInstance builds a manager for the current
        // context.
        field(ReconnectionManager.class, "mReconnectionManager").set(null, null);
        // Listeners declared inside ReconnectionManager are found by their enclosing class and
        // removed, so the old manager cannot react to the next test's connection.
        AikfIMImp.getInstance().getConnectionListeners()
                .removeIf(l -> l.getClass().getEnclosingClass() == ReconnectionManager.class);
    }

    @Before
    public void startService() throws Exception {
        forgetReconnectionManager();
        mService = Robolectric.buildService(CoreService.class).create();
    }

    @After
    public void stopService() throws Exception {
        // Lets pending work finish before the listener is removed and the service destroyed.
        settle();
        AikfIMImp.getInstance().removeConnectionListener(mRecorder);
        mService.destroy();
        forgetReconnectionManager();
    }

    /** Drops the app's IM socket, as a lost network does. */
    private void drop() throws Exception {
        // Reaches the Smack connection through HLImBase's private field and closes its raw socket,
        // so the connection breaks without a logout.
        Object connection = field(HLImBase.class, "mConnection").get(AikfIMImp.getInstance());
        // Added before the close so the error report and the countdown are recorded.
        AikfIMImp.getInstance().addConnectionListener(mRecorder);
        ((Socket) field(XMPPTCPConnection.class, "socket").get(connection)).close();
        // The 20-second countdown must be reported before the broadcast, so the shorter countdown
        // is seen as a change from it.
        waitFor("the countdown", () -> mEvents.contains("in 20"));
        // The network is back: the countdown shortens to two seconds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static SharedPreferences info() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    @Test
    public void droppedConnectionCountsDownAndLogsInAgain() throws Exception {
        login("liuyang", "ly12345");
        String session = GlobalParams.loginResult.getSessionId();
        drop();
        waitFor("the reconnection", () -> mEvents.contains("reconnected"));
        // indexOf gives -1 for a missing entry, so this fails if "in 0" never came, and otherwise
        // requires it after any "in 2".
        assertTrue(mEvents.indexOf("in 0") > mEvents.indexOf("in 2"));
        assertTrue(AikfIMImp.getInstance().isConnected());
        final String renewed = GlobalParams.loginResult.getSessionId();
        // Logging in again through the desk must yield a new session id.
        assertNotEquals(session, renewed);
        // CoreService posts NeedReload: the pages load again on the new session.
        waitFor("the reload", () -> JSON.parseObject(stub("state")).getJSONObject("lastAccess").containsKey(renewed));
    }

    @Test
    public void failedLoginAgainOpensLogin() throws Exception {
        login("liuyang", "ly12345");
        // The password was changed elsewhere: the stored one no longer logs in.
        info().edit().putString("p", AesUtil.aesEncrypt("ly99999")).commit();
        drop();
        final Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the intent that ended the wait, because
        // getNextStartedActivity takes it off the queue.
        waitFor("Login", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("帐号登录状态失效") && toast.endsWith(",用户名或密码错误"));
        // The failed login must also clear the stored name under "n".
        assertNull(info().getString("n", null));
        assertFalse(mEvents.contains("reconnected"));
    }

    /** The dialog with this message shown over this activity (earlier tests' activities also get the event). */
    private static Dialog dialogOver(Activity activity, String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != activity && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            TextView text = d.findViewById(R.id.tip_message);
            // Only a showing dialog over this activity whose tip_message text matches exactly
            // counts; earlier tests' activities may show the same question.
            if (c == activity && d.isShowing() && text != null && message.equals(text.getText().toString())) return d;
        }
        return null;
    }

    @Test
    public void loginElsewhereAsksToLogInAgain() throws Exception {
        HomeActivity home = login("liuyang", "ly12345");
        AikfIMImp.getInstance().addConnectionListener(mRecorder);
        // A second client logs into the same account with the site id as resource, so its login
        // conflicts with the app's session.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(5222).setServiceName("robot.example")
                .setUsernameAndPassword("liuyang", "123456").setResource(GlobalParams.loginResult.getSiteId())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setSendPresence(false).build());
        final Dialog[] question = new Dialog[1];
        try {
            other.connect();
            other.login();
            waitFor("the question", () -> (question[0] = dialogOver(home, "您的帐号在它处登录, 继续操作需要重新登录")) != null);
        } finally {
            // Disconnects in finally, so a failed wait does not leave the second client logged in.
            other.disconnect();
        }
        assertNull(info().getString("n", null));
        // Both are already cleared while the question is still open, before the user answers it.
        assertNull(GlobalParams.loginResult);
        question[0].findViewById(R.id.tip_positive).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Exactly one event, the error close; no countdown follows a login elsewhere.
        assertEquals("[closedOnError]", mEvents.toString());
    }

    /** A device without mobile radio has no mobile NetworkInfo: both network receivers still take the change. */
    @Test
    public void wifiOnlyDeviceTakesNetworkChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getInstance builds the manager for the app context before the network state is changed
        // and broadcast.
        ReconnectionManager.getInstance(app);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast; the test passes if no receiver throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sending before the app ever connected reports "not connected" to the callback. */
    @Test
    public void sendBeforeConnectReportsError() throws Exception {
        // Clearing the singleton and calling init gives an instance that has never connected.
        field(AikfIMImp.class, "mAikfIMImp").set(null, null);
        AikfIMImp.getInstance().init(RuntimeEnvironment.getApplication());
        TextMessageContent text = new TextMessageContent();
        text.setText("hi");
        HLMessage message = new HLMessage();
        message.setTo("visitor@robot.example");
        message.setContent(text);
        final String[] error = new String[1];
        AikfIMImp.getInstance().sendMessage(message, new HLCallback<Object>() {
            public void onSuccess(Object o) { error[0] = "sent"; }
            public void onError(int code, String message) { error[0] = code + " " + message; }
        });
        waitFor("the callback", () -> error[0] != null);
        // The failure arrives through onError as code 10007 and its text, not as a thrown
        // exception.
        assertEquals("10007 尚未连接", error[0]);
    }
}
