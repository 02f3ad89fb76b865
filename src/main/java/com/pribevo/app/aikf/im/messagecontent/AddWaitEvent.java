/*
 * Carries the notice that a customer is waiting. decode reads the customer's open id, name,
 * channel and last message from language-tagged XMPP bodies. forConversation then opens a local
 * conversation keyed by that open id if none exists yet. decode must run before forConversation,
 * because the new conversation takes its target id, name and extras from the decoded fields. The
 * content itself is neither counted nor stored.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

/**
 * 添加顾客
 */
public class AddWaitEvent extends HLMessageContent {

    /**
     * The last thing the customer said, with the end-of-conversation marker replaced by readable
     * text during decode.
     */
    private String lastWord;

    private String openId;

    private String channel;

    /* 顾客的姓名 */
    private String custName;

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLastWord() {
        return lastWord;
    }

    public void setLastWord(String lastWord) {
        this.lastWord = lastWord;
    }

    @Override
    public boolean isNeedCount() {
        return false;
    }

    @Override
    public boolean isNeedStorage() {
        return false;
    }

    @Override
    public void decode(Message message) {
        // Each field is read from the body tagged with that language. A missing "lastword" body
        // leaves lastWord null.
        openId = message.getBody("openid");
        custName = message.getBody("custname");
        channel = message.getBody("channel");
        lastWord = message.getBody("lastword");
        // For example, "hi@endConver@" becomes "hi请求人工服务". The marker is used as a regex, and none
        // of its characters are special.
        if (lastWord != null)
            lastWord = lastWord.replaceAll("@endConver@", "请求人工服务");

    }

    @Override
    public void forConversation(HLMessage message) {
        // The lookup uses the open id, not the message sender, so a second wait event for the same
        // customer changes nothing.
        HLConversation conver = AikfIMImp.getInstance().getConversation(openId);

        if (conver == null) {
            // 创建新会话
            conver = new HLConversation();
            conver.setType(1);
            conver.setTargetId(openId);
            conver.setTargetName(custName);
            conver.putString("openid", openId);
            conver.putString("channel", channel);
            // The creation time is the message's received time, not the current clock.
            conver.setCreateTime(message.getReceivedTime());

            // 添加会话到数据库
            AikfIMImp.getInstance().addConversation(conver, false);
            // The event message becomes the first message only of a conversation created here; an
            // existing conversation gets nothing.
            conver.addMessage(message);
            message.setFromName(custName);
        }
    }

    @Override
    public String toString() {
        return "AddWaitEvent{" +
                "lastWord='" + lastWord + '\'' +
                ", openId='" + openId + '\'' +
                ", channel='" + channel + '\'' +
                ", custName='" + custName + '\'' +
                '}';
    }
}
