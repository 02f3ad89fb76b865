/*
 * Marks the start of human service in a conversation. forConversation fetches the conversation's
 * earlier messages from the server, using its stored openid and converid. It stores and attaches
 * each history message as coming from the customer with a fromRobot flag, then attaches and stores
 * the start message after them. If the request fails, the start message is still attached and
 * stored, without history. Nothing happens for a sender with no local conversation.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import java.util.List;

/**
 * 开始转人工服务
 */
public class StartConversationTag extends HLMessageContent {

    /**
     * The default display text, replaced by the constructor or the setter.
     */
    private String text = "人工服务开始";

    public StartConversationTag() {
    }

    public StartConversationTag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isNeedCount() {
        return false;
    }

    @Override
    public boolean isNeedStorage() {
        // Although this returns false, forConversation inserts the message itself once the history
        // request settles.
        return false;
    }

    @Override
    public void forConversation(final HLMessage msg) {
        // 获取对应的会话
        final HLConversation conver = AikfIMImp.getInstance().getConversation(msg.getFrom());
        if (conver != null) {
            // The name is set before the asynchronous request, so it is present whichever callback
            // runs.
            msg.setFromName(conver.getTargetName());

            String openid = conver.getString("openid");
            String converid = conver.getString("converid");
            // The last two arguments are strings; the second is Integer.MAX_VALUE written out. A
            // conversation created by AddWaitEvent has no converid extra put.
            AikfRequest.historyMessageDetails(openid, converid, "1", "2147483647", new AikfRequest.RequestCallback<List<HLMessage>>() {
                @Override
                public void onSuccess(List<HLMessage> result) {
                    // All history is inserted before any of it is attached, and the start message
                    // comes last, so it follows the history both in storage and in the
                    // conversation.
                    for (HLMessage message : result) {
                        message.setFrom(conver.getTargetId());
                        message.setFromName(conver.getTargetName());
                        message.putBoolean("fromRobot", true);
                        AikfIMImp.getInstance().insertMessage(message);
                    }
                    for (HLMessage message : result) {
                        conver.addMessage(message);
                    }

                    conver.addMessage(msg);
                    AikfIMImp.getInstance().insertMessage(msg);
                }

                @Override
                public void onError(int errcode, String errorMsg) {
                    // On error no history is fetched, and only the start message is attached and
                    // stored.
                    conver.addMessage(msg);
                    AikfIMImp.getInstance().insertMessage(msg);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "StartConversationTag{" +
                '}';
    }
}
