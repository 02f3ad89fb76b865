/*
 * Holds the work order list response as two nested levels of result before the list. Each level
 * has only a getter and setter, so a reader must null-check both levels before touching the items.
 */
package com.pribevo.app.aikf.model;

import java.util.List;

/**
 * The work order list response. Its "result" node holds another "result" with the list.
 */
public class WorkOrderBean {

    /**
     * Null until setResult runs. getResult().getList() then needs a second null check.
     */
    private WorkOrder result;

    public WorkOrder getResult() {
        return result;
    }

    public void setResult(WorkOrder result) {
        this.result = result;
    }

    /**
     * One page of work orders; list stays null when it was never set.
     */
    public static class WorkOrder {

        /**
         * Null and empty are different states here: null means the list was never set.
         */
        private List<WorkOrderItem> list;

        public List<WorkOrderItem> getList() {
            return list;
        }

        public void setList(List<WorkOrderItem> list) {
            this.list = list;
        }

        /**
         * One work order. handleStatus "1".."3", priority "0".."3".
         */
        public static class WorkOrderItem {

            private String id;
            private String workOrderName;
            private String code;
            /**
             * Priority is a digit code kept as a String, so compare it with equals, for example
             * "0".equals(getPriority()), which also treats null as no match.
             */
            private String priority;
            /**
             * handleStatus follows the same String-code rule as priority.
             */
            private String handleStatus;
            private String createDate;
            private String updateDate;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getPriority() {
                return priority;
            }

            public void setPriority(String priority) {
                this.priority = priority;
            }

            public String getHandleStatus() {
                return handleStatus;
            }

            public void setHandleStatus(String handleStatus) {
                this.handleStatus = handleStatus;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public void setUpdateDate(String updateDate) {
                this.updateDate = updateDate;
            }
        }
    }
}
