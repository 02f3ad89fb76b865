/*
 * Holds the messages of one record as a list of ListItem with plain getters and setters.
 */
package com.pribevo.app.aikf.model;

import java.util.List;

/**
 * The messages of one visitor record.
 */
public class VisitorRecordDetails {

    private List<ListItem> list;

    public List<ListItem> getList() {
        return list;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    /**
     * One message. msgOwner: 0 visitor, 1 and 9 robot, 2 agent, 8 system tag; msgTime is
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static class ListItem {

        /**
         * This is an int code, so any value outside those listed needs its own default case at the
         * caller.
         */
        private int msgOwner;
        private String content;
        /**
         * The time is a String in the stated pattern and must be parsed before any date
         * arithmetic.
         */
        private String msgTime;

        public int getMsgOwner() {
            return msgOwner;
        }

        public void setMsgOwner(int msgOwner) {
            this.msgOwner = msgOwner;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(String msgTime) {
            this.msgTime = msgTime;
        }
    }
}
