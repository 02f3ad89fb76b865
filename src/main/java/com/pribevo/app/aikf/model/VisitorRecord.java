/*
 * Holds one page of records as a list of ListItem, where every field is a String with a plain
 * getter and setter and no logic.
 */
package com.pribevo.app.aikf.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of visitor records. Items are Serializable because the list screens hand one to the
 * details screen in a Bundle.
 */
public class VisitorRecord {

    /**
     * Stays null until setList runs, and null is different from an empty page.
     */
    private List<ListItem> list;

    public List<ListItem> getList() {
        return list;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    /**
     * One finished conversation with a visitor.
     */
    public static class ListItem implements Serializable {

        /**
         * All fields, including times and ids, are Strings. Nothing here parses them, so a format
         * check belongs to the caller.
         */
        private String visitorName;
        private String channel;
        private String commentLevel;
        private String createTime;
        private String talkTime;
        private String custId;
        private String converId;

        public String getVisitorName() {
            return visitorName;
        }

        public void setVisitorName(String visitorName) {
            this.visitorName = visitorName;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getCommentLevel() {
            return commentLevel;
        }

        public void setCommentLevel(String commentLevel) {
            this.commentLevel = commentLevel;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getTalkTime() {
            return talkTime;
        }

        public void setTalkTime(String talkTime) {
            this.talkTime = talkTime;
        }

        public String getCustId() {
            return custId;
        }

        public void setCustId(String custId) {
            this.custId = custId;
        }

        public String getConverId() {
            return converId;
        }

        public void setConverId(String converId) {
            this.converId = converId;
        }
    }
}
