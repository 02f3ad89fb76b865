/*
 * Exercises the home screen's waiting and accessed visitor lists with a visitor driven by
 * VisitorBase helpers. A visitor joins, is listed and counted, then leaves. An accepted visitor
 * becomes a conversation that carries its earlier message. A cancelled offline question leaves the
 * visitor waiting. The last test calls the two list adapters directly through rebind, binding one
 * recycled row to two positions to show nothing carries over from the first conversation.
 */
package com.pribevo.app.aikf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.adapter.ConversationAccessedAdapter;
import com.pribevo.app.aikf.adapter.ConversationWaitingAdapter;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.AddWaitEvent;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QueueTest extends VisitorBase {

    /** A visitor joining the queue is listed with name, last word and time and counted; leaving takes it out. */
    @Test
    public void waitingVisitorListedAndLeaves() throws Exception {
        HomeActivity home = startAndLogin();
        join("我要退货");
        final RecyclerView list = page(home, 1);
        View row = waitRow(list);
        assertEquals("我要退货", ((TextView) row.findViewById(R.id.conversation_last_message)).getText().toString());
        // The time depends on the clock, so only its shape is checked: two digits, a colon, two
        // digits.
        assertTrue(((TextView) row.findViewById(R.id.conversation_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        TextView badge = (TextView) home.findViewById(R.id.conversation_wait_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must equal the number of rows the waiting list's adapter currently holds.
        assertEquals(String.valueOf(list.getAdapter().getItemCount()), badge.getText().toString());

        // The exit is triggered through stub with this visitor's openid; the wait then polls until
        // the row is gone.
        stub("visitor/exit?openid=" + openid);
        waitFor("the row removed", () -> row(list) == null);
    }

    /** 接入 takes the visitor into an accessed conversation with its history, a tap opens the chat; taken, it is refused. */
    @Test
    public void acceptOpensChatWithHistory() throws Exception {
        HomeActivity home = startAndLogin();
        RecyclerView accessed = accept(home, "在吗");
        row(accessed).performClick();
        Intent chat = nextStarted(home);
        // The chat intent names the conversation by its target id; the conversation found by it
        // must carry the visitor's openid, and its first message must be the text sent before
        // acceptance, marked fromRobot.
        HLConversation c = AikfIMImp.getInstance().getConversation(chat.getStringExtra("conversation_targetId"));
        assertEquals(openid, c.getString("openid"));
        assertEquals("在吗", ((TextMessageContent) c.getAllMessages().get(0).getContent()).getText());
        assertTrue(c.getAllMessages().get(0).getBoolean("fromRobot"));
        ChatActivity activity = start(chat);
        assertEquals(custName, ((TextView) activity.findViewById(R.id.chat_username)).getText().toString());

        // A one-element array lets the anonymous callback store a code that the lambda polled by
        // waitFor can read.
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
        // Accepting the already taken visitor must end in onError with code 100011; onSuccess
        // leaves the array at zero, so the wait would not end.
        waitFor("accepting again refused", () -> refused[0] == 100011);
    }

    /** Cancelling the go-offline question leaves presence and the waiting visitors as they were. */
    @Test
    public void cancelledOfflineKeepsWaitingVisitors() throws Exception {
        HomeActivity home = startAndLogin();
        join("还在吗");
        RecyclerView waiting = page(home, 1);
        waitRow(waiting);
        home.findViewById(R.id.conversation_avatar_wrapper).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.home_status_offline).performClick();
        waitFor("the question", () -> tip() != null && tip().startsWith("确定要下线吗"));
        // The negative button declines; settle lets pending work run before checking that the
        // conversation and its row are still there.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_negative).performClick();
        settle();
        assertNotNull(AikfIMImp.getInstance().getConversation(openid));
        assertNotNull(row(waiting));
    }

    /** A row bound again to a conversation without a known channel or a last message shows none of the previous one's. */
    @Test
    public void reboundRowsDropThePreviousChannelAndMessage() {
        // Each conversation gets a waiting event with name, last word and current time so the
        // waiting adapter can bind it. Binding one row first to channel "1" and then to channel
        // "4" must leave the channel icon null, so a drawable kept from the first binding fails
        // the test.
        HLConversation pc = new HLConversation(), other = new HLConversation();
        pc.putString("channel", "1");
        other.putString("channel", "4");
        for (HLConversation c : new HLConversation[]{pc, other}) {
            AddWaitEvent event = new AddWaitEvent();
            event.setCustName("访客");
            event.setLastWord("在吗");
            HLMessage m = new HLMessage();
            m.setContent(event);
            m.setReceivedTime("" + System.currentTimeMillis());
            c.addMessage(m);
        }
        ConversationWaitingAdapter waiting = new ConversationWaitingAdapter();
        waiting.setList(Arrays.asList(pc, other));
        assertNull(((ImageView) rebind(waiting, 0, 1).findViewById(R.id.conversation_channel)).getDrawable());

        // quiet has no messages, so its row must show an empty last message rather than the "你好"
        // bound from talking before it.
        HLConversation talking = new HLConversation(), quiet = new HLConversation();
        talking.putString("channel", "1");
        TextMessageContent text = new TextMessageContent();
        text.setText("你好");
        HLMessage said = new HLMessage();
        said.setContent(text);
        talking.addMessage(said);
        quiet.putString("channel", "4");
        ConversationAccessedAdapter accessed = new ConversationAccessedAdapter();
        accessed.setList(Arrays.asList(talking, quiet));
        View row = rebind(accessed, 0, 1);
        assertNull(((ImageView) row.findViewById(R.id.conversation_channel)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.conversation_last_message)).getText().toString());
    }

    /** Binds one row to each position in turn, as the list does with a recycled row; returns the row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View rebind(RecyclerView.Adapter adapter, int... positions) {
        // One holder is created for the first position's view type and reused for every position,
        // as a recycled row is. positions needs at least one entry, or positions[0] throws.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(positions[0]));
        for (int p : positions) adapter.onBindViewHolder(holder, p);
        // The row as bound to the last position.
        return holder.itemView;
    }
}
