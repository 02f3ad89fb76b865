/*
 * Marks a conversation handed over from another agent. decode takes the "keyword" body as the
 * display text. forConversation loads the conversation's history from the server, stores and
 * attaches it flagged fromRobot with the customer as sender, and then attaches and stores the
 * transfer message. If the request fails, only the transfer message is attached and stored. The
 * content is stored but not counted.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 收到会话转接
 */
public class TransferConversationTag extends HLMessageContent {

    /* 关键字 */
    private String text = "收到一个转接";

    public TransferConversationTag() {
    }

    public TransferConversationTag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void decode(Message xmppMessage) {
        // A missing "keyword" body sets text to null, replacing the default.
        text = xmppMessage.getBody("keyword");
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
    public void forConversation(final HLMessage msg) {
        // 获取对应的会话
        final HLConversation conver = AikfIMImp.getInstance().getConversation(msg.getFrom());
        if (conver != null) {

            // The name is set before the asynchronous request, so it is present whichever callback
            // runs.
            msg.setFromName(conver.getTargetName());

            String openid = conver.getString("openid");
            String converid = conver.getString("converid");
            // Same request and arguments as StartConversationTag, taken from the conversation's
            // stored openid and converid extras.
            AikfRequest.historyMessageDetails(openid, converid, "1", "2147483647", new AikfRequest.RequestCallback<List<HLMessage>>() {
                @Override
                public void onSuccess(List<HLMessage> result) {
                    for (HLMessage message : result) {
                        // History messages are reassigned to the customer's target id and name,
                        // whatever sender the server gave.
                        message.setFrom(conver.getTargetId());
                        message.setFromName(conver.getTargetName());
                        message.putBoolean("fromRobot", true);

                        AikfIMImp.getInstance().insertMessage(message);
                    }
                    // The transfer message is added and stored after the history, so it comes after it.
                    for (HLMessage message : result) {
                        conver.addMessage(message);
                    }
                    conver.addMessage(msg);
                    AikfIMImp.getInstance().insertMessage(msg);
                }

                @Override
                public void onError(int errcode, String errorMsg) {
                    // On error no history is fetched, and only the transfer message is attached
                    // and stored.
                    conver.addMessage(msg);
                    AikfIMImp.getInstance().insertMessage(msg);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "TransferConversationTag{" +
                "text='" + text + '\'' +
                '}';
    }
}
