/*
 * Covers where the splash screen leads: the guide on a first run, Login when no credentials are
 * stored or they are rejected, and Home after an automatic login. splash builds the launcher and
 * returns the activity intent it started. The tests first write the "setting" and "info"
 * preferences, storing credentials in AesUtil's encrypted form, and remove any conversation they
 * add so later tests start without it.
 */
package com.pribevo.app.aikf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.activity.GuideActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.activity.SplashActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.service.CoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher's start, the guide, logging in again with stored credentials. */
public class StartTest extends AppTest {

    private static Intent splash() throws Exception {
        // A freshly set-up splash for each call, so the start decision runs again against the
        // preferences as currently stored.
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunShowsGuideOnceThenLogin() throws Exception {
        Intent guideIntent = splash();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The splash also starts CoreService.
        assertEquals(CoreService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        GuideActivity guide = start(guideIntent);
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        ViewGroup dots = guide.findViewById(R.id.guide_dot_root);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // On page 1 the first dot is disabled and the second enabled: the enabled dot marks the
        // current page.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        pager.setCurrentItem(2);
        // On the last page the dot row is hidden.
        assertFalse(dots.isShown());
        View enter = null;
        // The pager holds several page views at once, so the visible enter button is searched
        // among its children; if none is visible, enter stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View e = pager.getChildAt(i).findViewById(R.id.guide_enter);
            if (e.getVisibility() == View.VISIBLE) enter = e;
        }
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // the guide is not shown again, and with no stored credentials the start opens Login
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void storedCredentialsLogInAgainAndLoadConversations() throws Exception {
        HLConversation stored = new HLConversation();
        stored.setTargetId("j12-start@robot.example");
        stored.setTargetName("j12 stored");
        AikfIMImp.getInstance().addConversation(stored);
        // "guide" false skips the guide; the encrypted name and password under "n" and "p" are
        // what the splash logs in with.
        prefs("setting").edit().putBoolean("guide", false).commit();
        prefs("info").edit().putString("n", AesUtil.aesEncrypt("zhangwei")).putString("p", AesUtil.aesEncrypt("zw12345")).commit();
        try {
            assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
            assertNotNull(GlobalParams.loginResult);
            assertTrue(AikfIMImp.getInstance().isConnected());
            // The conversation added before the start must be listed first once the login has
            // loaded conversations.
            assertEquals("j12 stored", AikfIMImp.getInstance().getConversations(0).get(0).getTargetName());
        } finally {
            // Removed in finally, so a failed assertion does not leave it for later tests.
            AikfIMImp.getInstance().removeConversation(0, stored.getTargetId());
        }
    }

    @Test
    public void rejectedStoredCredentialsOpenLogin() throws Exception {
        prefs("setting").edit().putBoolean("guide", false).commit();
        prefs("info").edit().putString("n", AesUtil.aesEncrypt("zhangwei")).putString("p", AesUtil.aesEncrypt("wrong-j12")).commit();
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录状态失效"));
        // The rejected name is removed from "info".
        assertFalse(prefs("info").contains("n"));
    }
}
