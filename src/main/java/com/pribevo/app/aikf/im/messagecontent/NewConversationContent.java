/*
 * Announces that the following messages belong to a new server-side conversation. decode reads the
 * conversation id, customer uuid, name and channel from language-tagged bodies. forConversation
 * creates a local conversation for the sender if it has none, copying those fields as string
 * extras, so decode must run first. The content is neither counted nor stored.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

/**
 * 接收接下来的消息需要获取新会话ID
 */
public class NewConversationContent extends HLMessageContent {

    private String openId;

    private String channel;

    private String custName;

    private String subject;

    private String converId;

    public String getConverId() {
        return converId;
    }

    public void setConverId(String converId) {
        this.converId = converId;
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

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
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
        return false;
    }

    @Override
    public void decode(Message xmppMessage) {
        converId = xmppMessage.getBody("converid");
        openId = xmppMessage.getBody("uuid");
        custName = xmppMessage.getBody("custname");
        channel = xmppMessage.getBody("channel");
        // The subject body's tag is the channel and the uuid joined by '|', so it can only be read
        // after both are decoded. For example, channel "wx" and uuid "u1" read the body tagged
        // "wx|u1".
        subject = xmppMessage.getBody(channel + "|" + openId);
    }

    @Override
    public void forConversation(HLMessage message) {
        // 判断是否对应的有会话，会话没有创建的情况，取一个新会话
        HLConversation conversation = AikfIMImp.getInstance().getConversation(message.getFrom());
        if (conversation == null) {
            conversation = new HLConversation();
            conversation.setTargetId(message.getFrom());
            conversation.setTargetName(custName);
            conversation.putString("openid", openId);
            conversation.putString("subject", subject);
            conversation.putString("channel", channel);
            conversation.putString("converid", converId);
            conversation.setCreateTime(message.getReceivedTime());
            // 添加会话
            AikfIMImp.getInstance().addConversation(conversation);

            // The message itself is not attached; only its display name is set, and only when a
            // conversation was created here.
            message.setFromName(custName);
        }
    }

    @Override
    public String toString() {
        return "NewConversationContent{" +
                "openId='" + openId + '\'' +
                ", channel='" + channel + '\'' +
                ", custName='" + custName + '\'' +
                ", subject='" + subject + '\'' +
                ", converId='" + converId + '\'' +
                '}';
    }
}
