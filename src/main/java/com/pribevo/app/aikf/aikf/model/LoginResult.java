/*
 * Plain holder for the fields of a successful login. Setters store values as given, and fields
 * that are never set stay null.
 */
package com.pribevo.app.aikf.aikf.model;

public class LoginResult {
    /**
     * BaseRequestParams reads this and sends it as the JSESSIONID cookie value, so a null here
     * produces the literal cookie JSESSIONID=null.
     */
    private String sessionId;

    private String uId;

    private String siteId;

    private String machineId;

    private String emId;

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEmId() {
        return emId;
    }

    public void setEmId(String emId) {
        this.emId = emId;
    }
}
