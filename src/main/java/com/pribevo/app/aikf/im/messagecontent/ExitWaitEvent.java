package com.pribevo.app.aikf.im.messagecontent;

import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;

import org.jivesoftware.smack.packet.Message;

/**
 * 顾客退出排队
 */
public class ExitWaitEvent extends HLMessageContent {

    private String openId;

    @Override
    public boolean isNeedStorage() {
        return false;
    }

    @Override
    public void decode(Message message) {
        openId = message.getBody("openid");
    }

    @Override
    public void forConversation(HLMessage message) {
        // Waiting conversations are keyed by openId (see AddWaitEvent). The message itself is
        // never added to a conversation; the receive listener's EventBus post refreshes the lists.
        HLConversation conver = AikfIMImp.getInstance().getConversation(openId);
        if (conver != null && conver.getType() == 1) {
            AikfIMImp.getInstance().removeConversation(conver);
        }
    }

    @Override
    public String toString() {
        return "ExitWaitEvent{" +
                "openId='" + openId + '\'' +
                '}';
    }
}
