/*
 * Wraps each call the app makes to the service backend in a static method that builds the request
 * parameters, sends them through NetworkUtil.get and turns the JSON reply into a typed value or an
 * error code with a message. Every reply handler reports through callOnSuccess or callOnError, and
 * these move the callback onto the main thread only when the caller passed a MainRequestCallback.
 * Two converters turn stored conversation rows into HLMessage objects, choosing direction and
 * content type from the owner code and from the text itself. loginAndConnect chains the HTTP login
 * with the IM connect, and transfer chains a server call with an IM message, so in both the caller
 * hears back only after the second step ends.
 */
package com.pribevo.app.aikf.aikf;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.aikf.model.LoginResult;
import com.pribevo.app.aikf.aikf.model.OtherCustom;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.StartConversationTag;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.model.HistoryMessageNetBean;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.app.aikf.model.VisitorRecordDetails;
import com.pribevo.app.aikf.model.WorkOrderBean;
import com.pribevo.app.aikf.model.WorkOrderDetails;
import com.pribevo.app.aikf.util.JsonUtil;
import com.pribevo.app.aikf.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * All members are static; the only shared state is the main-thread Handler used to deliver results
 * to MainRequestCallback implementations.
 */
public class AikfRequest {

    /**
     * Bound to the main Looper when the class is first loaded; callOnSuccess and callOnError post
     * through it so that MainRequestCallback methods run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载其它客服列表
     *
     * @param callback
     */
    public static void otherCSList(final RequestCallback<List<OtherCustom>> callback) {
        // The result field holds a JSON array that is parsed into OtherCustom items and delivered
        // as a list. A parse failure becomes data_format_error, and any resultCode other than 200
        // becomes otherCS_unknown.
        BaseRequestParams baseRequestParams = new BaseRequestParams("https://www.service.example/serviceadmin/admin/manualAppHandler/showAllManual.htm");
        NetworkUtil.get(baseRequestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                if (resultCode == 200) {
                    // Parsing sits in a try block so that a malformed array reaches the caller as
                    // an error instead of an exception escaping the network callback; later
                    // requests use the same pattern.
                    try {
                        List<OtherCustom> otherCustoms = JSON.parseArray(result, OtherCustom.class);
                        callOnSuccess(callback, otherCustoms);
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else {
                    callOnError(callback, AikfErrorCode.otherCS_unknown, "很抱歉,客服列表加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Transport-level failures keep NetworkUtil's own code and message, but they still
                // go through callOnError so that threading and logging match the other paths.
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                // Each request supplies its own list of reply keys through this hook.
                return new String[]{"resultCode", "result"};
            }
        });
    }

    /**
     * 获取个人资料
     *
     * @param callback
     */
    public static void personalData(final RequestCallback<JSONObject> callback) {
        // The result object is passed to the caller as raw JSON, with no mapping to a model.
        // Non-200 codes become personalData_unknown.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/admin/app/appEmployee/showEmployeeInfo.htm");

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                JSONObject result = jsonObject.getJSONObject("result");

                if (resultCode == 200) {
                    callOnSuccess(callback, result);
                } else {
                    callOnError(callback, AikfErrorCode.personalData_unknown, "个人信息加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"result", "resultCode"};
            }
        });
    }

    /**
     * 历史会话详情
     *
     * @param custId
     * @param converId
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void visitorRecordDetails(String custId, String converId, String pageNo,
                                            String pageSize, final RequestCallback<List<HLMessage>> callback) {
        // Paging values go to the server exactly as the caller formats them. The result parses as
        // VisitorRecordDetails, and its list is mapped by data2HLMessages.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/admin/app/visitorRecordDetail/getMsgDetail.htm");
        params.addBodyParameter("custId", custId);
        params.addBodyParameter("converId", converId);
        params.addBodyParameter("pageNo", pageNo);
        params.addBodyParameter("pageSize", pageSize);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                Log.e("TAG", "");

                if (resultCode == 200) {
                    // An exception thrown while parsing or while converting any row in
                    // data2HLMessages lands in this catch, so one bad row fails the whole page
                    // with data_format_error.
                    try {
                        final VisitorRecordDetails visitorRecordDetails = JSON.parseObject(result, VisitorRecordDetails.class);
                        // data2HLMessages returns null when the list is absent, so a successful
                        // call can deliver a null list rather than an empty one.
                        final List<HLMessage> hlMessages = data2HLMessages(visitorRecordDetails.getList());
                        callOnSuccess(callback, hlMessages);
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else {
                    callOnError(callback, AikfErrorCode.visitorRecordDetails_unknown, "历史纪录加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode", "result"};
            }
        });

    }

    /**
     * 工单历史会话信息
     *
     * @param custId
     * @param converId
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void historyMessageDetails(String custId, String converId, String pageNo,
                                             String pageSize, final RequestCallback<List<HLMessage>> callback) {
        // Takes the same paging parameters as visitorRecordDetails but calls the work-order
        // dialogue endpoint; the result parses as HistoryMessageNetBean, and its rows go through
        // historyData2HLMessages.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/getDialogueHistory.htm");
        params.addBodyParameter("custId", custId);
        params.addBodyParameter("converId", converId);
        params.addBodyParameter("pageNo", pageNo);
        params.addBodyParameter("pageSize", pageSize);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                if (resultCode == 200) {
                    try {
                        final HistoryMessageNetBean historyMessageNetBean = JSON.parseObject(result,
                                HistoryMessageNetBean.class);
                        // Conversion runs inside the same try block, so a failure on any row turns
                        // the whole reply into data_format_error.
                        final List<HLMessage> hlMessages = historyData2HLMessages(historyMessageNetBean.getData());
                        callOnSuccess(callback, hlMessages);
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else {
                    // Non-200 replies reuse visitorRecordDetails_unknown, so callers cannot tell
                    // the two history requests apart by error code alone.
                    callOnError(callback, AikfErrorCode.visitorRecordDetails_unknown, "历史纪录加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode", "result"};
            }
        });

    }

    // Converts "yyyy-MM-dd HH:mm:ss" into epoch milliseconds as a string; null if it cannot be parsed
    public static String getTime(String user_time) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
        // text is read as wall-clock time in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = null;
        try {
            Date date = sdf.parse(user_time);
            // The epoch value in milliseconds is returned as text; two inputs one second apart
            // give values that differ by exactly 1000. The converters pass this text to
            // setSentTime or setReceivedTime.
            time = String.valueOf(date.getTime());
        } catch (ParseException e) {
            // On a ParseException the stack trace is printed and null is returned, so the message
            // keeps a null time and the row is not dropped.
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Maps stored rows to HLMessage objects in their original order. The owner code picks the
     * direction and which time field is set. Content is then chosen: owner 8 becomes a
     * StartConversationTag, and every other row becomes an image, an end tag or plain text
     * depending on its decoded text. A null input gives null, and an empty input gives an empty
     * list.
     */
    private static List<HLMessage> data2HLMessages(List<VisitorRecordDetails.ListItem> data) {
        List<HLMessage> hlMessages = null;
        if (data == null) {
            return null;
        }
        hlMessages = new ArrayList<>();


        for (VisitorRecordDetails.ListItem item : data) {
            // String.valueOf lets the text comparisons below work whatever type the getter
            // returns; a null owner becomes the text null, which matches no branch.
            String msgOwner = String.valueOf(item.getMsgOwner());
            HLMessage hlMessage = new HLMessage();
            String msgContext = item.getContent();
            String time =   getTime(item.getMsgTime());
            // Owner 0 is the only incoming direction. Owners 1, 2, 8 and 9 are outgoing, and 1 and
            // 9 also set the fromRobot flag. Any other owner leaves direction and time unset,
            // while content is still filled in below.
            if ("0".equals(msgOwner)) {

                hlMessage.setDirection(HLMessage.Direction.RECEIVE);
                hlMessage.setReceivedTime(time);

            } else if ("1".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);
                hlMessage.putBoolean("fromRobot", true);
            } else if ("2".equals(msgOwner)) {

                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);

            } else if ("9".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);
                hlMessage.putBoolean("fromRobot", true);
            }

