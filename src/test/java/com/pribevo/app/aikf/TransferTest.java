/*
 * Drives agent-to-agent transfer through Robolectric activities plus HTTP calls to the stub and
 * desk endpoints. The first test accepts a visitor as lina and opens OtherCSActivity from the
 * chat's 转接 action. It checks chenjing's row, then sets chenjing offline and online to see first a
 * refused and then a completed handover. The second test logs in to the desk as chenjing and moves
 * a waiting visitor towards lina, then looks for the transfer notice in lina's conversation. Both
 * tests put chenjing online first, and targetLeaves puts chenjing offline again after each one,
 * next to VisitorBase's own cleanup.
 */
package com.pribevo.app.aikf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.OtherCSActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.TransferConversationTag;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransferTest extends VisitorBase {

    /** The other agents are listed with status and load; a transfer to one offline fails, to one online hands the visitor over. */
    @Test
    public void transferHandsVisitorOver() throws Exception {
        HomeActivity home = startAndLogin();
        stub("agent/online?user=chenjing");
        // accept returns the accessed list only once the visitor's history and start tag are in,
        // and openChat then taps that row, so the chat exists only for a taken visitor.
        final ChatActivity chat = openChat(home, accept(home, "转人工"));
        // The visitor's conversation id, kept to check that AikfIMImp drops the conversation only
        // after a successful transfer.
        String targetId = chat.getIntent().getStringExtra("conversation_targetId");
        chat.findViewById(R.id.layout_chat_extend).findViewWithTag("转接").performClick();
        // The agent list is started for result, so its result code is handed back to the chat by
        // hand further down.
        Intent open = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        final OtherCSActivity other = Robolectric.buildActivity(OtherCSActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) other.findViewById(R.id.base_list);
        // Rows bind asynchronously; waiting first keeps agentRow from returning null at the
        // asserts below.
        waitFor("chenjing listed", () -> agentRow(list) != null);
        View row = agentRow(list);
        assertEquals("最大客户数 5", ((TextView) row.findViewById(R.id.other_cs_max_num)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.other_cs_curr_num)).getText().toString().matches("当前客户数 \\d+"));
        assertEquals(R.drawable.home_status_online,
                Shadows.shadowOf(((ImageView) row.findViewById(R.id.other_cs_status)).getDrawable()).getCreatedFromResId());

        stub("agent/offline?user=chenjing");
        // Polls the stub's presence list until chenjing no longer appears, so the click below
        // meets a server that sees the agent offline.
        waitFor("chenjing offline", () -> !JSON.parseObject(stub("state")).getJSONObject("present").toString().contains("chenjing@"));
        row.findViewById(R.id.other_cs_transfer).performClick();
        // The refused transfer must leave the visitor's conversation in place, as the next assert
        // checks.
        waitFor("transfer refused", () -> "err=100013, 很抱歉, 转接失败了".equals(tip()));
        assertNotNull(AikfIMImp.getInstance().getConversation(targetId));

        stub("agent/online?user=chenjing");
        // Unlike the offline step, no state poll follows chenjing going online; this pause is the
        // only wait before the retry.
        Thread.sleep(600);
        row.findViewById(R.id.other_cs_transfer).performClick();
        // The handover shows up at the visitor as a change message naming chenjing's address.
        waitInbox("@changeMessage@chenjing@robot.example");
        waitFor("list closed", other::isFinishing);
        // After the handover the conversation is gone from AikfIMImp and the visitor's openid is
        // in chenjing's inbox.
        assertNull(AikfIMImp.getInstance().getConversation(targetId));
        assertTrue(stub("agent/inbox?user=chenjing").contains(openid));
        // Robolectric does not pass results between activities by itself; feeding the list's
        // result code to the chat is what makes it finish.
        Shadows.shadowOf(chat).receiveResult(open, Shadows.shadowOf(other).getResultCode(), null);
        assertTrue(chat.isFinishing());
    }

    /** The other side: a visitor transferred to this agent comes with its history and the transfer notice. */
    @Test
    public void transferReceivedShowsNotice() throws Exception {
        HomeActivity home = startAndLogin();
        stub("agent/online?user=chenjing");
        // Logs in to the desk as chenjing with foceLogin set, only to get the session id the admin
        // calls below need.
        String sid = JSON.parseObject(desk("app/login.htm?userName=chenjing&passWord=cj12345&foceLogin=true", null))
                .getJSONObject("result").getString("sessionId");
        String visitor = JSON.parseObject(join("请转给别人")).getString("jid");
        // Waits until lina's waiting page lists the visitor before chenjing acts on it.
        waitRow(page(home, 1));
        // Both admin calls use chenjing's session and run in this order: the visitor is put on the
        // wait line, then the change message names lina as the target.
        desk("admin/manualAppHandler/manualSetWaitLine.htm?waitlist=" + openid, sid);
        desk("admin/manualAppHandler/sendChangeMessage.htm?uuid=" + openid + "&tomjid=lina@robot.example", sid);
        // Only the first TransferConversationTag in the conversation is looked at; if its text
        // differs this poll fails, and later tags are never checked.
        waitFor("the transfer notice", () -> {
            if (AikfIMImp.getInstance().getConversation(visitor) == null) return false;
            for (HLMessage m : AikfIMImp.getInstance().getConversation(visitor).getAllMessages()) {
                if (m.getContent() instanceof TransferConversationTag) return "转接自客服静静".equals(((TransferConversationTag) m.getContent()).getText());
            }
            return false;
        });
    }

    /** A request to the desk as another agent's app makes it. */
    private static String desk(String pathAndQuery, String sessionId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service.example/serviceadmin/" + pathAndQuery).openConnection();
        // With no session id no cookie is sent, as for the login call.
        if (sessionId != null) c.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
        return body(c);
    }

    private static View agentRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Matches the shown name 静静, the name chenjing's row carries in this list, and only
            // among rows currently laid out.
            if ("静静".equals(((TextView) v.findViewById(R.id.other_cs_targetname)).getText().toString())) return v;
        }
        return null;
    }

    /**
     * Runs after each test, so a later test never finds chenjing still online.
     */
    @After
    public void targetLeaves() throws Exception {
        stub("agent/offline?user=chenjing");
    }
}
