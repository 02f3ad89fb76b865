/*
 * Base type for the content of an HLMessage, with defaults that subclasses can replace: every
 * message counts and is stored, and encode and decode do nothing here. It also makes sure a
 * conversation exists for a sender and undoes a few HTML entities in text.
 */
package com.pribevo.app.aikf.im;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;

/**
 * 封装消息内容
 */
public class HLMessageContent implements Serializable {

    /**
     * Default for plain content; a subclass returns false to keep a message out of counts.
     */
    public boolean isNeedCount() {
        return true;
    }

    public boolean isNeedStorage() {
        return true;
    }

    public void encode(Message packet) {

    }

    public void decode(Message packet) {

    }

    /**
     * Looks the conversation up by the sender's address and creates it only when absent, using
     * that address as both id and display name, so a repeated sender adds no duplicate.
     */
    public void forConversation(HLMessage message) {
        HLConversation conversation = AikfIMImp.getInstance().getConversation(message.getFrom());
        if (conversation == null) {
            HLConversation newConversation = new HLConversation();
            newConversation.setTargetId(message.getFrom());
            newConversation.setTargetName(message.getFrom());
            AikfIMImp.getInstance().addConversation(newConversation);
        }
    }

    /**
     * A null input gives an empty string. The listed entities are replaced in the order shown;
     * none of the replaceAll patterns contain regex metacharacters, so they act as plain text.
     */
    protected String html(String str) {
        if (str == null) {
            return "";
        }

        str = str.replaceAll("&amp;", "&");
        str = str.replace("&quot;", "\"");
        str = str.replace("&nbsp;&nbsp;", "  ");
        str = str.replace("&nbsp;", " ");
        str = str.replace("&lt;", "<");
        str = str.replaceAll("&gt;", ">");

        return str;
    }
}
