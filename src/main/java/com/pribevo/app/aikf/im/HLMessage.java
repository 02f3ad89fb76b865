/*
 * Holds one chat message: sender and receiver, direction, read flag, times, a serialized content
 * object and an extras map of flags. HLConversation.getUnreadMsgCount reads isUnread and
 * getContent from it, and toString gives a short log form.
 */
package com.pribevo.app.aikf.im;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.UUID;

/**
 * 一条消息. 以 ORMLite 存储, id 在创建时生成.
 */
@DatabaseTable
public class HLMessage {

    /**
     * By default ORMLite stores an enum by its constant name, so renaming a constant stops old
     * rows from reading back.
     */
    public enum Direction {
        SEND, RECEIVE
    }

    /**
     * The primary key is a random UUID given to each new instance, so every message created in
     * code gets a distinct key.
     */
    @DatabaseField(id = true)
    private String id = UUID.randomUUID().toString();

    @DatabaseField(columnName = "from")
    private String from;

    @DatabaseField(columnName = "to")
    private String to;

    @DatabaseField
    private String fromName;

    /**
     * The column is named isUnread while the field is unread. Queries must use the column name.
     */
    @DatabaseField(columnName = "isUnread")
    private boolean unread;

    @DatabaseField
    private Direction direction;

    /* 毫秒时间戳 */
    @DatabaseField
    private String receivedTime;

    /* 毫秒时间戳 */
    @DatabaseField
    private String sentTime;

    /**
     * The content is Java-serialized as a whole into one column, so its class and subclasses must
     * stay Serializable and compatible with rows already stored.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HLMessageContent content;

    /* 附加信息, 如 "fromRobot" */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> extras = new HashMap<String, Object>();

    /**
     * ORMLite needs this constructor to create instances when reading rows. The id initializer
     * runs first, and then the stored id replaces it.
     */
    public HLMessage() {
    }

    /**
     * Only the content is set. Direction, addresses and times stay null, and unread is false.
     */
    public HLMessage(HLMessageContent content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * There is no cached count, because HLConversation recounts unread messages on each call.
     */
    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public HLMessageContent getContent() {
        return content;
    }

    public void setContent(HLMessageContent content) {
        this.content = content;
    }

    public void putBoolean(String key, boolean value) {
        extras.put(key, value);
    }

    /**
     * 没有该值时返回 false
     */
    public boolean getBoolean(String key) {
        // A value of another type under the key also yields false.
        return Boolean.TRUE.equals(extras.get(key));
    }

    @Override
    public String toString() {
        // The id, times, unread flag and extras are left out. The content appears through its own
        // toString.
        return "HLMessage{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", direction=" + direction +
                ", content=" + content +
                '}';
    }
}
