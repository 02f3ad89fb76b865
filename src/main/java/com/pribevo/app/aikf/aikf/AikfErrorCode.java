/*
 * Shared integer error codes that are passed to the callbacks' onError together with a message for
 * the user. Negative values mark transport failures found before any data arrived. Values from
 * 100006 upward mark a failure in parsing the response or in a particular request.
 */
package com.pribevo.app.aikf.aikf;

public class AikfErrorCode {
    public static int network_not_connected = -2;/*未联网*/
    public static int request_timeout = -3;/*请求超时*/
    public static int request_error = -4;/*网络请求失败*/
    public static int data_format_error = 100006;/*数据解析错误*/
    public static int data_no_required_key = 100007;/*服务器丢失必要数据字段*/
    public static int login_unknown = 100010;/*登录失败*/
    public static int accessConversation_error = 100011;/*加入等待队列失败*/
    public static int accessConversation_unknown = 100012;/*加入等待队列失败*/
    public static int transfer_error = 100013;/*转接消息失败*/
    public static int transfer_unknown = 100014;/*转接消息失败*/
    public static int feedback_unknown = 100015;/*意见反馈失败*/
    public static int workOrder_detail_error = 100016;/*工单详情请求失败*/
    public static int workOrder_detail_unknown = 100017;/*工单详情请求失败*/
    public static int visitorRecord_unknown = 100018;/*访客记录请求失败*/
    public static int save_personalIno_unknown = 100019;/*保存客服个人信息失败*/
    public static int transfer_workOrder_unknown = 100020;/*转接工单消息失败*/
    public static int workOrderList_unknown = 100021;/*历史工单请求失败*/
    public static int history_message_unknown = 100025;/*历史消息请求失败*/
    public static int visitorRecordDetails_unknown = 100026;/*访客记录详情请求失败*/
    /**
     * Every code is unique, but the list is not in numeric order: 100022 to 100024 come after
     * 100025 and 100026, so check any new code against the whole list.
     */
    public static int otherCS_unknown = 100022;/*其他客服请求失败*/
    public static int personalData_unknown = 100023;/*个人资料请求失败*/
    public static int request_callback_error = 100024;/*请求回调捕获异常*/
}
