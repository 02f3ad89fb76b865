// stubs/ (test stand-in, not part of the app): the service desk's HTTP hosts and the OSS bucket.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the service desk's HTTP hosts (www.service.example, www.workorder-service.example, and
 * www.support-desk.example over https) and for the OSS bucket host aikf.oss-cn-beijing.aliyuncs.com,
 * answering by Host header and path. /stub/... (any host) lets a test act as a visitor and read the state.
 */
public class Http {

    private static final String SERVICE = "/serviceadmin";
    private final State state;
    private final Desk desk;

    Http(State state, Desk desk) {
        this.state = state;
        this.desk = desk;
    }

    void start(File keystore) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (host.startsWith("aikf.oss-")) {
                oss(ex, path.substring(1));
                return;
            }
            byte[] body = read(ex.getRequestBody());
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (!"PUT".equals(ex.getRequestMethod())) p.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));
            String apk = state.seed.getJSONObject("version").getString("url").replaceFirst("^https?://[^/]+", "");
            if (path.equals(apk)) {
                byte[] file = new byte[state.seed.getJSONObject("version").getIntValue("size")];
                for (int i = 0; i < file.length; i++) file[i] = (byte) "AIKF-STUB-APK\n".charAt(i % 14);
                send(ex, 200, "application/vnd.android.package-archive", file);
                return;
            }
            JSONObject r = path.startsWith("/stub/") ? control(path.substring(6), p) : route(host, path, p, cookies(ex));
            if (r == null) {
                r = new JSONObject(true).fluentPut("resultCode", 404).fluentPut("message", "no such page: " + host + path);
                send(ex, 404, r);
            } else {
                send(ex, r.containsKey("httpStatus") ? (Integer) r.remove("httpStatus") : 200, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new JSONObject().fluentPut("resultCode", 500).fluentPut("message", String.valueOf(e)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private JSONObject route(String host, String path, Map<String, String> p, List<String> sessionIds) {
        if (path.equals(SERVICE + "/app/login.htm")) return state.login(p.get("userName"), p.get("passWord"));
        if (path.equals(SERVICE + "/admin/app/getNewestVersionInfo.htm")) {
            return new JSONObject(true).fluentPut("resultCode", 200).fluentPutAll(state.seed.getJSONObject("version"));
        }
        JSONObject agent = null;
        for (String sid : sessionIds) {
            JSONObject a = state.agentOf(sid);
            if (agent == null) agent = a;
        }
        boolean known = path.startsWith(SERVICE + "/") || path.startsWith("/admin/app/workOrder/") || path.startsWith("/aikfadmin/");
        if (agent == null) return known ? State.res(401, "未登录或会话已失效").fluentPut("result", "") : null;
        if (host.startsWith("www.workorder-service.")) {
            if (path.equals("/admin/app/workOrder/toAdd.htm")) return state.toAdd();
            if (path.equals("/admin/app/workOrder/add.htm")) return state.add(agent, p);
            return null;
        }
        if (host.startsWith("www.support-desk.")) {
            return path.equals("/aikfadmin/app/ansCate/listAllCateAndAns.htm") ? state.quickReplies(p.get("queryStr")) : null;
        }
        if (!path.startsWith(SERVICE + "/")) return null;
        switch (path.substring(SERVICE.length())) {
            case "/admin/app/appEmployee/showEmployeeInfo.htm":
                return state.profile(agent);
            case "/admin/app/appEmployee/updateEmployeeInfo.htm":
                return state.updateProfile(agent, p.get("sex"), p.get("nickname"));
            case "/admin/app/userFeedback/saveUserFeedback.htm":
                return state.saveFeedback(agent, p.get("content"), p.get("contact"));
            case "/admin/manualAppHandler/manualSetWaitLine.htm":
                return accept(agent, p.get("waitlist"));
            case "/admin/manualAppHandler/sendChangeMessage.htm":
                return transfer(agent, p.get("uuid"), p.get("tomjid"));
            case "/admin/manualAppHandler/showAllManual.htm":
                return others(agent);
            case "/app/workOrder/listData.htm":
                return state.listOrders(num(p.get("pageNo"), 1), num(p.get("pageSize"), 10), p.get("handleStatus"), p.get("idOrName"));
            case "/app/workOrder/getById.htm":
                return state.details(p.get("id"));
            case "/app/workOrder/update.htm":
                return state.update(agent, p);
            case "/app/workOrder/getDialogueHistory.htm":
                return state.dialogue(p.get("custId"), p.get("converId"), num(p.get("pageNo"), 1), num(p.get("pageSize"), Integer.MAX_VALUE));
            case "/admin/app/visitorRecord/getHisConverList.htm":
                return state.records(p.get("custNameOrchannel"), num(p.get("pageNo"), 1), num(p.get("pageSize"), 10));
            case "/admin/app/visitorRecordDetail/getMsgDetail.htm":
                return state.msgDetail(p.get("custId"), p.get("converId"), num(p.get("pageNo"), 1), num(p.get("pageSize"), 10000));
            default:
                return null;
        }
    }

    /** manualSetWaitLine: exitwaitLine to the holders, then custInfo and @startConver@ from the visitor. */
    private JSONObject accept(JSONObject agent, String openid) {
        JSONArray holders = openid == null ? null : state.accept(openid, agent);
        if (holders == null) return State.res(-1, "该访客已被接入或已离开");
        desk.withdraw(openid, holders);
        desk.handOver(state.conv(openid), desk.agentJid(agent), "@startConver@", null);
        return State.res(10000, "接入成功");
    }

    /** sendChangeMessage: custInfo and @changeMessage@ from the visitor to the online target agent. */
    private JSONObject transfer(JSONObject agent, String openid, String tomjid) {
        JSONObject to = tomjid == null ? null : state.agentByIm(tomjid.split("@")[0]);
        if (to == null || to == agent || desk.mode(to) == null) return State.res(-1, "转接的客服不在线");
        JSONObject c = openid == null ? null : state.transfer(openid, agent, to);
        if (c == null) return State.res(-1, "会话不存在");
        desk.handOver(c, desk.agentJid(to), "@changeMessage@", "转接自客服" + agent.getString("nickname"));
        return State.res(10000, "转接成功");
    }

    /** showAllManual: the other agents online, busy (status 0) unless available. */
    private JSONObject others(JSONObject agent) {
        JSONArray list = new JSONArray();
        for (JSONObject a : state.agents.values()) {
            String mode = desk.mode(a);
            if (a == agent || mode == null) continue;
            list.add(new JSONObject(true).fluentPut("name", a.getString("nickname")).fluentPut("nickname", a.getString("nickname"))
                    .fluentPut("mjid", Main.imUser(a.getString("username")) + "@" + Main.DOMAIN)
                    .fluentPut("status", "available".equals(mode) || "chat".equals(mode) ? 1 : 0)
                    .fluentPut("connectingNum", state.activeCount(a.getString("username"))).fluentPut("maxNum", a.getIntValue("maxNum"))
                    .fluentPut("email", a.getString("email")));
        }
        return State.res(200, "ok").fluentPut("result", list);
    }

    /** The test's controls: act as a visitor or another agent, read or re-seed the state. */
    private JSONObject control(String what, Map<String, String> p) throws Exception {
        String openid = p.get("openid");
        JSONObject ok = new JSONObject(true).fluentPut("ok", true);
        JSONObject c = openid == null ? null : state.conv(openid);
        switch (what) {
            case "ready":
                return desk.ready() ? ok : fail(503, "desk not logged in yet");
            case "reset":
                state.reset();
                desk.reset();
                return ok;
            case "state":
                return ok.fluentPut("agents", state.agents.values()).fluentPut("present", desk.present).fluentPut("visitors", desk.visitors())
                        .fluentPut("orders", state.orders).fluentPut("conversations", state.conversations).fluentPut("feedback", state.feedback)
                        .fluentPut("objects", state.objects.keySet()).fluentPut("sessions", state.sessions).fluentPut("lastAccess", state.lastAccess);
            case "visitor/join":
                c = state.join(openid, p.get("custname"), p.get("channel"), p.get("lastword"));
                if (c == null) return fail(409, "visitor is being served");
                ok.fluentPut("jid", desk.visitorJid(openid)).fluentPut("converId", c.getString("converId"));
                desk.queue(c);
                return ok.fluentPut("sentTo", c.getJSONArray("holders"));
            case "visitor/exit":
                if (c == null || !"queued".equals(c.getString("status"))) return fail(409, "visitor is not queued");
                desk.withdraw(openid, state.leaveQueue(c));
                return ok;
            case "visitor/say":
            case "visitor/image":
                if (c == null) return fail(409, "visitor has not joined");
                boolean image = what.endsWith("image");
                String text = image ? "<img src=\"" + p.get("url") + "\"/>" : p.get("text");
                state.say(c, 0, openid, image ? "<img src=" + p.get("url") + "/>" : text);
                if (!"active".equals(c.getString("status"))) return ok.fluentPut("sentTo", null);
                String to = desk.agentJid(state.agents.get(c.getString("agent")));
                desk.fromVisitor(openid, to, "".equals(p.get("subject")) ? null : "visitor", text); // subject= : a message with no subject
                return ok.fluentPut("sentTo", to);
            case "visitor/end":
                if (c == null || "open".equals(c.getString("status"))) return fail(409, "visitor is not queued or served");
                if ("queued".equals(c.getString("status"))) {
                    desk.withdraw(openid, state.leaveQueue(c));
                    return ok;
                }
                String agentJid = desk.agentJid(state.agents.get(c.getString("agent")));
                state.end(c, true);
                desk.fromVisitor(openid, agentJid, "visitor", "@endConver@");
                return ok.fluentPut("sentTo", agentJid);
            case "visitor/inbox":
                return ok.fluentPut("messages", desk.inbox.getOrDefault(openid, new JSONArray()));
            case "agent/online":
            case "agent/offline":
            case "agent/inbox":
                JSONObject a = state.agents.get(String.valueOf(p.get("user")));
                if (a == null) return fail(404, "no such agent");
                if (what.endsWith("online")) desk.agentOnline(a, p.get("mode"));
                if (what.endsWith("offline")) desk.agentOffline(a.getString("username"));
                return ok.fluentPut("messages", desk.inbox.getOrDefault("agent:" + a.getString("username"), new JSONArray()));
            default:
                return null;
        }
    }

    private static JSONObject fail(int status, String error) {
        return new JSONObject(true).fluentPut("ok", false).fluentPut("error", error).fluentPut("httpStatus", status);
    }

    /** OSS: PUT stores the object (any signature), GET/HEAD serve it. */
    private void oss(HttpExchange ex, String key) throws Exception {
        String method = ex.getRequestMethod();
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        // A PUT stores the body under the key whatever its Authorization header holds, unlike OSS,
        // which rejects a request whose signature does not match.
        if ("PUT".equals(method)) {
            byte[] data = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            state.objects.put(key, new Object[]{type == null ? "application/octet-stream" : type, data});
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02X", b));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        Object[] o = state.objects.get(key);
        if (o == null) {
            // A missing key gets a JSON body in this stub, unlike OSS, whose error responses are
            // XML documents with Code and Key elements.
            send(ex, 404, new JSONObject(true).fluentPut("Code", "NoSuchKey").fluentPut("Key", key));
        } else if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Type", (String) o[0]);
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else {
            // A GET ignores any Range header and always sends the whole object with status 200,
            // unlike OSS, which answers a valid range with 206 and only that slice.
            send(ex, 200, (String) o[0], (byte[]) o[1]);
        }
    }

    private static List<String> cookies(HttpExchange ex) {
        List<String> ids = new java.util.ArrayList<>();
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", new java.util.ArrayList<>())) {
            for (String part : line.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) ids.add(kv[1]);
            }
        }
        return ids;
    }

    private static Map<String, String> params(String raw) throws Exception {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return p;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws Exception {
        Object result = json.get("result");
        if (result instanceof JSONObject && ((JSONObject) result).containsKey("sessionId")) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + ((JSONObject) result).getString("sessionId") + "; Path=/");
        }
        send(ex, status, "application/json; charset=UTF-8",
                json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }
}
