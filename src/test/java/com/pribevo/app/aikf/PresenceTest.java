/*
 * Drives the home screen's status menu through a logged-in session and checks four places after
 * each choice: the IM presence, the status icon, the userStatus entry in the "setting" preferences
 * and the mode the desk records for the account. pick opens the popup from the avatar and clicks
 * one item; expect then polls until all four agree. An open conversation is added to show that
 * going offline is refused while one is held. The second test seeds the saved status before login
 * to check it is applied when the session starts.
 */
package com.pribevo.app.aikf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLImBase.Status;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The status menu sends the presence, shows its icon and remembers it. */
public class PresenceTest extends AppTest {

    /**
     * Set by login at the start of each test; pick and expect read views from it, so neither may
     * run before login.
     */
    private HomeActivity home;

    /** Opens the menu from the avatar and picks an item. */
    private void pick(int item) {
        home.findViewById(R.id.conversation_avatar_wrapper).performClick();
        // Takes the most recently shown popup window, so the avatar click on the line before must
        // have opened it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Waits until the app, its icon, its saved setting and the desk all show the status. */
    private void expect(final Status status, final int icon, final String deskMode) throws Exception {
        final ImageView view = home.findViewById(R.id.conversation_status);
        // Every clause must hold in the same poll, so a status that has been sent but is not yet
        // drawn or saved keeps the wait going; the icon is compared by the resource id its
        // drawable was created from.
        waitFor(status.name(), () -> AikfIMImp.getInstance().getPresence() == status
                && view.getVisibility() == View.VISIBLE && Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() == icon
                && status.name().equals(home.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userStatus", null))
                && deskMode.equals(desk().getJSONObject("present").getString("zhangwei@robot.example/20170001")));
    }

    private static JSONObject desk() throws Exception {
        return JSON.parseObject(stub("state"));
    }

    private static int sessions() throws Exception {
        // Counts the session entries whose value equals the account name; the last steps compare
        // this count before and after going online.
        return Collections.frequency(desk().getJSONObject("sessions").values(), "zhangwei");
    }

    @Test
    public void statusMenuSendsShowsAndKeepsPresence() throws Exception {
        home = login("zhangwei", "zw12345");
        expect(Status.online, R.drawable.home_status_online, "available");
        pick(R.id.home_status_break);
        expect(Status.busy, R.drawable.home_status_busy, "dnd");

        // While this conversation is open, going offline must be refused; the finally removes it
        // even if the wait fails, so the next offline attempt gets the confirmation question
        // instead.
        HLConversation open = new HLConversation();
        open.setTargetId("j12-presence@robot.example");
        AikfIMImp.getInstance().addConversation(open);
        try {
            pick(R.id.home_status_offline);
            waitFor("the refusal", () -> "当前有已接入客户, 不能下线".equals(tip()));
            assertEquals(Status.busy, AikfIMImp.getInstance().getPresence());
        } finally {
            AikfIMImp.getInstance().removeConversation(open);
        }
        pick(R.id.home_status_offline);
        waitFor("the question", () -> tip() != null && tip().startsWith("确定要下线吗"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // After confirming, the app holds Status.away and the desk records "away".
        expect(Status.away, R.drawable.home_status_offline, "away");

        int before = sessions();
        pick(R.id.home_status_online);
        expect(Status.online, R.drawable.home_status_online, "available");
        assertEquals(before + 1, sessions());
    }

    @Test
    public void savedStatusIsSentAgainOnLogin() throws Exception {
        // commit writes synchronously, so the value is stored before login reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("userStatus", "busy").commit();
        home = login("zhangwei", "zw12345");
        expect(Status.busy, R.drawable.home_status_busy, "dnd");
    }
}
