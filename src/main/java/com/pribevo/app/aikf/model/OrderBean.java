/*
 * Mirrors a nested response as plain getter and setter holders: a top-level result code and
 * message wrap a ResultEntity. That entity groups an overall setting object, an int code, and
 * lists of groups with their users, of type names, and of extended form field settings. The form
 * field beans read ExtendFormFieldSettingEntity. CheckBoxBean splits extensionField1 and
 * defaultValue on commas, and the text beans cast the Object-typed length and validate settings to
 * String. Every bean treats isRequired equal to "1" as a required field. None of the classes
 * validate or convert values; each getter returns exactly what its setter stored.
 */
package com.pribevo.app.aikf.model;

import java.util.List;

public class OrderBean {

    /**
     * Holds the nested payload; null until setResult is called.
     */
    private ResultEntity result;
    private String resultCode;
    private String message;

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Groups every list and setting of the response; the lists are returned as stored, so callers
     * see null if no setter has run.
     */
    public static class ResultEntity {

        private WorkOrderSettingEntity workOrderSetting;
        private int code;
        private List<GroupAndUsersEntity> groupAndUsers;
        private List<TypeSettingEntity> typeSetting;
        /**
         * Each entry describes one form field; the field beans are built from these entries.
         */
        private List<ExtendFormFieldSettingEntity> extendFormFieldSetting;

        public void setWorkOrderSetting(WorkOrderSettingEntity workOrderSetting) {
            this.workOrderSetting = workOrderSetting;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setGroupAndUsers(List<GroupAndUsersEntity> groupAndUsers) {
            this.groupAndUsers = groupAndUsers;
        }

        public void setTypeSetting(List<TypeSettingEntity> typeSetting) {
            this.typeSetting = typeSetting;
        }

        public void setExtendFormFieldSetting(List<ExtendFormFieldSettingEntity> extendFormFieldSetting) {
            this.extendFormFieldSetting = extendFormFieldSetting;
        }

        public WorkOrderSettingEntity getWorkOrderSetting() {
            return workOrderSetting;
        }

        public int getCode() {
            return code;
        }

        public List<GroupAndUsersEntity> getGroupAndUsers() {
            return groupAndUsers;
        }

        public List<TypeSettingEntity> getTypeSetting() {
            return typeSetting;
        }

        public List<ExtendFormFieldSettingEntity> getExtendFormFieldSetting() {
            return extendFormFieldSetting;
        }

        /**
         * Three String settings stored and returned unchanged; nothing here interprets their
         * values.
         */
        public static class WorkOrderSettingEntity {

            private String useWorkOrderType;
            private String useWorkOrderCopy;
            private String useWorkOrder;

            public void setUseWorkOrderType(String useWorkOrderType) {
                this.useWorkOrderType = useWorkOrderType;
            }

            public void setUseWorkOrderCopy(String useWorkOrderCopy) {
                this.useWorkOrderCopy = useWorkOrderCopy;
            }

            public void setUseWorkOrder(String useWorkOrder) {
                this.useWorkOrder = useWorkOrder;
            }

            public String getUseWorkOrderType() {
                return useWorkOrderType;
            }

            public String getUseWorkOrderCopy() {
                return useWorkOrderCopy;
            }

            public String getUseWorkOrder() {
                return useWorkOrder;
            }
        }

        /**
         * One group with its id, name and list of users.
         */
        public static class GroupAndUsersEntity {

            private String groupId;
            private String groupName;
            private List<UserInfosEntity> userInfos;

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setUserInfos(List<UserInfosEntity> userInfos) {
                this.userInfos = userInfos;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public List<UserInfosEntity> getUserInfos() {
                return userInfos;
            }

            /**
             * One user entry with three String fields, stored as given.
             */
            public static class UserInfosEntity {

                private String employeeId;
                private String id;
                private String name;

                public void setEmployeeId(String employeeId) {
                    this.employeeId = employeeId;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getEmployeeId() {
                    return employeeId;
                }

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * A pair of String names for one type setting, kept side by side.
         */
        public static class TypeSettingEntity {

            private String workOrderTypeCn;
            private String workOrderTypeEn;

            public void setWorkOrderTypeCn(String workOrderTypeCn) {
                this.workOrderTypeCn = workOrderTypeCn;
            }

            public void setWorkOrderTypeEn(String workOrderTypeEn) {
                this.workOrderTypeEn = workOrderTypeEn;
            }

            public String getWorkOrderTypeCn() {
                return workOrderTypeCn;
            }

            public String getWorkOrderTypeEn() {
                return workOrderTypeEn;
            }
        }

        public static class ExtendFormFieldSettingEntity {

            /**
             * The field beans use this as the visible label and as the getFieldName value.
             */
            private String fieldChName;
            /**
             * Typed Object, yet CheckBoxBean casts it to String and splits it on commas to get its
             * option labels, so for that bean it must hold a comma-separated string.
             */
            private Object extensionField1;
            private String extensionField2;
            /**
             * Typed Object like minLength and validateType; EditTextBean casts each to String when
             * it isn't null.
             */
            private Object maxLength;
            /**
             * Compared with "1" by the beans; any other value, null included, means not required.
             */
            private String isRequired;
            private String formType;
            private Object minLength;
            /**
             * EditTextBean reports this value as is, while CheckBoxBean ignores it and reports
             * "4".
             */
            private String fieldType;
            /**
             * The beans turn a null save name into "".
             */
            private String fieldSaveName;
            private Object validateType;
            /**
             * CheckBoxBean splits this on commas to pick the pre-checked options, and the text
             * beans show it as the starting text and restore it on reset.
             */
            private String defaultValue;
            private String defaultStr;

            public void setFieldChName(String fieldChName) {
                this.fieldChName = fieldChName;
            }

            public void setExtensionField1(Object extensionField1) {
                this.extensionField1 = extensionField1;
            }

            public void setExtensionField2(String extensionField2) {
                this.extensionField2 = extensionField2;
            }

            public void setMaxLength(Object maxLength) {
                this.maxLength = maxLength;
            }

            public void setIsRequired(String isRequired) {
                this.isRequired = isRequired;
            }

            public void setFormType(String formType) {
                this.formType = formType;
            }

            public void setMinLength(Object minLength) {
                this.minLength = minLength;
            }

            public void setFieldType(String fieldType) {
                this.fieldType = fieldType;
            }

            public void setFieldSaveName(String fieldSaveName) {
                this.fieldSaveName = fieldSaveName;
            }

            public void setValidateType(Object validateType) {
                this.validateType = validateType;
            }

            public void setDefaultValue(String defaultValue) {
                this.defaultValue = defaultValue;
            }

            public void setDefaultStr(String defaultStr) {
                this.defaultStr = defaultStr;
            }

            public String getFieldChName() {
                return fieldChName;
            }

            public Object getExtensionField1() {
                return extensionField1;
            }

            public String getExtensionField2() {
                return extensionField2;
            }

            public Object getMaxLength() {
                return maxLength;
            }

            public String getIsRequired() {
                return isRequired;
            }

            public String getFormType() {
                return formType;
            }

            public Object getMinLength() {
                return minLength;
            }

            public String getFieldType() {
                return fieldType;
            }

            public String getFieldSaveName() {
                return fieldSaveName;
            }

            public Object getValidateType() {
                return validateType;
            }

            public String getDefaultValue() {
                return defaultValue;
            }

            public String getDefaultStr() {
                return defaultStr;
            }
        }
    }
}
