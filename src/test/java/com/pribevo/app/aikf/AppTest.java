package com.pribevo.app.aikf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.im.AikfIMImp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests and its start: they run in Robolectric against the stand-ins of stubs/ (stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The host as a device: external storage is mounted. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Calls a control endpoint of the stand-in, e.g. stub("visitor/join?openid=o1"), and returns the body. */
    protected static String stub(String pathAndQuery) throws Exception {
        return body((HttpURLConnection) new URL("http://www.service.example/stub/" + pathAndQuery).openConnection());
    }

    /** The body of a request's answer. */
    protected static String body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Runs the main looper (and real time, for the network threads) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper for about a second of real time, so requests still in flight answer within this test. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Waits until the activity starts another one, and returns its intent. */
    protected static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Logs in through LoginActivity as a user would, and returns the Home activity it opens. */
    protected static <T extends Activity> T login(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        return start(nextStarted(login));
    }

    /** The text of the latest TipAlertDialog tip, progress or question (its tip_message), or null. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.tip_message);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Static IM state outlives a test in this JVM: each test leaves the IM server. Then the main looper runs
     * what is posted: Robolectric drops it between tests, and a dropped post of EventBus's static main-thread
     * poster would keep it from ever delivering again. The pages a test leaves stay subscribed to the static
     * EventBus, so they are let go: an event of a later test (NeedReload) would reach them there.
     */
    @After
    public void leaveIm() throws Exception {
        AikfIMImp.getInstance().disconnect();
        settle();
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // answers that came in during the last pause still see the login
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object page : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) EventBus.getDefault().unregister(page);
        GlobalParams.loginResult = null;
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
