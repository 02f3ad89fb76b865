/*
 * Covers the Me section against the agent record that stub("state") returns. me logs in, opens Me
 * and waits for the shown nickname to match that record; zhao reads the record again after each
 * change, so assertions compare the screen with what the server holds. The tests save a nickname
 * and gender and then log out with a visitor accepted, refuse an empty nickname, save the male
 * choice, and open and close About.
 */
package com.pribevo.app.aikf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.AboutMeActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.activity.PersonalActivity;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Me, profile, logout and About, as zhao@kf. */
public class MeTest extends AppTest {

    /** zhao@kf as the stand-in holds it now. */
    static JSONObject zhao() throws Exception {
        // Scans the agents array for the username; an absent account fails with an AssertionError
        // instead of a null pointer later.
        for (Object a : JSON.parseObject(stub("state")).getJSONArray("agents")) {
            if ("zhao@kf".equals(((JSONObject) a).getString("username"))) return (JSONObject) a;
        }
        throw new AssertionError("no zhao@kf");
    }

    /** Logs in as zhao@kf and shows Me once it has the profile. */
    static HomeActivity me() throws Exception {
        HomeActivity home = login("zhao@kf", "zl12345");
        home.findViewById(R.id.home_me).performClick();
        // The nickname is read once before waiting, so the condition compares against a fixed
        // value.
        final String nickname = zhao().getString("nickname");
        final TextView name = home.findViewById(R.id.me_person_name);
        waitFor("the profile", () -> nickname.equals(name.getText().toString()));
        return home;
    }

    /** Picks a gender in PersonalActivity's bottom panel (added to the window manager). */
    static void gender(PersonalActivity personal, int choice) {
        personal.findViewById(R.id.rl_gender_root).performClick();
        // The gender panel is a window added through the window manager, not part of the
        // activity's views, so every added view is searched and the one holding the choice is
        // clicked.
        for (View v : ((ShadowWindowManagerImpl) Shadows.shadowOf(personal.getWindowManager())).getViews()) {
            if (v.findViewById(choice) != null) v.findViewById(choice).performClick();
        }
    }

    /** Me shows the profile, PersonalActivity saves nickname and gender, logout ends conversations and leaves. */
    @Test
    public void profileSavedAndLogout() throws Exception {
        HomeActivity home = me();
        final String was = zhao().getString("nickname");
        home.findViewById(R.id.personal_information).performClick();
        Intent edit = nextStarted(home);
        PersonalActivity personal = start(edit);
        // The editor opens holding the current nickname.
        assertEquals(was, ((EditText) personal.findViewById(R.id.personal_nickname)).getText().toString());

        // A suffix from the clock keeps each run's nickname new: a time ending 1234567 gives a
        // suffix of 34567.
        final String nickname = "赵" + System.currentTimeMillis() % 100000;
        ((EditText) personal.findViewById(R.id.personal_nickname)).setText(nickname);
        gender(personal, R.id.pw_female);
        assertEquals("女", ((TextView) personal.findViewById(R.id.personal_gender)).getText().toString());
        personal.findViewById(R.id.tv_personal_save).performClick();
        // PersonalActivity sets result code 200 after saving, and the record must then hold the
        // new nickname and gender.
        waitFor("the profile saved", () -> Shadows.shadowOf(personal).getResultCode() == 200);
        assertEquals(nickname, zhao().getString("nickname"));
        assertEquals("女", zhao().getString("sex"));
        // Feeds that result back to Home, which must then show the new nickname on Me.
        Shadows.shadowOf(home).receiveResult(edit, Shadows.shadowOf(personal).getResultCode(), null);
        assertEquals(nickname, ((TextView) home.findViewById(R.id.me_person_name)).getText().toString());

        // A per-run openid keeps this visitor apart from those of other runs.
        final String openid = "j15a_me_" + System.currentTimeMillis();
        stub("visitor/join?openid=" + openid);
        AikfRequest.accessConversation(openid, null);
        // Waits until the accepted visitor is among the agent's conversations, so logging out has
        // a conversation to end.
        waitFor("the visitor accepted", () -> {
            for (HLConversation c : AikfIMImp.getInstance().getConversations(0)) if (openid.equals(c.getString("openid"))) return true;
            return false;
        });
        // Logging out must start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, disconnect the IM,
        // clear loginResult and empty the "info" preferences.
        personal.findViewById(R.id.quit_login).performClick();
        Intent next = Shadows.shadowOf(personal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AikfIMImp.getInstance().isConnected());
        assertNull(GlobalParams.loginResult);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("info", 0).getAll().isEmpty());
        // the end tag names the agent as the profile was loaded (GlobalParams.loginResult)
        waitFor("the conversation ended", () -> stub("visitor/inbox?openid=" + openid).contains(openid + "|" + was));
    }

    /** An empty nickname is refused unsent; 男 goes as sex 0, kept by the desk as 男. */
    @Test
    public void emptyNicknameRefusedMaleSaved() throws Exception {
        HomeActivity home = me();
        // Sets sex code "1" first so that the later male choice is a real change; the waitFor
        // confirms the record then holds 女.
        AikfRequest.savePersonalInfo("1", zhao().getString("nickname"), null);
        waitFor("女 to start with", () -> "女".equals(zhao().getString("sex")));
        home.findViewById(R.id.personal_information).performClick();
        PersonalActivity personal = start(nextStarted(home));
        EditText nick = personal.findViewById(R.id.personal_nickname);
        String was = nick.getText().toString();
        // An empty nickname must show the tip and leave the stored nickname as it was.
        nick.setText("");
        personal.findViewById(R.id.tv_personal_save).performClick();
        waitFor("the tip", () -> "昵称不能为空".equals(tip()));
        assertEquals(was, zhao().getString("nickname"));

        // Restores the nickname so only the gender differs when the male choice is saved.
        nick.setText(was);
        gender(personal, R.id.pw_male);
        personal.findViewById(R.id.tv_personal_save).performClick();
        waitFor("saved as 男", () -> "男".equals(zhao().getString("sex")));
    }

    /** About opens from Me, its back closes it. */
    @Test
    public void aboutOpensAndBackCloses() throws Exception {
        HomeActivity home = me();
        home.findViewById(R.id.me_about_me).performClick();
        Intent about = nextStarted(home);
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        Activity page = start(about);
        // The back view must finish the About activity.
        page.findViewById(R.id.other_back).performClick();
        assertTrue(page.isFinishing());
    }
}
