package com.pribevo.app.aikf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.SplashActivity;
import com.pribevo.app.aikf.fragment.ConversationFragment;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.service.CoreService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of the conversation jobs: the app starts (splash, CoreService), lina logs in, and a visitor of the
 * stand-in joins the queue and is accepted.
 */
public abstract class VisitorBase extends AppTest {

    protected final String openid = "j13_" + getClass().getSimpleName() + System.currentTimeMillis();
    protected final String custName = "访客" + openid.substring(openid.length() - 5);

    /** The app's own start: the splash starts CoreService and loads the stored conversations. */
    protected static HomeActivity startAndLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] service = new Intent[1];
        waitFor("CoreService started", () -> (service[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(CoreService.class, service[0]).create();
        nextStarted(splash);
        return login("lina", "ln12345");
    }

    protected String join(String lastword) throws Exception {
        return stub("visitor/join?openid=" + openid + "&custname=" + URLEncoder.encode(custName, "UTF-8")
                + "&lastword=" + URLEncoder.encode(lastword, "UTF-8"));
    }

    /** The list of one of the conversation pages: 0 accessed, 1 waiting. */
    protected static RecyclerView page(HomeActivity home, int index) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return (RecyclerView) f.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.base_list);
            }
        }
        throw new AssertionError("no conversation page");
    }

    /** The row of the list whose name is this visitor's, or null. */
    protected View row(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (custName.equals(((TextView) v.findViewById(R.id.conversation_targetname)).getText().toString())) return v;
        }
        return null;
    }

    protected View waitRow(final RecyclerView list) throws Exception {
        waitFor(custName + " listed", () -> row(list) != null);
        return row(list);
    }

    /** The visitor joins and 接入 takes it; returns the accessed list once its history and start tag are in. */
    protected RecyclerView accept(HomeActivity home, String lastword) throws Exception {
        join(lastword);
        waitRow(page(home, 1)).findViewById(R.id.conversation_accessbtn).performClick();
        final RecyclerView accessed = page(home, 0);
        waitFor("history and start tag", () -> row(accessed) != null
                && "人工服务开始".equals(((TextView) row(accessed).findViewById(R.id.conversation_last_message)).getText().toString()));
        return accessed;
    }

    /** A tap on the visitor's accessed row opens its chat. */
    protected ChatActivity openChat(HomeActivity home, RecyclerView accessed) throws Exception {
        row(accessed).performClick();
        return start(nextStarted(home));
    }

    /** The bodies the visitor has received. */
    protected List<String> inbox() throws Exception {
        List<String> bodies = new ArrayList<>();
        for (Object m : JSON.parseObject(stub("visitor/inbox?openid=" + openid)).getJSONArray("messages")) {
            bodies.add(((JSONObject) m).getString("body"));
        }
        return bodies;
    }

    protected void waitInbox(final String body) throws Exception {
        waitFor("visitor got " + body, () -> inbox().contains(body));
    }

    /** The text of the latest TipAlertDialog tip. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.tip_message);
        return t == null ? null : t.getText().toString();
    }

    /** Whatever happens, the visitor leaves (end a conversation, leave the queue), after the app left IM. */
    @After
    public void visitorLeaves() throws Exception {
        AikfIMImp.getInstance().disconnect();
        try {
            stub("visitor/end?openid=" + openid);
        } catch (Exception ignored) {
        }
    }
}
