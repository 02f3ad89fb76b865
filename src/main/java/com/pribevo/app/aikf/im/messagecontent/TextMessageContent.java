/*
 * Plain text chat content. encode sends the text as the default body, an extra body tagged
 * "channel" and the subject. decode keeps the default body passed through the inherited html
 * method. forConversation attaches the message to the sender's conversation. The content is both
 * counted and stored.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

public class TextMessageContent extends HLMessageContent {

    private String subject;

    private String text;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isNeedCount() {
        return true;
    }

    @Override
    public boolean isNeedStorage() {
        return true;
    }

    @Override
    public void encode(Message xmppMessage) {
        xmppMessage.setBody(text);
        // Adds a body whose language tag is "channel" and whose text is "android", in the same
        // tagged-body form that other contents read with getBody(tag).
        xmppMessage.addBody("channel", "android");
        xmppMessage.setSubject(subject);
    }

    @Override
    public void decode(Message xmppMessage) {
        // Only the default body is read; the channel body and the subject are not decoded.
        text = html(xmppMessage.getBody());
    }

    @Override
    public void forConversation(HLMessage msg) {
        // 获取对应的会话
        HLConversation conver = AikfIMImp.getInstance().getConversation(msg.getFrom());
        // A message from a sender with no conversation is not attached and gets no display name.
        if (conver != null) {
            conver.addMessage(msg);
            msg.setFromName(conver.getTargetName());
        }
    }

    @Override
    public String toString() {
        return "TextMessageContent{" +
                "text='" + text + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
