/*
 * Drives the agent's chat end to end under Robolectric. Each test logs in and accepts a visitor
 * conversation through helpers inherited from VisitorBase. It then makes the visitor act through
 * stub control endpoints and waits on the main looper until the list row, the IM model or the
 * visitor's received messages show the result. Sends go through the send button, the IME send
 * action, the photo picker, the camera and speech recognition, with results injected through
 * Robolectric shadows. The static helpers at the end collect message texts, write a small file to
 * send as a picture and supply the content provider that the camera path calls.
 */
package com.pribevo.app.aikf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.adapter.ChatAdapter;
import com.pribevo.app.aikf.adapter.HistoryMessageAdapter;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.StartConversationTag;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.model.HistoryMessageNetBean;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatTest extends VisitorBase {

    /** The visitor's text and image arrive unread; the agent sends text, pictures and voice, then 结束. */
    @Test
    public void chat() throws Exception {
        HomeActivity home = startAndLogin();
        final RecyclerView accessed = accept(home, "你好");
        // The visitor sends a text and then an image, so the accessed row's unread count reaches 2
        // while the chat is still closed.
        stub("visitor/say?openid=" + openid + "&text=hello");
        stub("visitor/image?openid=" + openid + "&url=http://aikf.oss-cn-beijing.aliyuncs.com/j13.png");
        waitFor("two unread", () -> "2".equals(((TextView) row(accessed).findViewById(R.id.conversation_unread_num)).getText().toString()));
        final ChatActivity chat = openChat(home, accessed);
        // The latest message is last in getAllMessages, so the image sent just before is at size()
        // - 1.
        List<HLMessage> messages = AikfIMImp.getInstance().getConversation(chat.getIntent().getStringExtra("conversation_targetId")).getAllMessages();
        assertEquals("http://aikf.oss-cn-beijing.aliyuncs.com/j13.png",
                ((ImageMessageContent) messages.get(messages.size() - 1).getContent()).getImageUrl());

        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("button");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Waits for each send to reach the visitor before the next one, so the send button and the
        // IME action are checked on their own.
        waitInbox("button");
        input.setText("ime");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitInbox("ime");

        File picked = new File(chat.getCacheDir(), "j13pick.png");
        write(picked);
        // The function panel's entries are found by their tag text, not by id.
        chat.findViewById(R.id.layout_chat_func).findViewWithTag("照片").performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitImage("j13pick.png");

        // the device's media scanner, which the platform asks for a file:// camera output of an app targeting < 30
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        // The provider must be registered before this click, because the camera path calls it.
        chat.findViewById(R.id.layout_chat_func).findViewWithTag("拍照").performClick();
        Intent camera = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // No camera app runs, so the test itself writes the file at the EXTRA_OUTPUT path, and the
        // result intent is null as it is for a camera given EXTRA_OUTPUT.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getName());

        chat.findViewById(R.id.chat_input_type).performClick();
        View voice = chat.findViewById(R.id.chat_voice);
        // Waits for layout, because the touch at (2, 2) must fall inside the button's bounds.
        waitFor("voice button laid out", () -> voice.getWidth() > 0);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, 2, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("语音识别的话")));
        // Delivers the recognition result to the recognizer created by the down and up touches, as
        // if speech had been heard.
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        waitInbox("语音识别的话");

        // Finishing sends the end marker to the visitor, closes the chat and removes the row; each
        // is waited on in turn.
        chat.findViewById(R.id.chat_finish).performClick();
        waitInbox("@endConver@");
        waitFor("chat closed", chat::isFinishing);
        waitFor("row removed", () -> row(accessed) == null);
    }

    /** The visitor's @endConver@ removes the conversation and closes its open chat. */
    @Test
    public void visitorEndClosesChat() throws Exception {
        HomeActivity home = startAndLogin();
        final RecyclerView accessed = accept(home, "拜拜");
        ChatActivity chat = openChat(home, accessed);
        stub("visitor/end?openid=" + openid);
        waitFor("chat closed", chat::isFinishing);
        // The visitor's end removes the conversation from the IM model, not only from the screen.
        assertNull(AikfIMImp.getInstance().getConversation(chat.getIntent().getStringExtra("conversation_targetId")));
        waitFor("row removed", () -> row(accessed) == null);
    }

    /** With the IM connection gone, a text and a picture that cannot be sent say so. */
    @Test
    public void failedSendsAreShown() throws Exception {
        HomeActivity home = startAndLogin();
        ChatActivity chat = openChat(home, accept(home, "断线"));
        // Disconnects after the chat is open, so every later send fails.
        AikfIMImp.getInstance().disconnect();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("lost");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitFor("text failure", () -> "发送失败".equals(tip()));
        // Kept so the image wait below accepts only a newer dialog; both failures show the same
        // text, and re-reading the first tip would pass too early.
        final Dialog textTip = ShadowDialog.getLatestDialog();

        File picked = new File(chat.getCacheDir(), "j24lost.png");
        write(picked);
        chat.findViewById(R.id.layout_chat_func).findViewWithTag("照片").performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("image failure", () -> ShadowDialog.getLatestDialog() != textTip && "发送失败".equals(tip()));
    }

    /** The IM model's store: an accessed conversation and its messages come back through loadData (as at the app's start). */
    @Test
    public void conversationReloadsFromStore() throws Exception {
        HomeActivity home = startAndLogin();
        ChatActivity chat = openChat(home, accept(home, "在的"));
        String targetId = chat.getIntent().getStringExtra("conversation_targetId");
        ((EditText) chat.findViewById(R.id.chat_input)).setText("stored reply");
        chat.findViewById(R.id.chat_send_btn).performClick();
        stub("visitor/say?openid=" + openid + "&text=stored");
        // Captured before the reload so the reload can be shown to build a new object.
        final HLConversation before = AikfIMImp.getInstance().getConversation(targetId);
        waitFor("sent and received", () -> texts(before).contains("stored") && inbox().contains("stored reply"));

        final boolean[] loaded = new boolean[1];
        AikfIMImp.getInstance().loadData(new HLCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                loaded[0] = true;
            }

            @Override
            public void onError(int errCode, String message) {
            }
        });
        waitFor("loaded", () -> loaded[0]);
        HLConversation after = AikfIMImp.getInstance().getConversation(targetId);
        // The reloaded conversation is a different object that is also in the list returned by
        // getConversations(0).
        assertTrue(after != before && AikfIMImp.getInstance().getConversations(0).contains(after));
        // The openid, the converid and the target name survive the round trip through the store.
        assertEquals(openid + " " + before.getString("converid") + " " + custName,
                after.getString("openid") + " " + after.getString("converid") + " " + after.getTargetName());
        // texts() sorts in String order, so the list shows code-point order and not the order
        // messages were sent: the visitor's text, the reply, the start tags and the greeting.
        assertEquals("[stored, stored reply, 人工服务开始, 在的, 对话开始]", texts(after).toString());
    }

    /** A visitor's message with no subject arrives; two &nbsp; in the history and in a message are two spaces. */
    @Test
    public void plainMessagesAndSpacesArrive() throws Exception {
        HomeActivity home = startAndLogin();
        ChatActivity chat = openChat(home, accept(home, "x&nbsp;&nbsp;y"));
        // The empty subject parameter gives the message no subject. The text is URL-encoded
        // because a raw '&' in it would split the query.
        stub("visitor/say?subject=&openid=" + openid + "&text=" + URLEncoder.encode("a&nbsp;&nbsp;b", "UTF-8"));
        final List<String> texts = new ArrayList<>();
        waitFor("the plain message", () -> {
            // Cleared on each poll, so the list holds only the messages present at the latest
            // check.
            texts.clear();
            for (HLMessage m : AikfIMImp.getInstance().getConversation(chat.getIntent().getStringExtra("conversation_targetId")).getAllMessages()) {
                if (m.getContent() instanceof TextMessageContent) texts.add(((TextMessageContent) m.getContent()).getText());
            }
            return texts.contains("a  b");
        });
        // The greeting accepted at the start also arrives with each pair of &nbsp; as two spaces.
        assertTrue(texts.toString(), texts.contains("x  y"));
    }

    /**
     * Collects each message's text and sorts the result. Any content that is not
     * TextMessageContent is cast to StartConversationTag, so it must only be used on conversations
     * holding text and start tags.
     */
    private static List<String> texts(HLConversation c) {
        List<String> texts = new ArrayList<>();
        for (HLMessage m : c.getAllMessages()) {
            HLMessageContent content = m.getContent();
            texts.add(content instanceof TextMessageContent ? ((TextMessageContent) content).getText() : ((StartConversationTag) content).getText());
        }
        Collections.sort(texts);
        return texts;
    }

    /**
     * Content provider created under the authority "media" for the camera path. Only call does any
     * work; the query, insert, delete and update methods return null or 0.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Hands the path argument back as a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Creates any missing parent directories, then writes eight fixed bytes, so the file exists
     * and is not empty when it is picked or sent.
     */
    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
    }

    /** The picture reached the OSS stand-in and then the visitor, as an image message. */
    private void waitImage(final String name) throws Exception {
        // Looks for a message the visitor received whose img alt is the file name and whose src is
        // on the upload host.
        waitFor("image " + name + " sent", () -> {
            for (String body : inbox()) {
                if (body.startsWith("<img alt=\"" + name + "\" src=\"http://aikf.oss-cn-beijing.aliyuncs.com/")) {
                    String key = body.replaceFirst(".*src=\"http://[^/]+/([^\"]*)\".*", "$1");
                    return stub("state").contains("\"" + key + "\"");
                }
            }
            return false;
        });
    }

    /** Rows whose data the lists get from history: a message after one without a time, a robot's history entry (owner 9). */
    @Test
    public void historyRowsBind() {
        // The first message has no sent time; binding row 1 after it must still show the second
        // message's text.
        HLMessage untimed = new HLMessage(), next = new HLMessage();
        untimed.setDirection(HLMessage.Direction.SEND);
        untimed.setContent(new StartConversationTag("对话开始"));
        TextMessageContent text = new TextMessageContent();
        text.setText("您好");
        next.setDirection(HLMessage.Direction.SEND);
        next.setSentTime("" + System.currentTimeMillis());
        next.setContent(text);
        ChatAdapter chat = new ChatAdapter();
        chat.setList(Arrays.asList(untimed, next));
        assertEquals("您好", ((TextView) QueueTest.rebind(chat, 1).findViewById(R.id.item_chat_text)).getText().toString());

        HistoryMessageAdapter history = new HistoryMessageAdapter();
        // A single history entry whose owner is "9", parsed by fastjson into the adapter's item
        // type; row 0 must show its text.
        history.setList(JSON.parseArray("[{\"msgowner\":\"9\",\"msgcontext\":\"机器人回复\",\"msgtime\":\"2024-03-01 10:05:12\"}]",
                HistoryMessageNetBean.ListItem.class));
        assertEquals("机器人回复", ((TextView) QueueTest.rebind(history, 0).findViewById(R.id.item_chat_text)).getText().toString());
    }
}
