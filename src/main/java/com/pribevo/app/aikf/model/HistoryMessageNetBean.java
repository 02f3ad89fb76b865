/*
 * Holds a customer name together with a list of message records, each record being five plain
 * String fields with getters and setters. There is no logic beyond storing and returning the
 * values.
 */
package com.pribevo.app.aikf.model;

import java.util.List;

public class HistoryMessageNetBean {

    private String custName;
    /**
     * The message records in list order; null until setData is called.
     */
    private List<ListItem> data;

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public List<ListItem> getData() {
        return data;
    }

    public void setData(List<ListItem> data) {
        this.data = data;
    }

    /**
     * One message record; every field is a String and is returned exactly as stored, including
     * null.
     */
    public static class ListItem {

        private String msgfrom;
        private String msgevent;
        private String msgcontext;
        private String msgowner;
        private String msgtime;

        public String getMsgfrom() {
            return msgfrom;
        }

        public void setMsgfrom(String msgfrom) {
            this.msgfrom = msgfrom;
        }

        public String getMsgevent() {
            return msgevent;
        }

        public void setMsgevent(String msgevent) {
            this.msgevent = msgevent;
        }

        public String getMsgcontext() {
            return msgcontext;
        }

        public void setMsgcontext(String msgcontext) {
            this.msgcontext = msgcontext;
        }

        public String getMsgowner() {
            return msgowner;
        }

        public void setMsgowner(String msgowner) {
            this.msgowner = msgowner;
        }

        public String getMsgtime() {
            return msgtime;
        }

        public void setMsgtime(String msgtime) {
            this.msgtime = msgtime;
        }
    }
}
