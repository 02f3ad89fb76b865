/*
 * Checks the quick-reply screen both as opened from a chat and on its own. The first test follows
 * the start-for-result path by hand: the chat's extension button starts the screen, the test
 * builds it from that intent, runs an empty and a narrowing search, taps a reply and hands the
 * result back to the chat, then waits for the reply in the inbox. The second sets a login whose
 * session the desk rejects and waits for the desk's error text as a tip.
 */
package com.pribevo.app.aikf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.QuickReplyActivity;
import com.pribevo.app.aikf.aikf.model.LoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;

public class QuickReplyTest extends VisitorBase {

    /** The groups and replies load, a search narrows them, a tap sends the reply into the chat. */
    @Test
    public void quickReplySentIntoChat() throws Exception {
        HomeActivity home = startAndLogin();
        ChatActivity chat = openChat(home, accept(home, "快捷"));
        chat.findViewById(R.id.layout_chat_extend).findViewWithTag("快捷回复").performClick();
        // The started intent is only recorded, so the test builds the screen from it and later
        // reuses it as the request passed to receiveResult.
        Intent open = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        QuickReplyActivity replies = Robolectric.buildActivity(QuickReplyActivity.class, open).setup().get();
        final ExpandableListView list = (ExpandableListView) replies.findViewById(R.id.el_quickreply_list);
        waitFor("three groups", () -> list.getExpandableListAdapter().getGroupCount() == 3);

        search(replies, "没有这种回复");
        waitFor("no result shown", () -> "哎呀~ 没有相关搜索结果哦!".equals(((TextView) replies.findViewById(R.id.loading_text)).getText().toString()));
        // no earlier reply is left under the empty view to be tapped
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        search(replies, "退");
        waitFor("one group left", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The one-character search leaves one group holding two replies.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 1);
        ShadowActivity result = Shadows.shadowOf(replies);
        // The result code and intent set by the reply screen are handed to the chat explicitly,
        // since the test builds the two activities separately.
        Shadows.shadowOf(chat).receiveResult(open, result.getResultCode(), result.getResultIntent());
        waitInbox("退款将在3个工作日内原路返回。");
    }

    /** An expired session: the desk answers 401 without a result, and its message is shown. */
    @Test
    public void expiredSessionShowsDeskMessage() throws Exception {
        // Only site, employee and session id are set; the session id is one the desk answers with
        // 401, and the tip must show its message.
        GlobalParams.loginResult = new LoginResult();
        GlobalParams.loginResult.setSiteId("20170001");
        GlobalParams.loginResult.setEmId("E102");
        GlobalParams.loginResult.setSessionId("j24-expired");
        Robolectric.buildActivity(QuickReplyActivity.class).setup();
        waitFor("the desk's message", () -> "err=401, 未登录或会话已失效".equals(tip()));
    }

    private static void search(QuickReplyActivity replies, String text) {
        ((EditText) replies.findViewById(R.id.et_replysearch)).setText(text);
        replies.findViewById(R.id.iv_replysearch).performClick();
    }
}
