/*
 * Marks the end of a human-service session. encode sends the "@endConver@" marker body along with
 * the subject. forConversation closes the sender's local conversation, unless it is flagged
 * "cannotRemove"; such a conversation is kept, flagged "needRemove" and updated instead. The
 * message is stored but not counted.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

/**
 * 人工服务结束
 */
public class EndConversationTag extends HLMessageContent {

    private String subject;

    /**
     * The default display text; the one-argument constructor or the setter replaces it.
     */
    private String text = "人工服务结束";

    public EndConversationTag() {
    }

    public EndConversationTag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public boolean isNeedCount() {
        return false;
    }

    @Override
    public boolean isNeedStorage() {
        return true;
    }

    @Override
    public void encode(Message xmppMessage) {
        // This is the same marker string that AddWaitEvent.decode rewrites in a customer's last
        // word.
        xmppMessage.setBody("@endConver@");
        xmppMessage.setSubject(subject);
    }

    @Override
    public void forConversation(HLMessage msg) {
        // 获取对应的会话
        HLConversation conver = AikfIMImp.getInstance().getConversation(msg.getFrom());
        if (conver != null) {
            // A conversation that must not be removed now is only marked for later removal and
            // persisted, so it stays listed.
            if (conver.getBoolean("cannotRemove")) {
                conver.putBoolean("needRemove", true);
                AikfIMImp.getInstance().updateConversation(conver);
            } else {
                AikfIMImp.getInstance().removeConversation(conver);
            }
            // The message is still attached and named after removeConversation, on the same object
            // that call received.
            conver.addMessage(msg);
            msg.setFromName(conver.getTargetName());
        }
    }

    @Override
    public String toString() {
        return "EndConversationTag{" +
                "subject='" + subject + '\'' +
                '}';
    }
}
