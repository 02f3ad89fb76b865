/*
 * Plain data holder in which every field has a matching getter and setter that store and return
 * the value unchanged. It does no validation and derives no values.
 */
package com.pribevo.app.aikf.aikf.model;

public class OtherCustom {
    private String name;
    private String mobile;
    private String email;
    private String mima;
    /**
     * 其他客服id
     */
    private String mjid;
    /**
     * Primitive fields default to 0 when never set, so a status, login, remark or channel of 0
     * cannot be told apart from a missing value.
     */
    private int status;
    private int login;
    /**
     * Held as a long; no unit or epoch is enforced here, and both time fields stay 0 until set.
     */
    private long logontime;
    private long lasttime;
    /**
     * The class does not relate connectingNum to maxNum. Nothing stops a value above the maximum
     * or below zero, so any such check belongs to the caller.
     */
    private int connectingNum;
    private int maxNum;
    private String department;
    private String cjid;
    private int remark;
    private String nickname;
    /**
     * Kept as a single String rather than a list; any splitting or parsing of it happens outside
     * this class.
     */
    private String waitList;
    private String groupCode;
    private int channel;
    private String authority;

    public String getMjid() {
        return mjid;
    }

    public void setMjid(String mjid) {
        this.mjid = mjid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public long getLogontime() {
        return logontime;
    }

    public void setLogontime(long logontime) {
        this.logontime = logontime;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getConnectingNum() {
        return connectingNum;
    }

    public void setConnectingNum(int connectingNum) {
        this.connectingNum = connectingNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCjid() {
        return cjid;
    }

    public void setCjid(String cjid) {
        this.cjid = cjid;
    }

    public int getRemark() {
        return remark;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMima() {
        return mima;
    }

    public void setMima(String mima) {
        this.mima = mima;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWaitList() {
        return waitList;
    }

    public void setWaitList(String waitList) {
        this.waitList = waitList;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
