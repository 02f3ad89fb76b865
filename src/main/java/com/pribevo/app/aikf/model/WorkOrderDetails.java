/*
 * Holds the parsed details of one work order as nested data classes that have getters and setters
 * and no logic. Master carries the order fields, its handling history and the people and group
 * involved. WorkOrderSetting, the extra form fields, the transfer groups and the current group and
 * user ids sit beside it at the top level. Codes are kept as Strings, and every field is null
 * until its setter runs.
 */
package com.pribevo.app.aikf.model;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one work order: the order itself (master), the settings, the extra form fields and
 * the groups it can be transferred to.
 */
public class WorkOrderDetails {

    /**
     * Null until setMaster runs. The order's fields, history, creator and receivers are all
     * reached through it.
     */
    private Master master;
    /**
     * The switches are Strings. "1".equals(value) reads a null switch as off without throwing.
     */
    private WorkOrderSetting workOrderSetting;
    /**
     * Each entry pairs a stored field name with its label and value. The list is null, not empty,
     * when it was never set.
     */
    private List<ExtendFormFieldSetting> extendFormFieldSetting;
    /**
     * Handed to TransferOrderActivity in a Bundle, so the list and its items are Serializable.
     */
    private List<ConvertData> convertData;
    /**
     * The current group and user ids sit at the top level, outside master, and are held as
     * Strings.
     */
    private String currentGroupId;
    private String currentUserId;

    public Master getMaster() {
        return master;
    }

    public void setMaster(Master master) {
        this.master = master;
    }

    public WorkOrderSetting getWorkOrderSetting() {
        return workOrderSetting;
    }

    public void setWorkOrderSetting(WorkOrderSetting workOrderSetting) {
        this.workOrderSetting = workOrderSetting;
    }

    public List<ExtendFormFieldSetting> getExtendFormFieldSetting() {
        return extendFormFieldSetting;
    }

    public void setExtendFormFieldSetting(List<ExtendFormFieldSetting> extendFormFieldSetting) {
        this.extendFormFieldSetting = extendFormFieldSetting;
    }

    public List<ConvertData> getConvertData() {
        return convertData;
    }

    public void setConvertData(List<ConvertData> convertData) {
        this.convertData = convertData;
    }

    public String getCurrentGroupId() {
        return currentGroupId;
    }

