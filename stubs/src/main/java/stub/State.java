// stubs/ (test stand-in, not part of the app): the service desk's data behind its HTTP back end.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service desk's data: agents and their sessions and profiles, work orders, visitor
 * conversations (queue, access, records, history), feedback, quick replies and uploaded OSS objects.
 * Seeded from data.json; every answer is computed from this state.
 */
public class State {

    private final File file;
    JSONObject seed;
    /** JSESSIONID to agent user name; kept across /stub/reset. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** JSESSIONID to the time (ms) of its last authenticated request: what a keep-alive renews. */
    final Map<String, Long> lastAccess = new ConcurrentHashMap<>();
    final Map<String, JSONObject> agents = new LinkedHashMap<>();
    List<JSONObject> orders;
    List<JSONObject> conversations;
    final JSONArray feedback = new JSONArray();
    /** OSS objects: key to {type, bytes}. */
    final Map<String, Object[]> objects = new ConcurrentHashMap<>();
    private int nextCode, nextConver;

    State(File file) throws IOException {
        this.file = file;
        reset();
    }

    static JSONObject read(File f) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject res(int code, String message) {
        return new JSONObject(true).fluentPut("resultCode", code).fluentPut("message", message);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    synchronized void reset() throws IOException {
        seed = read(file);
        agents.clear();
        for (Object o : seed.getJSONArray("agents")) {
            agents.put(((JSONObject) o).getString("username"), (JSONObject) o);
        }
        orders = seed.getJSONArray("workOrders").toJavaList(JSONObject.class);
        nextCode = 0;
        for (JSONObject o : orders) {
            if (!o.containsKey("extend")) {
                o.put("extend", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("fieldSaveName", "description")
                        .fluentPut("fieldChName", "问题描述").fluentPut("fieldType", "1").fluentPut("defaultValue", o.getString("description"))));
            }
            o.putIfAbsent("history", new JSONArray());
            nextCode = Math.max(nextCode, Integer.parseInt(o.getString("code")) + 1);
        }
        conversations = seed.getJSONArray("conversations").toJavaList(JSONObject.class);
        for (JSONObject c : conversations) {
            c.put("status", c.containsKey("end") ? "ended" : "open");
        }
        feedback.clear();
        objects.clear();
    }

    // ---- agents ----

    JSONObject agentOf(String sessionId) {
        String user = sessionId == null ? null : sessions.get(sessionId);
        if (user != null) lastAccess.put(sessionId, System.currentTimeMillis());
        return user == null ? null : agents.get(user);
    }

    JSONObject agentByIm(String imUser) {
        for (JSONObject a : agents.values()) {
            if (Main.imUser(a.getString("username")).equals(imUser)) return a;
        }
        return null;
    }

