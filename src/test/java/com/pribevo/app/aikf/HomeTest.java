/*
 * Tests the Home screen after a real login through LoginActivity. One test accepts the version
 * offer, starts the update service by hand and follows its download notification to a finished
 * file. It then switches the three bottom tabs and presses back, which sets the IM presence to
 * away. The other tests recreate Home and check that exactly one of its three fragments is shown,
 * and check that a TipAlertDialog closed before the main looper runs stays closed.
 */
package com.pribevo.app.aikf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.fragment.ConversationFragment;
import com.pribevo.app.aikf.fragment.MeFragment;
import com.pribevo.app.aikf.fragment.WorkOrderFragment;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.service.VersionUpdateIntentService;
import com.pribevo.app.aikf.view.TipAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Home's bottom navigation, back to away, the version check and the download. */
public class HomeTest extends AppTest {

    /**
     * Returns the last fragment that is not hidden, in the fragment manager's order, or null if
     * every fragment is hidden.
     */
    private static Fragment shown(HomeActivity home) {
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (!f.isHidden()) visible = f;
        return visible;
    }

    @Test
    public void homeNavigatesUpdatesAndGoesAwayOnBack() throws Exception {
        final HomeActivity home = login("zhangwei", "zw12345");
        // tip() is null until a dialog exists, so it is checked before startsWith.
        waitFor("the version offer", () -> tip() != null && tip().startsWith("发现新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // Robolectric only records the started service, so the test builds it from that intent and
        // delivers one start command itself.
        Intent update = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionUpdateIntentService.class.getName(), update.getComponent().getClassName());
        ServiceController<VersionUpdateIntentService> service = Robolectric.buildService(VersionUpdateIntentService.class, update).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification is id 0; its text changes once the file is complete.
        waitFor("the download", () -> "下载完成，点击安装".equals(Shadows.shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification done = Shadows.shadowOf(nm).getNotification(0);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        // The finished notification's intent points at the downloaded file, which must hold all
        // 32768 bytes.
        File apk = new File(Shadows.shadowOf(done.contentIntent).getSavedIntent().getData().getPath());
        assertEquals(32768, apk.length());
        // Destroyed so the service does not outlive this test.
        service.destroy();

        home.findViewById(R.id.home_order).performClick();
        waitFor("work orders", () -> shown(home) instanceof WorkOrderFragment);
        home.findViewById(R.id.home_me).performClick();
        waitFor("me", () -> shown(home) instanceof MeFragment);
        home.findViewById(R.id.home_conversation).performClick();
        waitFor("conversations", () -> shown(home) instanceof ConversationFragment);

        // The presence must be online first, so the change to away after back can be seen.
        waitFor("online", () -> AikfIMImp.getInstance().getPresence() == HLImBase.Status.online);
        home.onBackPressed();
        waitFor("the question", () -> tip() != null && tip().startsWith("退出后将停止接入新的会话"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // Waits until the server's presence map shows this agent's entry as away.
        waitFor("away at the desk", () -> "away".equals(JSON.parseObject(stub("state")).getJSONObject("present").getString("zhangwei@robot.example/20170001")));
        assertEquals(HLImBase.Status.away, AikfIMImp.getInstance().getPresence());
        // Going away on back leaves the saved status at "online".
        waitFor("the stored status kept", () -> "online".equals(home.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userStatus", null)));
    }

    /** A recreated Home (rotation, process restore) keeps its three tabs, one shown. */
    @Test
    public void recreatedHomeKeepsOneTabShown() throws Exception {
        login("zhangwei", "zw12345");
        // Builds a second Home after the login; recreate then rebuilds it from saved state.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        // Idles the looper so the fragment transactions from the rebuild have run before counting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown++;
        // Three fragments with exactly one visible; a rebuild that added its tabs again would give
        // more than three.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown);
    }

    /** A tip closed before the main looper has shown it is closed once it runs. */
    @Test
    public void tipClosedBeforeItShows() {
        TipAlertDialog tip = new TipAlertDialog(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // The dialog is shown through the main looper, so dismissing before idle() checks a close
        // that comes before the show.
        tip.showProgress("正在登录, 请稍候...");
        tip.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.getAlertDialog().isShowing());
    }
}
