package com.pribevo.app.aikf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QueueTest extends VisitorBase {

    /** Job 6: a visitor joining the queue is listed with name, last word and time and counted; leaving takes it out. */
    @Test
    public void waitingVisitorListedAndLeaves() throws Exception {
        HomeActivity home = startAndLogin();
        join("我要退货");
        final RecyclerView list = page(home, 1);
        View row = waitRow(list);
        assertEquals("我要退货", ((TextView) row.findViewById(R.id.conversation_last_message)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.conversation_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        TextView badge = (TextView) home.findViewById(R.id.conversation_wait_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(list.getAdapter().getItemCount()), badge.getText().toString());

        stub("visitor/exit?openid=" + openid);
        waitFor("the row removed", () -> row(list) == null);
    }

    /** Job 7: 接入 takes the visitor into an accessed conversation with its history, a tap opens the chat; taken, it is refused. */
    @Test
    public void acceptOpensChatWithHistory() throws Exception {
        HomeActivity home = startAndLogin();
        RecyclerView accessed = accept(home, "在吗");
        row(accessed).performClick();
        Intent chat = nextStarted(home);
        HLConversation c = AikfIMImp.getInstance().getConversation(chat.getStringExtra("conversation_targetId"));
        assertEquals(openid, c.getString("openid"));
        assertEquals("在吗", ((TextMessageContent) c.getAllMessages().get(0).getContent()).getText());
        assertTrue(c.getAllMessages().get(0).getBoolean("fromRobot"));
        ChatActivity activity = start(chat);
        assertEquals(custName, ((TextView) activity.findViewById(R.id.chat_username)).getText().toString());

        final int[] refused = new int[1];
        AikfRequest.accessConversation(openid, new AikfRequest.RequestCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(int errorCode, String message) {
                refused[0] = errorCode;
            }
        });
        waitFor("accepting again refused", () -> refused[0] == 100011);
    }
}
