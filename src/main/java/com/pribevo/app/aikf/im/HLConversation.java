/*
 * Holds a conversation's stored fields and an extras map that ORMLite writes into one serialized
 * column. Beside them is an unstored message list that the counting and last-message methods read
 * live.
 */
package com.pribevo.app.aikf.im;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话. 以 ORMLite 存储, 以 targetId 为主键 (内存中的会话表也按 targetId 索引);
 * 消息不存在会话表中, 由 HLImBase 单独读取后加入.
 */
@DatabaseTable
public class HLConversation {

    /**
     * The key has no default, unlike createTime and uid, so it must be set before the row is
     * saved.
     */
    @DatabaseField(id = true)
    private String targetId;

    /* 0 已接入, 1 等待接入 */
    @DatabaseField
    private int type;

    @DatabaseField
    private String targetName;

    /* 毫秒时间戳 */
    @DatabaseField
    private String createTime = String.valueOf(System.currentTimeMillis());

    /**
     * A new random value is made for each constructed instance, independent of the targetId key.
     */
    @DatabaseField
    private String uid = UUID.randomUUID().toString();

    /* 附加信息, 如 "openid", "converid", "channel", "needRemove" */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> extras = new HashMap<String, Object>();

    /* 不存储; 可在接收线程加入消息时被界面遍历 */
    private List<HLMessage> messages = new CopyOnWriteArrayList<HLMessage>();

    /**
     * The value is returned as set. ExitWaitEvent removes a conversation only when this is 1.
     */
    public int getType() {
        return type;
    }

    /**
     * Nothing here checks that the value is 0 or 1.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUid() {
        return uid;
    }

    /**
     * 返回会话自身的消息列表 (不是副本)
     */
    public List<HLMessage> getAllMessages() {
        return messages;
    }

    /**
     * There is no duplicate check, so a message added twice is counted twice by getUnreadMsgCount.
     */
    public void addMessage(HLMessage message) {
        messages.add(message);
    }

    /**
     * 未读且需要计数的消息条数
     */
    public int getUnreadMsgCount() {
        int count = 0;
        // The loop walks a snapshot of the copy-on-write list, so a message added during the loop
        // is counted only on the next call.
        for (HLMessage message : messages) {
            HLMessageContent content = message.getContent();
            // A message with null content is never counted, even when it is unread.
            if (message.isUnread() && content != null && content.isNeedCount()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 没有消息时返回 null
     */
    public HLMessage getLastMessage() {
        // The last element is the most recent addMessage, because adding always appends.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void putString(String key, String value) {
        // putString and putBoolean share one map, so a later put for a key replaces the earlier
        // value whatever its type.
        extras.put(key, value);
    }

    public String getString(String key) {
        // Returns null when the key is absent, and throws ClassCastException when the key holds a
        // Boolean from putBoolean.
        return (String) extras.get(key);
    }

    public void putBoolean(String key, boolean value) {
        extras.put(key, value);
    }

    /**
     * 没有该值时返回 false
     */
    public boolean getBoolean(String key) {
        // A value of another type under the key, such as a String, also yields false.
        return Boolean.TRUE.equals(extras.get(key));
    }
}
