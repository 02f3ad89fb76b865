/*
 * Lazily created singleton that turns incoming Smack Message packets into HLMessage objects for
 * HLImBase.
 */
package com.pribevo.app.aikf.im;

import org.jivesoftware.smack.packet.Message;

/**
 * HLImImp
 */
public class HLImImp extends HLImBase {

    private static HLImImp mHLImImp;

    /**
     * Not synchronized, so two threads calling it at once before the first creation could each
     * build an instance.
     */
    public static HLImImp getInstance() {

        if (mHLImImp == null) {
            mHLImImp = new HLImImp();
        }

        return mHLImImp;
    }

    @Override
    protected HLMessage packageMessage(Message packet) {
        String text = packet.getBody();
        String from = packet.getFrom();

        HLMessage message = new HLMessage();

        // A packet with a null or empty body yields null, so messages that carry no text are
        // dropped. Otherwise it is marked as received and unread, with the local time in
        // milliseconds as a string.
        if (text != null && !"".equals(text)) {
            message.setDirection(HLMessage.Direction.RECEIVE);
            message.setUnread(true);
            message.setFrom(from);
            message.setTo(packet.getTo());
            message.setReceivedTime("" + System.currentTimeMillis());
        } else {
            message = null;
        }

        return message;
    }
}
