/*
 * Endpoint paths and connection settings for the service's HTTP interface. BASEURL holds only the
 * scheme and host, and every path constant begins with a slash, so joining the two gives a full
 * request URL. The paths sit under two prefixes, one of which has an extra admin segment. A new
 * endpoint should use the prefix the server expects for it rather than copy a neighbouring one.
 */
package com.pribevo.app.aikf.aikf;

/**
 * Description: 网络请求链接，用于请求接口的参数
 */
public class Constant {

    /**
     * Connect timeout in milliseconds, so 4000 is four seconds. BaseRequestParams applies it to
     * every request it builds, which makes this the single place to change how long a connection
     * attempt may take.
     */
    public static final int CONNECTION_TIMEOUT = 4000;
    /**
     * Scheme and host only, with no trailing slash, so appending a path that starts with a slash
     * gives exactly one separator.
     */
    public static final String BASEURL = "https://www.service-desk.example";
    /**
     * 版本检测接口
     */
    public static final String VERSIONUPDATE = "/aikfadmin/admin/app/getNewestVersionInfo.htm";
    /**
     * 登录接口
     */
    public static final String LOGIN = "/aikfadmin/app/login.htm";
    /**
     * 加入等待队列接口
     */
    public static final String ACCESS_CONVERSATION = "/aikfadmin/admin/manualAppHandler/manualSetWaitLine.htm";
    /**
     * 转接接口
     */
    public static final String TRANSFER = "/aikfadmin/admin/manualAppHandler/sendChangeMessage.htm";
    /**
     * 意见反馈接口
     */
    public static final String FEED_BACK = "/aikfadmin/admin/app/userFeedback/saveUserFeedback.htm";
    /**
     * 添加工单接口
     */
    public static final String ADD_ORDER = "/aikfadmin/app/workOrder/toAdd.htm";
    /**
     * 提交工单接口
     */
    public static final String COMMIT_ORDER = "/aikfadmin/app/workOrder/add.htm";
    /**
     * 工单列表接口
     */
    public static final String ORDER_LIST = "/aikfadmin/app/workOrder/listData.htm";
    /**
     * 工单详情接口
     */
    public static final String ORDER_DETAILS = "/aikfadmin/app/workOrder/getById.htm";
    /**
     * 处理工单接口
     */
    public static final String ORDER_UPDATE = "/aikfadmin/app/workOrder/update.htm";
    /**
     * 历史消息接口
     */
    public static final String HISTORY_MESSAGE = "/aikfadmin/app/workOrder/getDialogueHistory.htm";
    /**
     * 访客列表接口
     */
    public static final String VISITOR_LIST = "/aikfadmin/admin/app/visitorRecord/getHisConverList.htm";
    /**
     * 访客列表详情接口
     */
    public static final String VISITOR_LIST_DETAILS = "/aikfadmin/admin/app/visitorRecordDetail/getMsgDetail.htm";
    /**
     * 其他客服接口
     */
    public static final String OTHER_CS = "/aikfadmin/admin/manualAppHandler/showAllManual.htm";
    /**
     * 快速回复接口
     */
    public static final String QUICK_REPLY = "/aikfadmin/app/ansCate/listAllCateAndAns.htm";
    /**
     * 个人资料接口
     */
    public static final String PERSONAL = "/aikfadmin/admin/app/appEmployee/showEmployeeInfo.htm";
    /**
     * 更新个人资料接口
     */
    public static final String PERSONAL_UPDATE = "/aikfadmin/admin/app/appEmployee/updateEmployeeInfo.htm";
}