    public void setCurrentGroupId(String currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * The order. priority "0".."3", closeReason "0".."3".
     */
    public static class Master {

        /**
         * Each entry is one handling step. The list is null when it was never set, so check before
         * iterating.
         */
        private List<WorkOrderHistory> workOrderHistory;
        private String workOrderName;
        private String code;
        private String createDate;
        private String nickName;
        private String phone;
        private String typeCn;
        private String typeEn;
        /**
         * priority and closeReason are digit codes held as Strings, so "0" is a real value
         * distinct from null.
         */
        private String priority;
        private String closeReason;
        /**
         * Declared as Object; the details screens cast both ids to String.
         */
        private Object custId;
        private Object converId;
        /**
         * createUser, copyTo and reseiveUser share the User class below, which maps only a name.
         */
        private User createUser;
        /**
         * A list with one User per copy recipient. It can be null or empty, and both mean no
         * recipients.
         */
        private List<User> copyTo;
        /**
         * The group is a nested Group object, while WorkOrderHistory holds the receiving group and
         * user only as name Strings.
         */
        private Group reseiveGroup;
        private User reseiveUser;

        public List<WorkOrderHistory> getWorkOrderHistory() {
            return workOrderHistory;
        }

        public void setWorkOrderHistory(List<WorkOrderHistory> workOrderHistory) {
            this.workOrderHistory = workOrderHistory;
        }

        public String getWorkOrderName() {
            return workOrderName;
        }

        public void setWorkOrderName(String workOrderName) {
            this.workOrderName = workOrderName;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTypeCn() {
            return typeCn;
        }

        public void setTypeCn(String typeCn) {
            this.typeCn = typeCn;
        }

        public String getTypeEn() {
            return typeEn;
        }

        public void setTypeEn(String typeEn) {
            this.typeEn = typeEn;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getCloseReason() {
            return closeReason;
        }

        public void setCloseReason(String closeReason) {
            this.closeReason = closeReason;
        }

        /**
         * Returns Object. A cast to String throws ClassCastException when a value of another type
         * was set.
         */
        public Object getCustId() {
            return custId;
        }

        public void setCustId(Object custId) {
            this.custId = custId;
        }

        public Object getConverId() {
            return converId;
        }

        public void setConverId(Object converId) {
            this.converId = converId;
        }

        public User getCreateUser() {
            return createUser;
        }

        public void setCreateUser(User createUser) {
            this.createUser = createUser;
        }

        public List<User> getCopyTo() {
            return copyTo;
        }

        public void setCopyTo(List<User> copyTo) {
            this.copyTo = copyTo;
        }

        public Group getReseiveGroup() {
            return reseiveGroup;
        }

        public void setReseiveGroup(Group reseiveGroup) {
            this.reseiveGroup = reseiveGroup;
        }

        public User getReseiveUser() {
            return reseiveUser;
        }

        public void setReseiveUser(User reseiveUser) {
            this.reseiveUser = reseiveUser;
        }

        /**
         * One step of the order's handling history.
         */
        public static class WorkOrderHistory {

            /**
             * Each step carries its own handleStatus and priority, kept apart from
             * Master.priority.
             */
            private String handleStatus;
            private String workOrderTypeCn;
            private String replyContent;
            /**
             * replyType is a plain String with no range check here.
             */
            private String replyType;
            /**
             * Names are flat Strings here, unlike Master, which nests Group and User objects for
             * the same roles.
             */
            private String reseiveGroupName;
            private String reseiveUserName;
            private String priority;

            public String getHandleStatus() {
                return handleStatus;
            }

            public void setHandleStatus(String handleStatus) {
                this.handleStatus = handleStatus;
            }

            public String getWorkOrderTypeCn() {
                return workOrderTypeCn;
            }

            public void setWorkOrderTypeCn(String workOrderTypeCn) {
                this.workOrderTypeCn = workOrderTypeCn;
            }

            public String getReplyContent() {
                return replyContent;
            }

            public void setReplyContent(String replyContent) {
                this.replyContent = replyContent;
            }

            public String getReplyType() {
                return replyType;
            }

            public void setReplyType(String replyType) {
                this.replyType = replyType;
            }

            public String getReseiveGroupName() {
                return reseiveGroupName;
            }

            public void setReseiveGroupName(String reseiveGroupName) {
                this.reseiveGroupName = reseiveGroupName;
            }

            public String getReseiveUserName() {
                return reseiveUserName;
            }

            public void setReseiveUserName(String reseiveUserName) {
                this.reseiveUserName = reseiveUserName;
            }

            public String getPriority() {
                return priority;
            }

            public void setPriority(String priority) {
                this.priority = priority;
            }
        }

        /**
         * A person: the creator, a copy recipient or the receiving agent.
         */
        public static class User {

            /**
             * name is the only mapped property, and it may be null.
             */
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * The receiving group.
         */
        public static class Group {

            /**
             * groupName is the only mapped property of the group.
             */
            private String groupName;

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }
        }
    }

    /**
     * Switch-like settings; "1" turns a feature on.
     */
    public static class WorkOrderSetting {

        /**
         * Both switches are Strings, so compare them with "1".equals(...) to keep a null value as
         * off.
         */
        private String useWorkOrderCopy;
        private String useWorkOrderType;

        public String getUseWorkOrderCopy() {
            return useWorkOrderCopy;
        }

        public void setUseWorkOrderCopy(String useWorkOrderCopy) {
            this.useWorkOrderCopy = useWorkOrderCopy;
        }

        public String getUseWorkOrderType() {
            return useWorkOrderType;
        }

        public void setUseWorkOrderType(String useWorkOrderType) {
            this.useWorkOrderType = useWorkOrderType;
        }
    }

    /**
     * One extra form field with its value; "description" is shown as the order's content.
     */
    public static class ExtendFormFieldSetting {

        /**
         * All three are plain Strings. A field with no value leaves defaultValue null.
         */
        private String fieldSaveName;
        private String fieldChName;
        private String defaultValue;

        public String getFieldSaveName() {
            return fieldSaveName;
        }

        public void setFieldSaveName(String fieldSaveName) {
            this.fieldSaveName = fieldSaveName;
        }

        public String getFieldChName() {
            return fieldChName;
        }

        public void setFieldChName(String fieldChName) {
            this.fieldChName = fieldChName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * A group the order can be transferred to, with its members.
     */
    public static class ConvertData implements Serializable {

        /**
         * groupId and groupName are Strings, so they serialize along with the item when the list
         * is put in a Bundle.
         */
        private String groupId;
        private String groupName;
        /**
         * List is not Serializable itself, so the list object held here must be a Serializable
         * implementation at runtime for the Bundle to accept it.
         */
        private List<UserInfo> userInfos;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<UserInfo> getUserInfos() {
            return userInfos;
        }

        public void setUserInfos(List<UserInfo> userInfos) {
            this.userInfos = userInfos;
        }

        /**
         * One member of the group.
         */
        public static class UserInfo implements Serializable {

            /**
             * employeeId is a String even when it looks numeric, so match members with equals.
             */
            private String name;
            private String employeeId;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getEmployeeId() {
                return employeeId;
            }

            public void setEmployeeId(String employeeId) {
                this.employeeId = employeeId;
            }
        }
    }
}