            // This is a separate if, not part of the chain above: owner 8 sets its own outgoing
            // direction and time, and its raw text, possibly null, goes into the tag without
            // entity decoding.
            if ("8".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);

                StartConversationTag startConversationTag = new StartConversationTag(msgContext);
                hlMessage.setContent(startConversationTag);

            } else {
                // Null text becomes empty here so that the decoding and startsWith checks never
                // see null; an empty string falls through to a plain text message.
                if (msgContext == null) {
                    msgContext = "";
                }
                // Entities are decoded before the image checks, so a row stored as &lt;img ...
                // &gt; is matched by the branches that test for a literal <img.
                msgContext = html(msgContext);

                String pattern = "src=(.*) ";

                Pattern compile = null;

                if (msgContext.startsWith("&lt;img") && msgContext.endsWith("&gt;")) {

                    compile = Pattern.compile(pattern);
                    Matcher matcher = compile.matcher(msgContext);
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }
                } else if (msgContext.startsWith("<img") && msgContext.endsWith("/>")) {

                    // The greedy group takes everything between src= and the last />. For <img
                    // src=pic/a.png/> the captured value is pic/a.png. Quotes around the value, if
                    // any, stay in the captured text.
                    compile = Pattern.compile("src=(.*)/>");
                    Matcher matcher = compile.matcher(msgContext);
                    // When no src= is present, the matcher finds nothing and no content is set, so
                    // the message is still added but carries no content.
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }
                } else if (msgContext.startsWith("<img") && msgContext.endsWith(">")) {

                    // For <img src=pic/a.png> the captured value is pic/a.png. The same text is
                    // stored as both the image path and the image URL.
                    compile = Pattern.compile("src=(.*)>");
                    Matcher matcher = compile.matcher(msgContext);
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }

                } else if ("退出人工服务".equals(msgContext)) {
                    EndConversationTag endConversationTag = new EndConversationTag(msgContext);
                    hlMessage.setContent(endConversationTag);
                } else {

                    TextMessageContent textMessageContent = new TextMessageContent();
                    textMessageContent.setText(msgContext);

                    hlMessage.setContent(textMessageContent);
                }
            }
            // Every row yields exactly one message, including rows whose owner or image tag was
            // not recognised, so list positions line up with the rows of the server page.
            hlMessages.add(hlMessage);
        }
        return hlMessages;
    }

    /**
     * Decodes a small fixed set of HTML entities in a fixed order; all other entities stay as they
     * are. Because &amp; is decoded first, a double-encoded &amp;lt; ends up as <. Null input
     * gives an empty string.
     */
    protected static String html(String content) {
        if (content == null)
            return "";
        String html = content;
        html = html.replaceAll("&amp;", "&");
        html = html.replaceAll("&quot;", "\"");
        // replaceAll takes a regex, but none of these patterns contain regex metacharacters, so
        // they act as literal replacements. Whether a pair is matched or two singles, each &nbsp;
        // becomes one space: &nbsp;&nbsp;x becomes two spaces followed by x.
        html = html.replaceAll("&nbsp;&nbsp;", "  ");
        html = html.replaceAll("&nbsp;", " ");
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        return html;
    }

    /**
     * Applies the same mapping as data2HLMessages to work-order history rows, with two
     * differences: owner 8 rows have their server placeholders replaced with readable text before
     * becoming a StartConversationTag, and the finished list is logged.
     */
    private static List<HLMessage> historyData2HLMessages(List<HistoryMessageNetBean.ListItem> data) {
        List<HLMessage> hlMessages = null;
        if (data == null) {
            return null;
        }
        hlMessages = new ArrayList<>();


        for (HistoryMessageNetBean.ListItem item : data) {
            String msgOwner = String.valueOf(item.getMsgowner());
            HLMessage hlMessage = new HLMessage();
            String msgContext = item.getMsgcontext();
            String time =   getTime(item.getMsgtime());
            if ("0".equals(msgOwner)) {

                hlMessage.setDirection(HLMessage.Direction.RECEIVE);
                hlMessage.setReceivedTime(time);

            } else if ("1".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);
                hlMessage.putBoolean("fromRobot", true);
            } else if ("2".equals(msgOwner)) {

                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);

            } else if ("9".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);
                hlMessage.putBoolean("fromRobot", true);
            }

            if ("8".equals(msgOwner)) {
                hlMessage.setDirection(HLMessage.Direction.SEND);
                hlMessage.setSentTime(time);
                    // Each placeholder is replaced wherever it occurs. @changeMessage@ is the
                    // marker that transfer puts in front of the target id, so a transfer note
                    // reads as the fixed phrase followed by that id.
                    if (msgContext.contains("@endConver@")) {
                        msgContext=msgContext.replace("@endConver@", "客户结束对话");
                    }
                    if (msgContext.contains("@startConver@")) {
                        msgContext=msgContext.replace("@startConver@", "对话开始");
                    }
                    if (msgContext.contains("@startJob@")) {

                        msgContext=msgContext.replace("@startJob@", "新建工单");
                    }
                    if (msgContext.contains("@changeMessage@")) {
                        msgContext=msgContext.replace("@changeMessage@", "您已接入会话，转接自客服");
                    }
                StartConversationTag startConversationTag = new StartConversationTag(msgContext);

                hlMessage.setContent(startConversationTag);

            } else {
                if (msgContext == null) {
                    msgContext = "";
                }
                msgContext = html(msgContext);

                String pattern = "src=(.*) ";

                Pattern compile = null;

                if (msgContext.startsWith("&lt;img") && msgContext.endsWith("&gt;")) {

                    compile = Pattern.compile(pattern);
                    Matcher matcher = compile.matcher(msgContext);
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }
                } else if (msgContext.startsWith("<img") && msgContext.endsWith("/>")) {

                    compile = Pattern.compile("src=(.*)/>");
                    Matcher matcher = compile.matcher(msgContext);
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }
                } else if (msgContext.startsWith("<img") && msgContext.endsWith(">")) {

                    compile = Pattern.compile("src=(.*)>");
                    Matcher matcher = compile.matcher(msgContext);
                    if (matcher.find()) {
                        String imageUrl = matcher.group(1);
                        ImageMessageContent imageMessageContent = new ImageMessageContent();
                        imageMessageContent.setImagePath(imageUrl);
                        imageMessageContent.setImageUrl(imageUrl);
                        hlMessage.setContent(imageMessageContent);
                    }

                } else if ("退出人工服务".equals(msgContext)) {
                    EndConversationTag endConversationTag = new EndConversationTag(msgContext);
                    hlMessage.setContent(endConversationTag);
                } else {

                    TextMessageContent textMessageContent = new TextMessageContent();
                    textMessageContent.setText(msgContext);

                    hlMessage.setContent(textMessageContent);
                }
            }
            hlMessages.add(hlMessage);
        }
        // Logs the whole list through toString at error level on every call, so large pages
        // produce long log lines.
        Log.e("TAG","历史消息的集合为======="+hlMessages.toString());
        return hlMessages;
    }

    /**
     * 转接工单
     *
     * @param type
     * @param replyType
     * @param replyContent
     * @param workOrderId
     * @param receiveGroupId
     * @param receiveUserId
     * @param priority
     * @param callback
     */
    public static void transferWorkOrder(String type, String replyType, String replyContent,
                                         String workOrderId, String receiveGroupId, String receiveUserId,
                                         String priority, final RequestCallback<Object> callback) {
        // Reassigns a work order through the shared update endpoint. handleStatus is fixed to 1
        // instead of being taken from the caller. The field names, including reseiveGroup and
        // reseiveUser, are sent as spelled here.
        BaseRequestParams baseRequestParams = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/update.htm");
        baseRequestParams.addBodyParameter("workOrderMaster.id", workOrderId);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveGroup.id", receiveGroupId);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveUser.id", receiveUserId);
        baseRequestParams.addBodyParameter("workOrderMaster.priority", priority);
        baseRequestParams.addBodyParameter("replyType", replyType);
        baseRequestParams.addBodyParameter("replyContent", replyContent);
        baseRequestParams.addBodyParameter("workOrderMaster.handleStatus", "1");
        baseRequestParams.addBodyParameter("workOrderMaster.type", type);

        NetworkUtil.get(baseRequestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");

                if (resultCode == 200) {
                    // These update calls return no payload; success is signalled by calling
                    // onSuccess with null.
                    callOnSuccess(callback, null);
                } else {
                    callOnError(callback, AikfErrorCode.transfer_workOrder_unknown, "很抱歉,工单转出失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 工单关闭
     *
     * @param id
     * @param currentGroupId
     * @param currentUserId
     * @param priority
     * @param replyType
     * @param replyContent
     * @param handleStatus
     * @param type
     * @param closeReason
     * @param callback
     */
    public static void closeWorkOrder(String id, String currentGroupId, String currentUserId,
                                      String priority, String replyType, String replyContent,
                                      String handleStatus, String type, String closeReason,
                                      final RequestCallback<Object> callback) {
        // Uses the same endpoint and fields as transferWorkOrder plus closeReason, but
        // handleStatus comes from the caller, and the group and user ids are the current ones
        // rather than a new recipient.
        BaseRequestParams baseRequestParams = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/update.htm");
        baseRequestParams.addBodyParameter("workOrderMaster.id", id);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveGroup.id", currentGroupId);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveUser.id", currentUserId);
        baseRequestParams.addBodyParameter("workOrderMaster.priority", priority);
        baseRequestParams.addBodyParameter("replyType", replyType);
        baseRequestParams.addBodyParameter("replyContent", replyContent);
        baseRequestParams.addBodyParameter("workOrderMaster.handleStatus", handleStatus);
        baseRequestParams.addBodyParameter("workOrderMaster.type", type);
        baseRequestParams.addBodyParameter("workOrderMaster.closeReason", closeReason);

        NetworkUtil.get(baseRequestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                if (resultCode == 200) {
                    callOnSuccess(callback, null);
                } else {
                    // Failures reuse transfer_workOrder_unknown, so only the message text
                    // distinguishes a failed close from a failed transfer.
                    callOnError(callback, AikfErrorCode.transfer_workOrder_unknown, "很抱歉,工单关闭失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 工单解决
     *
     * @param id
     * @param currentGroupId
     * @param currentUserId
     * @param priority
     * @param replyType
     * @param replyContent
     * @param handleStatus
     * @param type
     * @param callback
     */
    public static void solveWorkOrder(String id, String currentGroupId, String currentUserId,
                                      String priority, String replyType, String replyContent,
                                      String handleStatus, String type, final RequestCallback<Object> callback) {
        // Sends the same request as closeWorkOrder without closeReason; the state the order moves
        // to depends entirely on the handleStatus the caller supplies.
        BaseRequestParams baseRequestParams = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/update.htm");
        baseRequestParams.addBodyParameter("workOrderMaster.id", id);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveGroup.id", currentGroupId);
        baseRequestParams.addBodyParameter("workOrderMaster.reseiveUser.id", currentUserId);
        baseRequestParams.addBodyParameter("workOrderMaster.priority", priority);
        baseRequestParams.addBodyParameter("replyType", replyType);
        baseRequestParams.addBodyParameter("replyContent", replyContent);
        baseRequestParams.addBodyParameter("workOrderMaster.handleStatus", handleStatus);
        baseRequestParams.addBodyParameter("workOrderMaster.type", type);

        NetworkUtil.get(baseRequestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                if (resultCode == 200) {
                    callOnSuccess(callback, null);
                } else {
                    // This also reuses transfer_workOrder_unknown, so the error code alone does
                    // not tell a failed solve from the other work-order updates.
                    callOnError(callback, AikfErrorCode.transfer_workOrder_unknown, "很抱歉,工单解决失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 保存个人信息
     *
     * @param sex
     * @param nickname
     * @param callback
     */
    public static void savePersonalInfo(String sex, String nickname, final RequestCallback<Object> callback) {
        // Sends sex and nickname to the profile update endpoint; only resultCode is read from the
        // reply, and success delivers null.
        BaseRequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/admin/app/appEmployee/updateEmployeeInfo.htm");
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("nickname", nickname);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");

                if (resultCode == 200) {
                    callOnSuccess(callback, null);
                } else {
                    callOnError(callback, AikfErrorCode.save_personalIno_unknown, "个人资料保存失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 工单列表
     *
     * @param pageNo
     * @param pageSize
     * @param handleStatus
     * @param idOrName
     * @param callback
     */
    public static void workOrderList(String pageNo, String pageSize, String handleStatus, String idOrName,
                                     final RequestCallback<WorkOrderBean.WorkOrder> callback) {
        // Lists work orders, filtered by handleStatus and by the idOrName search text, one page at
        // a time.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/listData.htm");
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("pageSize", pageSize);
        params.addBodyParameter("handleStatus", handleStatus);
        params.addBodyParameter("idOrName", idOrName);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                if (resultCode == 200) {
                    try {
                        // The result text is itself a wrapper; only its inner result is handed to
                        // the caller.
                        WorkOrderBean workOrderBean = JSON.parseObject(result, WorkOrderBean.class);
                        callOnSuccess(callback, workOrderBean.getResult());
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else if (resultCode == 201) {
                    WorkOrderBean.WorkOrder empty = new WorkOrderBean.WorkOrder();
                    callOnSuccess(callback, empty);
                } else {
                    callOnError(callback, AikfErrorCode.workOrderList_unknown, "工单列表获取失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode", "result"};
            }
        });
    }

    /**
     * 访客记录列表
     *
     * @param custNameOrChannel
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void visitorRecordList(String custNameOrChannel, String pageNo, String pageSize,
                                         final RequestCallback<VisitorRecord> callback) {
        // The server key custNameOrchannel differs in case from the Java parameter name. The reply
        // is parsed with JsonUtil.parse2Object, and any exception it throws becomes
        // data_format_error.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/admin/app/visitorRecord/getHisConverList.htm");
        params.addBodyParameter("custNameOrchannel", custNameOrChannel);
        params.addBodyParameter("pageNo", String.valueOf(pageNo));
        params.addBodyParameter("pageSize", pageSize);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                if (resultCode == 200) {
                    try {
                        VisitorRecord visitorRecord = JsonUtil.parse2Object(result, VisitorRecord.class);
                        callOnSuccess(callback, visitorRecord);
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else {
                    callOnError(callback, AikfErrorCode.visitorRecord_unknown, "很抱歉, 访客记录加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode", "result"};
            }
        });
    }

    /**
     * 客户反馈接口
     *
     * @param content
     * @param contact
     * @param callback
     */
    public static void feedback(String content, String contact, final RequestCallback<Object> callback) {
        // Submits the feedback text and a contact string. The resultCode is logged before it is
        // checked, and success delivers null.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/admin/app/userFeedback/saveUserFeedback.htm");
        params.addBodyParameter("content", content);
        params.addBodyParameter("contact", contact);

        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                Log.e("TAG", "resultCode====" + resultCode);
                if (resultCode == 200) {
                    callOnSuccess(callback, null);
                } else {
                    callOnError(callback, AikfErrorCode.feedback_unknown, "很抱歉, 反馈提交失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 工单详情
     *
     * @param id
     * @param callback
     */
    public static void workOrderDetails(String id, final RequestCallback<WorkOrderDetails> callback) {
        // Loads one work order by id and parses the result into WorkOrderDetails.
        RequestParams params = new BaseRequestParams("https://www.service.example/serviceadmin/app/workOrder/getById.htm");
        params.addBodyParameter("id", id);
        NetworkUtil.get(params, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String result = jsonObject.getString("result");

                if (resultCode == 200) {
                    try {
                        WorkOrderDetails workOrderDetails = JSON.parseObject(result, WorkOrderDetails.class);
                        callOnSuccess(callback, workOrderDetails);
                    } catch (Exception e) {
                        callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                    }
                } else if (resultCode == 201) {
                    callOnError(callback, AikfErrorCode.workOrder_detail_error, "很抱歉, 工单加载失败");
                } else {
                    callOnError(callback, AikfErrorCode.workOrder_detail_unknown, "很抱歉, 工单加载失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"result", "resultCode"};
            }
        });
    }

    /**
     * 登录并连接 IM
     *
     * @param username
     * @param password
     * @param callback
     */
    public static void loginAndConnect(final String username, final String password, final RequestCallback<LoginResult> callback) {
        // Always logs in with force set to true, then connects the IM client under the same
        // username. The caller's onSuccess receives the LoginResult only after the IM connect also
        // succeeds. If the connect fails, the IM error code and message are passed on, even though
        // the HTTP login has already started the session lease.
        login(username, password, true, new RequestCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {

                AikfIMImp.getInstance().connect(username, "123456", new HLCallback<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        callOnSuccess(callback, result);
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        callOnError(callback, errCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }
        });
    }

    /**
     * 调用工单登陆的底层方法
     *
     * @param username
     * @param password
     * @param force
     * @param callback
     */
    public static void login(final String username, final String password, boolean force,
                             final RequestCallback<LoginResult> callback) {
        // Uses plain RequestParams with an explicit connect timeout instead of BaseRequestParams,
        // and sends force as the text true or false under the key foceLogin.
        RequestParams requestParams = new RequestParams("https://www.service.example/serviceadmin/app/login.htm");
        requestParams.addBodyParameter("userName", username);
        requestParams.addBodyParameter("passWord", password);
        requestParams.addBodyParameter("foceLogin", "" + force);
        requestParams.setConnectTimeout(Constant.CONNECTION_TIMEOUT);

        NetworkUtil.get(requestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                String message = jsonObject.getString("message");
                String result = jsonObject.getString("result");

                // Every failure code except the default maps to error code -1 with a fixed
                // message. Only 4003 forwards the server's own message field. Any unlisted code
                // gives login_unknown.
                switch (resultCode) {
                    case 400:
                        callOnError(callback, -1, "系统繁忙, 请稍候重试");
                        break;
                    case 200:
                        try {
                            // Parsing happens before the lease is started, so a malformed result
                            // never starts it. If either step throws, the caller gets
                            // data_format_error instead of success. The lease is running before
                            // onSuccess is invoked.
                            LoginResult loginResult = JSON.parseObject(result, LoginResult.class);
                            SessionLease.getInstance().start();

                            callOnSuccess(callback, loginResult);
                        } catch (Exception e) {
                            LogUtil.e(this, "", e);

                            callOnError(callback, AikfErrorCode.data_format_error, "系统错误");
                        }
                        break;
                    case 4001:
                        callOnError(callback, -1, "用户名或密码为空");
                        break;
                    case 4002:
                        callOnError(callback, -1, "用户名不存在");
                        break;
                    case 4005:
                        callOnError(callback, -1, "用户已被删除");
                        break;
                    case 4006:
                        callOnError(callback, -1, "用户已被锁定");
                        break;
                    case 4007:
                        callOnError(callback, -1, "用户已被停用");
                        break;
                    case 4008:
                        callOnError(callback, -1, "账户已被锁定, 请联系管理员解锁");
                        break;
                    case 4009:
                        callOnError(callback, -1, "电话客服已欠费，请先到帐户管理充值");
                        break;
                    case 4010:
                        callOnError(callback, -1, "您的坐席已过期");
                        break;
                    case 4011:
                        callOnError(callback, -1, "此功能已关闭, 您可以在人工客服设置里打开此功能");
                        break;
                    case 4003:
                        callOnError(callback, -1, message);
                        break;
                    case 4004:
                        callOnError(callback, -1, "验证码错误");
                        break;
                    case 51000:
                        callOnError(callback, -1, "用户已在别处登录");
                        break;
                    default:
                        callOnError(callback, AikfErrorCode.login_unknown, "很抱歉, 登录失败了");
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode", "message"};
            }
        });

    }

    /**
     * 接入会话
     *
     * @param uuid
     * @param callback
     */
    public static void accessConversation(String uuid, final RequestCallback<Object> callback) {

        // Sends the conversation uuid under the key waitlist. This endpoint treats 10000, not 200,
        // as success. Code -1 gives accessConversation_error and any other code gives
        // accessConversation_unknown, both with the same message.
        BaseRequestParams baseRequestParams = new BaseRequestParams("https://www.service.example/serviceadmin/admin/manualAppHandler/manualSetWaitLine.htm");
        baseRequestParams.addBodyParameter("waitlist", uuid);

        NetworkUtil.get(baseRequestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                jsonObject.getString("message");
                switch (resultCode) {
                    case -1:
                        callOnError(callback, AikfErrorCode.accessConversation_error, "很抱歉, 接入失败了");
                        break;
                    case 10000:
                        callOnSuccess(callback, null);
                        break;
                    default:
                        callOnError(callback, AikfErrorCode.accessConversation_unknown, "很抱歉, 接入失败了");
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"message", "resultCode"};
            }
        });

    }

    /**
     * 转接
     *
     * @param uuid
     * @param toMjid
     * @param targetId
     * @param callback
     */
    public static void transfer(final String uuid, final String toMjid, final String targetId, final RequestCallback<Object> callback) {
        // A two-step hand-off: the server call runs first, and only when it returns 10000 is an IM
        // notice sent to targetId. The caller hears of success only after that IM send completes.
        // targetId itself is not sent to the server.
        RequestParams requestParams = new BaseRequestParams("https://www.service.example/serviceadmin/admin/manualAppHandler/sendChangeMessage.htm");
        requestParams.addBodyParameter("uuid", uuid);
        requestParams.addBodyParameter("tomjid", toMjid);

        NetworkUtil.get(requestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int resultCode = jsonObject.getIntValue("resultCode");
                jsonObject.getString("message");
                switch (resultCode) {
                    case -1:
                        callOnError(callback, AikfErrorCode.transfer_error, "很抱歉, 转接失败了");
                        break;
                    case 10000:
                        HLMessage hlMessage = new HLMessage();
                        hlMessage.setTo(targetId);
                        TextMessageContent textMessageContent = new TextMessageContent();
                        // The subject joins the uuid and this agent's nickname with a vertical
                        // bar, so uuid u1 and nickname Agent give u1|Agent. Reading
                        // GlobalParams.loginResult requires it to be set by the time the server
                        // accepts the transfer.
                        textMessageContent.setSubject(uuid + "|" + GlobalParams.loginResult.getNickName());
                        // The text is the @changeMessage@ marker followed directly by toMjid with
                        // no separator; historyData2HLMessages later replaces the marker with
                        // readable text.
                        textMessageContent.setText("@changeMessage@"+ toMjid);
                        hlMessage.setContent(textMessageContent);
                        AikfIMImp.getInstance().sendMessage(hlMessage, new HLCallback<Object>() {
                            @Override
                            public void onSuccess(Object object) {
                                // On success the caller receives whatever object the IM send
                                // reported, not null.
                                callOnSuccess(callback, object);
                            }

                            @Override
                            public void onError(int errCode, String message) {
                                LogUtil.e(this, message);
                                // The IM error code is kept, but its message is only logged; the
                                // caller gets the fixed transfer-failed text instead.
                                callOnError(callback, errCode, "很抱歉, 转接失败了");
                            }
                        });
                        break;
                    default:
                        callOnError(callback, AikfErrorCode.transfer_unknown, "很抱歉, 转接失败了");
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callOnError(callback, errorCode, message);
            }

            @Override
            public String[] checkResult() {
                return new String[]{"resultCode"};
            }
        });
    }

    /**
     * 版本更新
     */
    public static void versionUpdate(final RequestCallback<JSONObject> callback) {
        // Uses plain RequestParams and hands the entire reply object to the caller without
        // checking resultCode or unwrapping result; checkResult returns no field names.
        RequestParams requestParams = new RequestParams("https://www.service.example/serviceadmin/admin/app/getNewestVersionInfo.htm");

        NetworkUtil.get(requestParams, new NetworkUtil.DefaultCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callOnSuccess(callback, jsonObject);
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public String[] checkResult() {
                return new String[0];
            }
        });
    }

    /**
     * Null callbacks are ignored. A MainRequestCallback is run later on the main thread through
     * mHandler; any other callback runs immediately on the calling thread, so UI code must either
     * implement MainRequestCallback or switch threads itself.
     */
    private static <T> void callOnSuccess(final RequestCallback<T> requestCallback, final T t) {
        if (requestCallback != null) {
            if (requestCallback instanceof MainRequestCallback) {
                // Posting means the callback runs after this method has returned, in order with
                // other work queued on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallback.onSuccess(t);
                    }
                });
            } else {
                requestCallback.onSuccess(t);
            }
        }
    }

    private static <T> void callOnError(final RequestCallback<T> requestCallback,
                                        final int errorCode, final String message) {
        // The error is logged before the null check, so it is recorded even when no callback is
        // listening.
        LogUtil.e("errorCode=" + errorCode + ", message=" + message);
        if (requestCallback != null) {
            if (requestCallback instanceof MainRequestCallback) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallback.onError(errorCode, message);
                    }
                });
            } else {
                requestCallback.onError(errorCode, message);
            }
        }
    }

    /**
     * Plain implementations are called on whichever thread runs the reply handler; onSuccess may
     * receive null for requests that return no payload.
     */
    public interface RequestCallback<T> {

        void onSuccess(T object);

        void onError(int errorCode, String message);

    }

    /**
     * A marker with no methods of its own. Implementing it instead of RequestCallback is what
     * makes callOnSuccess and callOnError post to the main thread.
     */
    public interface MainRequestCallback<T> extends RequestCallback<T> {

    }

}
