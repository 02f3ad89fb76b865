package com.pribevo.app.aikf.im;

/**
 * 接收消息的监听器
 */
public interface OnReceiveMessageListener {

    /**
     * 收到消息的处理。
     *
     * @param hlMessage 收到的消息实体。
     */
    boolean onReceiveMessage(HLMessage hlMessage);
}