    synchronized JSONObject login(String user, String pass) {
        if (empty(user) || empty(pass)) return res(4001, "用户名或密码为空");
        JSONObject a = agents.get(user);
        if (a == null) return res(4002, "用户名不存在");
        if (!pass.equals(a.getString("password"))) return res(4003, "用户名或密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, user);
        JSONObject r = new JSONObject(true).fluentPut("sessionId", sid).fluentPut("uId", a.getString("uId"))
                .fluentPut("siteId", a.getString("siteId")).fluentPut("machineId", seed.getString("machineId"))
                .fluentPut("emId", a.getString("emId")).fluentPut("nickName", a.getString("nickname"));
        return res(200, "登录成功").fluentPut("result", r);
    }

    synchronized JSONObject profile(JSONObject a) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"nickname", "sex", "email", "company", "name"}) r.put(k, a.getString(k));
        return res(200, "ok").fluentPut("result", r);
    }

    synchronized JSONObject updateProfile(JSONObject a, String sex, String nickname) {
        if (sex != null) a.put("sex", "0".equals(sex) ? "男" : "女");
        if (nickname != null) a.put("nickname", nickname);
        return res(200, "保存成功");
    }

    synchronized JSONObject saveFeedback(JSONObject a, String content, String contact) {
        if (empty(content)) return res(400, "反馈内容为空");
        feedback.add(new JSONObject(true).fluentPut("username", a.getString("username")).fluentPut("content", content)
                .fluentPut("contact", contact).fluentPut("time", now()));
        return res(200, "提交成功");
    }

    synchronized int activeCount(String username) {
        int n = 0;
        for (JSONObject c : conversations) if ("active".equals(c.getString("status")) && username.equals(c.getString("agent"))) n++;
        return n;
    }

    // ---- work orders ----

    JSONObject group(String id) {
        for (Object g : seed.getJSONArray("groups")) if (((JSONObject) g).getString("groupId").equals(id)) return (JSONObject) g;
        return null;
    }

    String userName(String employeeId) {
        for (Object g : seed.getJSONArray("groups")) {
            for (Object u : ((JSONObject) g).getJSONArray("userInfos")) {
                if (((JSONObject) u).getString("employeeId").equals(employeeId)) return ((JSONObject) u).getString("name");
            }
        }
        return "";
    }

    String typeCn(String en) {
        for (Object t : seed.getJSONArray("typeSetting")) {
            if (((JSONObject) t).getString("workOrderTypeEn").equals(en)) return ((JSONObject) t).getString("workOrderTypeCn");
        }
        return "";
    }

    JSONObject order(String id) {
        for (JSONObject o : orders) if (o.getString("id").equals(id)) return o;
        return null;
    }

    synchronized JSONObject listOrders(int pageNo, int pageSize, String status, String key) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : orders) {
            if (!empty(status) && !status.equals(o.getString("handleStatus"))) continue;
            if (!empty(key) && !o.getString("code").contains(key) && !o.getString("workOrderName").contains(key)) continue;
            hits.add(o);
        }
        hits.sort((a, b) -> b.getString("updateDate").compareTo(a.getString("updateDate")) != 0
                ? b.getString("updateDate").compareTo(a.getString("updateDate"))
                : Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
        JSONArray list = new JSONArray();
        for (JSONObject o : page(hits, pageNo, pageSize)) {
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"id", "code", "workOrderName", "priority", "handleStatus", "updateDate", "createDate"}) item.put(k, o.getString(k));
            list.add(item);
        }
        JSONObject inner = new JSONObject(true).fluentPut("list", list).fluentPut("pageNo", pageNo)
                .fluentPut("pageSize", pageSize).fluentPut("count", hits.size());
        return res(list.isEmpty() ? 201 : 200, list.isEmpty() ? "没有更多数据" : "ok").fluentPut("result", new JSONObject().fluentPut("result", inner));
    }

    synchronized JSONObject details(String id) {
        JSONObject o = order(id);
        if (o == null) return res(201, "工单不存在").fluentPut("result", new JSONObject());
        JSONObject m = new JSONObject(true);
        for (String k : new String[]{"id", "code", "workOrderName", "handleStatus", "priority", "createDate", "updateDate",
                "nickName", "phone", "typeEn", "custId", "converId"}) m.put(k, o.getString(k) == null ? "" : o.getString(k));
        m.put("typeCn", typeCn(o.getString("typeEn")));
        m.put("closeReason", o.getString("closeReason") == null ? "" : o.getString("closeReason"));
        JSONObject creator = agents.get(o.getString("createUser"));
        m.put("createUser", new JSONObject().fluentPut("name", creator == null ? o.getString("createUser") : creator.getString("name")));
        JSONArray copy = new JSONArray();
        for (Object e : o.getJSONArray("copyTo")) copy.add(new JSONObject().fluentPut("employeeId", e).fluentPut("name", userName((String) e)));
        m.put("copyTo", copy);
        JSONObject g = group(o.getString("groupId"));
        m.put("reseiveGroup", new JSONObject().fluentPut("id", o.getString("groupId")).fluentPut("groupName", g == null ? "" : g.getString("groupName")));
        m.put("reseiveUser", new JSONObject().fluentPut("id", o.getString("employeeId")).fluentPut("name", userName(o.getString("employeeId"))));
        m.put("workOrderHistory", o.getJSONArray("history"));
        JSONObject r = new JSONObject(true).fluentPut("master", m).fluentPut("workOrderSetting", seed.getJSONObject("workOrderSetting"))
                .fluentPut("extendFormFieldSetting", o.getJSONArray("extend")).fluentPut("convertData", seed.getJSONArray("groups"))
                .fluentPut("currentGroupId", o.getString("groupId")).fluentPut("currentUserId", o.getString("employeeId"));
        return res(200, "ok").fluentPut("result", r);
    }

    private void history(JSONObject o, JSONObject agent, String replyType, String replyContent) {
        JSONObject g = group(o.getString("groupId"));
        o.getJSONArray("history").add(new JSONObject(true).fluentPut("handleStatus", o.getString("handleStatus"))
                .fluentPut("workOrderTypeCn", typeCn(o.getString("typeEn"))).fluentPut("replyType", replyType)
                .fluentPut("replyContent", replyContent == null ? "" : replyContent)
                .fluentPut("reseiveGroupName", g == null ? "" : g.getString("groupName"))
                .fluentPut("reseiveUserName", userName(o.getString("employeeId"))).fluentPut("priority", o.getString("priority"))
                .fluentPut("operator", agent.getString("name")).fluentPut("createDate", o.getString("updateDate")));
    }

    /** update.htm: transfer (status 1), solve (2) or close (3, with closeReason). */
    synchronized JSONObject update(JSONObject agent, Map<String, String> p) {
        JSONObject o = order(String.valueOf(p.get("workOrderMaster.id")));
        if (o == null) return res(201, "工单不存在");
        String status = p.get("workOrderMaster.handleStatus");
        if (!"1".equals(status) && !"2".equals(status) && !"3".equals(status)) return res(400, "处理状态无效");
        String groupId = p.get("workOrderMaster.reseiveGroup.id");
        if (group(groupId) == null) return res(400, "受理分组不存在");
        o.put("groupId", groupId);
        o.put("employeeId", p.get("workOrderMaster.reseiveUser.id") == null ? "" : p.get("workOrderMaster.reseiveUser.id"));
        if (!empty(p.get("workOrderMaster.priority"))) o.put("priority", p.get("workOrderMaster.priority"));
        if (p.containsKey("workOrderMaster.type")) o.put("typeEn", p.get("workOrderMaster.type"));
        if ("3".equals(status) && p.containsKey("workOrderMaster.closeReason")) o.put("closeReason", p.get("workOrderMaster.closeReason"));
        o.put("handleStatus", status);
        o.put("updateDate", now());
        history(o, agent, p.get("replyType"), p.get("replyContent"));
        return res(200, "操作成功");
    }

    synchronized JSONObject toAdd() {
        JSONObject r = new JSONObject(true).fluentPut("code", nextCode++).fluentPut("workOrderSetting", seed.getJSONObject("workOrderSetting"))
                .fluentPut("groupAndUsers", seed.getJSONArray("groups")).fluentPut("typeSetting", seed.getJSONArray("typeSetting"))
                .fluentPut("extendFormFieldSetting", seed.getJSONArray("formFields"));
        return res(200, "ok").fluentPut("result", r);
    }

    /** add.htm: a new order in status 1; the jsonArray values become the extend fields' defaultValue. */
    synchronized JSONObject add(JSONObject agent, Map<String, String> p) {
        String name = p.get("name");
        if (name == null || name.length() < 2 || name.length() > 100) return res(400, "请输入一个长度介于2和100之间的字符串");
        if (group(p.get("reseiveGroup.id")) == null) return res(400, "受理分组不存在");
        Map<String, String> values = new LinkedHashMap<>();
        JSONArray sent = empty(p.get("jsonArray")) ? new JSONArray() : JSON.parseArray(p.get("jsonArray"));
        for (Object v : sent) {
            Object value = ((JSONObject) v).get("value");
            values.put(((JSONObject) v).getString("fieldSaveName"),
                    value instanceof JSONArray ? String.join(",", ((JSONArray) value).toJavaList(String.class)) : String.valueOf(value));
        }
        JSONArray extend = new JSONArray();
        for (Object f : seed.getJSONArray("formFields")) {
            JSONObject e = new JSONObject(true);
            for (String k : new String[]{"fieldSaveName", "fieldChName", "fieldType"}) e.put(k, ((JSONObject) f).getString(k));
            String v = values.get(e.getString("fieldSaveName"));
            extend.add(e.fluentPut("defaultValue", v == null ? "" : v));
        }
        int id = 0;
        for (JSONObject o : orders) id = Math.max(id, o.getIntValue("id"));
        String code = empty(p.get("workOrderCode")) ? String.valueOf(nextCode++) : p.get("workOrderCode");
        JSONObject o = new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("code", code)
                .fluentPut("workOrderName", name).fluentPut("handleStatus", "1")
                .fluentPut("priority", empty(p.get("priority")) ? "0" : p.get("priority"))
                .fluentPut("groupId", p.get("reseiveGroup.id")).fluentPut("employeeId", p.getOrDefault("reseiveUser.id", ""))
                .fluentPut("typeEn", p.getOrDefault("type", "")).fluentPut("createUser", agent.getString("username"))
                .fluentPut("createDate", now()).fluentPut("updateDate", now())
                .fluentPut("custId", p.getOrDefault("sessionId", "")).fluentPut("converId", p.getOrDefault("callsid", ""))
                .fluentPut("nickName", p.getOrDefault("nickName", "")).fluentPut("phone", p.getOrDefault("phone", ""))
                .fluentPut("copyTo", empty(p.get("copyTo")) ? new JSONArray() : new JSONArray().fluentAdd(p.get("copyTo")))
                .fluentPut("channel", p.get("channel")).fluentPut("isSendMessage", p.get("isSendMessage"))
                .fluentPut("extend", extend).fluentPut("history", new JSONArray());
        history(o, agent, "0", "新建工单");
        orders.add(o);
        return res(200, "工单创建成功").fluentPut("result", new JSONObject(true).fluentPut("id", o.getString("id")).fluentPut("code", code));
    }

    // ---- visitor conversations ----

    /** The visitor's current conversation (not ended), or null. */
    synchronized JSONObject conv(String openid) {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            JSONObject c = conversations.get(i);
            if (c.getString("openid").equals(openid) && !"ended".equals(c.getString("status"))) return c;
        }
        return null;
    }

    synchronized List<JSONObject> queued() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : conversations) if ("queued".equals(c.getString("status"))) l.add(c);
        return l;
    }

    synchronized void say(JSONObject c, int owner, String from, String content) {
        c.getJSONArray("messages").add(new JSONObject(true).fluentPut("msgowner", owner).fluentPut("msgfrom", from)
                .fluentPut("msgcontext", content).fluentPut("msgtime", now()));
    }

    /** The visitor asks for an agent; null when it is already being served. */
    synchronized JSONObject join(String openid, String custname, String channel, String lastword) {
        JSONObject c = conv(openid);
        if (c != null && "active".equals(c.getString("status"))) return null;
        if (c == null) {
            c = new JSONObject(true).fluentPut("openid", openid).fluentPut("converId", "C" + System.currentTimeMillis() / 1000 + (nextConver++))
                    .fluentPut("custName", "访客" + openid.substring(Math.max(0, openid.length() - 4))).fluentPut("channel", "1")
                    .fluentPut("start", now()).fluentPut("messages", new JSONArray());
            conversations.add(c);
        }
        if (!empty(custname)) c.put("custName", custname);
        if (!empty(channel)) c.put("channel", channel);
        if (!empty(lastword)) say(c, 0, openid, lastword);
        if (!"queued".equals(c.getString("status"))) c.put("holders", new JSONArray());
        c.put("status", "queued");
        return c;
    }

    /** The visitor's last own words, as shown in the waiting list. */
    synchronized String lastword(JSONObject c) {
        JSONArray m = c.getJSONArray("messages");
        for (int i = m.size() - 1; i >= 0; i--) {
            if (m.getJSONObject(i).getIntValue("msgowner") == 0) return m.getJSONObject(i).getString("msgcontext");
        }
        return "请求人工服务";
    }

    /** Leaves the queue; returns the agents' JIDs that held it. */
    synchronized JSONArray leaveQueue(JSONObject c) {
        JSONArray holders = c.getJSONArray("holders");
        c.put("status", "open");
        c.put("holders", new JSONArray());
        return holders;
    }

    /** manualSetWaitLine: the agent takes the queued visitor; returns the holders, or null. */
    synchronized JSONArray accept(String openid, JSONObject agent) {
        JSONObject c = conv(openid);
        if (c == null || !"queued".equals(c.getString("status"))) return null;
        JSONArray holders = leaveQueue(c);
        c.put("status", "active");
        c.put("agent", agent.getString("username"));
        c.put("accepted", now());
        say(c, 8, "system", "@startConver@");
        return holders;
    }

    /** sendChangeMessage: hands the agent's visitor to another agent; null if not this agent's visitor. */
    synchronized JSONObject transfer(String openid, JSONObject from, JSONObject to) {
        JSONObject c = conv(openid);
        if (c == null || !"active".equals(c.getString("status")) || !from.getString("username").equals(c.getString("agent"))) return null;
        c.put("agent", to.getString("username"));
        say(c, 8, "system", "@changeMessage@" + from.getString("name"));
        return c;
    }

    synchronized void end(JSONObject c, boolean byVisitor) {
        if (byVisitor) say(c, 8, "system", "@endConver@");
        else say(c, 2, c.getString("agent"), "退出人工服务");
        c.put("status", "ended");
        c.put("end", now());
        c.putIfAbsent("commentLevel", "");
    }

    synchronized JSONObject findConv(String openid, String converId) {
        for (JSONObject c : conversations) {
            if (c.getString("openid").equals(openid) && c.getString("converId").equals(converId)) return c;
        }
        return null;
    }

    /** getDialogueHistory.htm */
    synchronized JSONObject dialogue(String custId, String converId, int pageNo, int pageSize) {
        JSONObject c = findConv(String.valueOf(custId), String.valueOf(converId));
        JSONArray data = new JSONArray();
        if (c != null) {
            for (Object o : page(c.getJSONArray("messages"), pageNo, pageSize)) {
                JSONObject m = (JSONObject) o;
                int owner = m.getIntValue("msgowner");
                data.add(new JSONObject(true).fluentPut("msgfrom", m.containsKey("msgfrom") ? m.getString("msgfrom") : owner == 0 ? custId : "system")
                        .fluentPut("msgevent", owner == 8 ? "event" : "text").fluentPut("msgcontext", m.getString("msgcontext"))
                        .fluentPut("msgowner", owner).fluentPut("msgtime", m.getString("msgtime")));
            }
        }
        return res(200, "ok").fluentPut("result", new JSONObject(true).fluentPut("custName", c == null ? "" : c.getString("custName")).fluentPut("data", data));
    }

    /** getMsgDetail.htm */
    synchronized JSONObject msgDetail(String custId, String converId, int pageNo, int pageSize) {
        JSONObject c = findConv(String.valueOf(custId), String.valueOf(converId));
        JSONArray list = new JSONArray();
        if (c != null) {
            for (Object o : page(c.getJSONArray("messages"), pageNo, pageSize)) {
                JSONObject m = (JSONObject) o;
                list.add(new JSONObject(true).fluentPut("msgOwner", m.getIntValue("msgowner")).fluentPut("content", m.getString("msgcontext"))
                        .fluentPut("msgTime", m.getString("msgtime")));
            }
        }
        return res(200, "ok").fluentPut("result", new JSONObject().fluentPut("list", list));
    }

    static String talkTime(String start, String end) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long s = (f.parse(end).getTime() - f.parse(start).getTime()) / 1000;
            return s / 60 + "分" + s % 60 + "秒";
        } catch (Exception e) {
            return "";
        }
    }

    /** getHisConverList.htm: one record per ended conversation, newest first, by visitor name or channel. */
    synchronized JSONObject records(String key, int pageNo, int pageSize) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : conversations) {
            String channel = seed.getJSONObject("channels").getString(c.getString("channel"));
            if (!"ended".equals(c.getString("status"))) continue;
            if (!empty(key) && !c.getString("custName").contains(key) && (channel == null || !channel.contains(key))) continue;
            String start = c.containsKey("accepted") ? c.getString("accepted") : c.getString("start");
            hits.add(new JSONObject(true).fluentPut("visitorName", c.getString("custName")).fluentPut("talkTime", talkTime(start, c.getString("end")))
                    .fluentPut("createTime", start).fluentPut("endTime", c.getString("end"))
                    .fluentPut("commentLevel", c.getString("commentLevel")).fluentPut("channel", channel == null ? "" : channel)
                    .fluentPut("custId", c.getString("openid")).fluentPut("converId", c.getString("converId")));
        }
        hits.sort((a, b) -> b.getString("endTime").compareTo(a.getString("endTime")));
        return res(200, "ok").fluentPut("result", new JSONObject().fluentPut("list", new JSONArray(new ArrayList<Object>(page(hits, pageNo, pageSize)))));
    }

    /** listAllCateAndAns.htm: the groups with the replies matching queryStr (all when empty). */
    synchronized JSONObject quickReplies(String query) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("quickReplies")) {
            JSONArray children = new JSONArray();
            for (Object ch : ((JSONObject) o).getJSONArray("children")) {
                if (empty(query) || ((JSONObject) ch).getString("name").contains(query)) children.add(ch);
            }
            if (!children.isEmpty()) list.add(new JSONObject(true).fluentPut("name", ((JSONObject) o).getString("name")).fluentPut("children", children));
        }
        return res(200, "ok").fluentPut("result", new JSONObject().fluentPut("list", list));
    }
}
