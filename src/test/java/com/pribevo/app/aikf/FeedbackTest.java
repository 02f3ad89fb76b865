/*
 * Tests the feedback page through its views, then reads what the stub server recorded from its
 * state endpoint. Each content is made unique with the current time, so contacts() matches only
 * entries from this test. One test fills the content by voice and submits with a phone number. The
 * other checks that malformed contacts are stopped in the app and that a refusal from the server
 * is shown.
 */
package com.pribevo.app.aikf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.FeedbackActivity;
import com.pribevo.app.aikf.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Feedback, as zhao@kf. */
public class FeedbackTest extends AppTest {

    /** The contacts the desk got with this content. */
    static String contacts(String content) throws Exception {
        StringBuilder s = new StringBuilder();
        // Appends the contact and a ';' for each recorded entry whose content matches: two matches
        // give "a;b;", none gives "".
        for (Object f : JSON.parseObject(stub("state")).getJSONArray("feedback")) {
            if (content.equals(((JSONObject) f).getString("content"))) s.append(((JSONObject) f).getString("contact")).append(';');
        }
        return s.toString();
    }

    /**
     * Fills both fields and clicks commit; the test waits for the result afterwards.
     */
    static void commit(FeedbackActivity page, String content, String contact) {
        ((EditText) page.findViewById(R.id.et_feedback)).setText(content);
        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText(contact);
        page.findViewById(R.id.btn_feedback_commit).performClick();
    }

    /** Voice input fills the content; with a phone number it is submitted. */
    @Test
    public void voiceContentSubmitted() throws Exception {
        HomeActivity home = MeTest.me();
        home.findViewById(R.id.me_feedback).performClick();
        FeedbackActivity page = start(nextStarted(home));
        page.findViewById(R.id.ll_feedback_speak).performClick();
        // The timestamp makes the content unique, so entries left in the stub's state by earlier
        // tests never match.
        final String said = "j15a语音" + System.currentTimeMillis();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(said)));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        EditText content = page.findViewById(R.id.et_feedback);
        assertEquals(said, content.getText().toString());

        ((EditText) page.findViewById(R.id.et_feedback_phone)).setText("13812345678");
        page.findViewById(R.id.btn_feedback_commit).performClick();
        waitFor("the feedback submitted", () -> "13812345678;".equals(contacts(said)));
        waitFor("the success tip", () -> "反馈提交成功".equals(tip()));
    }

    /** The contact must be a phone or QQ number (else nothing is sent); the desk's refusal is shown. */
    @Test
    public void contactCheckedRefusalShown() throws Exception {
        MeTest.me();
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final String content = "j15a联系方式" + System.currentTimeMillis();
        // Each malformed contact is committed with the same content. The later wait for exactly
        // "10000;" shows that none of them reached the server.
        for (String bad : new String[]{"", "01234", "1234", "qq12345", "1234567890123456"}) commit(page, content, bad);
        waitFor("the refused contact", () -> "手机或QQ号格式不正确".equals(tip()));
        commit(page, content, "10000");
        waitFor("sent with the QQ number", () -> "10000;".equals(contacts(content)));
        commit(page, "", "10000");
        // String.valueOf turns a missing tip into "null", so the check never throws while it
        // waits.
        waitFor("the refusal", () -> String.valueOf(tip()).endsWith("很抱歉, 反馈提交失败"));
    }
}
