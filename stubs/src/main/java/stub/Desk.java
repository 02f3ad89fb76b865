// stubs/ (test stand-in, not part of the app): the service desk's XMPP side (desk account, visitors, other agents).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service desk's XMPP side: the desk account (machineId) that queues visitors to the
 * available agents, the visitors' own JIDs (a pool of accounts, one per visitor) and, on request, other
 * agents logged in as a transfer target. What the visitors and those agents receive is recorded.
 */
public class Desk {

    private final State state;
    private XMPPTCPConnection desk;
    private XMPPTCPConnection[] pool;
    private String[] slotOwner;
    private int nextSlot;
    /** Agents' full JIDs seen available, with their presence mode. */
    final Map<String, String> present = new ConcurrentHashMap<>();
    final Map<String, JSONArray> inbox = new ConcurrentHashMap<>();
    final Map<String, XMPPTCPConnection> puppets = new ConcurrentHashMap<>();
    private volatile boolean ready;

    Desk(State state) {
        this.state = state;
    }

    boolean ready() {
        return ready;
    }

    static XMPPTCPConnection login(String user, String password, String resource, boolean presence) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(System.getProperty("aikf.xmpp.host", "127.0.0.1")).setPort(5222).setServiceName(Main.DOMAIN)
                .setUsernameAndPassword(user, password).setResource(resource).setSendPresence(presence)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setConnectTimeout(4000).build());
        c.setPacketReplyTimeout(10000);
        c.connect();
        c.login();
        return c;
    }

    /** Logs in the desk and the visitor pool, retrying while prosody starts. */
    void start() throws Exception {
        JSONObject seed = state.seed;
        for (int i = 0; ; i++) {
            try {
                desk = login(seed.getString("machineId").split("@")[0], seed.getString("deskPassword"), "desk", false);
                break;
            } catch (Exception e) {
                if (i == 60) throw e;
                Thread.sleep(500);
            }
        }
        Roster roster = Roster.getInstanceFor(desk);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        desk.addAsyncStanzaListener(this::presence, StanzaTypeFilter.PRESENCE);
        roster.reloadAndWait();
        desk.sendStanza(new Presence(Presence.Type.available));
        for (JSONObject a : state.agents.values()) subscribe(Main.imUser(a.getString("username")) + "@" + Main.DOMAIN);
        JSONObject vp = seed.getJSONObject("visitorPool");
        pool = new XMPPTCPConnection[vp.getIntValue("count")];
        slotOwner = new String[pool.length];
        for (int i = 0; i < pool.length; i++) {
            final int slot = i;
            pool[i] = login(vp.getString("prefix") + (i + 1), vp.getString("password"), vp.getString("resource"), true);
            pool[i].addAsyncStanzaListener(s -> visitorGot(slot, (Message) s), StanzaTypeFilter.MESSAGE);
        }
        ready = true;
        System.out.println("stub: desk " + desk.getUser() + " and " + pool.length + " visitors logged in");
    }

    /** Asks for the agent's presence unless already subscribed to it. */
    private void subscribe(String bareJid) throws Exception {
        RosterEntry e = Roster.getInstanceFor(desk).getEntry(bareJid);
        if (e == null || e.getType() == RosterPacket.ItemType.none || e.getType() == RosterPacket.ItemType.from) {
            Presence p = new Presence(Presence.Type.subscribe);
            p.setTo(bareJid);
            desk.sendStanza(p);
        }
    }

    private void presence(Stanza s) throws org.jivesoftware.smack.SmackException.NotConnectedException {
        Presence p = (Presence) s;
        String from = p.getFrom();
        if (from == null || state.agentByIm(from.split("@")[0]) == null) return;
        try {
            if (p.getType() == Presence.Type.subscribe) subscribe(Main.bare(from));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!from.contains("/")) return;
        if (p.getType() == Presence.Type.available) {
            present.put(from, p.getMode() == null ? "available" : p.getMode().name());
            if (isFree(from)) {
                for (JSONObject c : state.queued()) offer(c, from);
            }
        } else if (p.getType() == Presence.Type.unavailable) {
            present.remove(from);
        }
    }

    private boolean isFree(String jid) {
        String mode = present.get(jid);
        return "available".equals(mode) || "chat".equals(mode);
    }

    /** The agent's JID: the available resource seen, else the resource the app uses (siteId). */
    String agentJid(JSONObject agent) {
        String bare = Main.imUser(agent.getString("username")) + "@" + Main.DOMAIN;
        for (String jid : present.keySet()) if (Main.bare(jid).equals(bare)) return jid;
        return bare + "/" + agent.getString("siteId");
    }

    /** Presence mode of the agent, or null when offline. */
    String mode(JSONObject agent) {
        String bare = Main.imUser(agent.getString("username")) + "@" + Main.DOMAIN;
        for (Map.Entry<String, String> e : present.entrySet()) if (Main.bare(e.getKey()).equals(bare)) return e.getValue();
        return null;
    }

    static Message message(String to, String subject) {
        Message m = new Message(to, Message.Type.chat);
        m.setSubject(subject);
        return m;
    }

    /** aadwaitLine to one agent, remembered as holding the visitor. */
    synchronized void offer(JSONObject c, String jid) {
        JSONArray holders = c.getJSONArray("holders");
        if (holders.contains(jid)) return;
        Message m = message(jid, "aadwaitLine");
        m.addBody("openid", c.getString("openid"));
        m.addBody("custname", c.getString("custName"));
        m.addBody("channel", c.getString("channel"));
        m.addBody("lastword", state.lastword(c));
        send(desk, m);
        holders.add(jid);
    }

    /** Queues the visitor to every available agent. */
    void queue(JSONObject c) {
        for (String jid : new ArrayList<>(present.keySet())) if (isFree(jid)) offer(c, jid);
    }

    void withdraw(String openid, JSONArray holders) {
        for (Object jid : holders) {
            Message m = message((String) jid, "exitwaitLine");
            m.addBody("openid", openid);
            m.setBody(openid);
            send(desk, m);
        }
        try {
            // a round trip, so the agents have the exitwaitLine before the visitor's custInfo
            desk.createPacketCollectorAndSend(new RosterPacket()).nextResultOrThrow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void send(XMPPTCPConnection c, Message m) {
        try {
            c.sendStanza(m);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visitor's pool slot, taking a free one (the least recently used) when it has none. */
    synchronized int slot(String openid) {
        for (int i = 0; i < slotOwner.length; i++) if (openid.equals(slotOwner[i])) return i;
        for (int n = 0; n < slotOwner.length; n++) {
            int i = (nextSlot + n) % slotOwner.length;
            if (slotOwner[i] == null || state.conv(slotOwner[i]) == null || "open".equals(state.conv(slotOwner[i]).getString("status"))) {
                slotOwner[i] = openid;
                nextSlot = i + 1;
                return i;
            }
        }
        throw new IllegalStateException("all visitor JIDs are busy");
    }

    String visitorJid(String openid) {
        return pool[slot(openid)].getUser();
    }

    /** Sends from the visitor's own JID. */
    void fromVisitor(String openid, String to, String subject, String body) {
        Message m = message(to, subject);
        m.setBody(body);
        send(pool[slot(openid)], m);
    }

    /** custInfo then a tag (@startConver@ or @changeMessage@) from the visitor to the agent. */
    void handOver(JSONObject c, String agentJid, String tag, String keyword) {
        Message m = message(agentJid, "custInfo");
        String channel = c.getString("channel"), openid = c.getString("openid");
        m.addBody("converid", c.getString("converId"));
        m.addBody("uuid", openid);
        m.addBody("custname", c.getString("custName"));
        m.addBody("channel", channel);
        m.addBody(channel + "|" + openid, channel + "|" + openid);
        send(pool[slot(openid)], m);
        Message t = message(agentJid, "visitor");
        t.setBody(tag);
        if (keyword != null) t.addBody("keyword", keyword);
        send(pool[slot(openid)], t);
    }

    static JSONObject record(Message m) {
        JSONArray bodies = new JSONArray();
        for (Message.Body b : m.getBodies()) {
            bodies.add(new JSONObject(true).fluentPut("lang", b.getLanguage() == null ? "" : b.getLanguage()).fluentPut("text", b.getMessage()));
        }
        return new JSONObject(true).fluentPut("from", m.getFrom()).fluentPut("to", m.getTo()).fluentPut("type", String.valueOf(m.getType()))
                .fluentPut("subject", m.getSubject()).fluentPut("body", m.getBody()).fluentPut("bodies", bodies).fluentPut("time", State.now());
    }

    /** A message reached a visitor: recorded, and what an agent sends goes into the conversation. */
    private void visitorGot(int slot, Message m) {
        String openid = slotOwner[slot];
        if (openid == null) return;
        inbox.computeIfAbsent(openid, k -> new JSONArray()).add(record(m));
        JSONObject c = state.conv(openid);
        String body = m.getBody();
        JSONObject agent = m.getFrom() == null ? null : state.agentByIm(m.getFrom().split("@")[0]);
        if (c == null || body == null || agent == null || !"active".equals(c.getString("status"))) return;
        boolean current = agent.getString("username").equals(c.getString("agent"));
        if (body.equals("@endConver@")) {
            if (current) state.end(c, false);
        } else if (body.startsWith("@startJob@")) {
            state.say(c, 8, agent.getString("username"), body);
        } else if (!body.startsWith("@changeMessage@")) {
            state.say(c, 2, agent.getString("username"), body);
        }
    }

    /** Logs in another agent (as its app would) so it can be a transfer target; it records what it receives. */
    synchronized void agentOnline(JSONObject agent, String mode) throws Exception {
        String user = agent.getString("username");
        XMPPTCPConnection c = puppets.get(user);
        if (c == null) {
            c = login(Main.imUser(user), state.seed.getString("imPassword"), agent.getString("siteId"), false);
            c.addAsyncStanzaListener(s -> inbox.computeIfAbsent("agent:" + user, k -> new JSONArray()).add(record((Message) s)),
                    StanzaTypeFilter.MESSAGE);
            puppets.put(user, c);
        }
        Presence p = new Presence(Presence.Type.available);
        if (mode != null && !mode.isEmpty() && !"available".equals(mode)) p.setMode(Presence.Mode.valueOf(mode));
        c.sendStanza(p);
    }

    void agentOffline(String user) {
        XMPPTCPConnection c = puppets.remove(user);
        if (c != null) c.disconnect();
    }

    /** For /stub/reset: frees the visitor JIDs, logs out the other agents, forgets what was received. */
    synchronized void reset() {
        for (String user : new ArrayList<>(puppets.keySet())) agentOffline(user);
        inbox.clear();
        if (slotOwner != null) java.util.Arrays.fill(slotOwner, null);
    }

    List<String> visitors() {
        List<String> l = new ArrayList<>();
        if (pool != null) for (int i = 0; i < pool.length; i++) l.add(pool[i].getUser() + " = " + slotOwner[i]);
        return l;
    }
}
