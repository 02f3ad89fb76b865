/*
 * Logs in through LoginActivity, checks the renewal alarm the login schedules and fires it once.
 * It then reads the server's last-access time for the session to confirm a request was made.
 * Logging out from the personal page must leave no alarm scheduled.
 */
package com.pribevo.app.aikf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.activity.PersonalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SessionLease renews the HTTP session every five minutes while logged in. */
public class KeepAliveTest extends AppTest {

    private static long lastAccess(String sessionId) throws Exception {
        // getLongValue gives 0 for a session with no recorded access, which is the state checked
        // before the alarm fires.
        return JSON.parseObject(stub("state")).getJSONObject("lastAccess").getLongValue(sessionId);
    }

    @Test
    public void alarmAsksForProfileUntilLogout() throws Exception {
        // Login only (Home is not opened), so nothing else uses the new session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("liuyang");
        ((EditText) login.findViewById(R.id.login_password)).setText("ly12345");
        login.findViewById(R.id.login_login).performClick();
        // Only the intent is checked and Home is not started, so no other request touches the
        // session before the alarm fires.
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The interval is five minutes, 300000 ms.
        assertEquals(5 * 60 * 1000, alarm.interval);

        final String session = GlobalParams.loginResult.getSessionId();
        assertEquals(0, lastAccess(session));
        // Firing the alarm by hand stands for five minutes passing; the server's last-access time
        // must then become positive.
        alarms.fireAlarm(alarm);
        waitFor("the keep-alive request", () -> lastAccess(session) > 0);

        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.quit_login).performClick();
        // Logging out cancels the renewal, so no alarm is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
