/*
 * Marks the creation of a work order. encode sends "@startJob@" followed by the order code as the
 * body, along with the subject. forConversation attaches the message to the sender's conversation
 * and sets its display name. The message is stored but not counted.
 */
package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

/**
 * 创建工单
 */
public class StartJobTag extends HLMessageContent {

    private String mOrderCode;
    private String mText = "创建工单";
    private String mSubject;

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    /**
     * Each call appends the code to mText. With the default text, code "A1" gives "创建工单A1", and a
     * second call with "B2" gives "创建工单A1B2".
     */
    public void setOrderCode(String orderCode) {
        mOrderCode = orderCode;
        mText += orderCode;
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
        // The base encoding runs first, and then the body and subject are set here.
        super.encode(xmppMessage);
        // A null order code produces the body "@startJob@null".
        xmppMessage.setBody("@startJob@" + mOrderCode);
        xmppMessage.setSubject(mSubject);
    }

    @Override
    public void forConversation(HLMessage msg) {
        // 获取对应的会话
        HLConversation conver = AikfIMImp.getInstance().getConversation(msg.getFrom());
        if (conver != null) {
            conver.addMessage(msg);
            msg.setFromName(conver.getTargetName());
        }
    }

    @Override
    public String toString() {
        return "StartJobTag{" +
                "mOrderCode='" + mOrderCode + '\'' +
                '}';
    }
}
