// stubs/ (test stand-in, not part of the app): entry point of the service desk stand-in.
package stub;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Stand-in for the service desk (its HTTP back end, the Aliyun OSS bucket and the desk's XMPP side),
 * for runs of the app under Robolectric. Started by stubs/start.sh.
 * <p>
 * {@code java -jar stub.jar accounts data.json} prints the XMPP accounts to register ("user password" per line);
 * {@code java -jar stub.jar serve data.json server.p12} serves on 127.0.0.1:80/443 and logs in to prosody.
 */
public class Main {

    public static final String DOMAIN = "robot.example";

    /** The app's own rule for the XMPP user name: its HTTP user name with these characters removed (HLImBase). */
    private static final Pattern STRIP = Pattern.compile("[`~!@#$%^&*()+=|{}':;',//[//]<>/?~\u00a3\u00a1@#\u00a3\u00a4%\u00a1\u00ad\u00a1\u00ad&*\u00a3\u00a8\u00a3\u00a9\u00a1\u00aa\u00a1\u00aa+|{}\u00a1\u00be\u00a1\u00bf\u00a1\u00ae\u00a3\u00bb\u00a3\u00ba\u00a1\u00b1\u00a1\u00b0\u00a1\u00af\u00a1\u00a3\u00a3\u00ac\u00a1\u00a2\u00a3\u00bf]");

    public static String imUser(String username) {
        return STRIP.matcher(username).replaceAll("").trim();
    }

    public static String bare(String jid) {
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args[1]);
        if ("accounts".equals(args[0])) {
            JSONObject seed = State.read(data);
            for (Object o : seed.getJSONArray("agents")) {
                System.out.println(imUser(((JSONObject) o).getString("username")) + " " + seed.getString("imPassword"));
            }
            System.out.println(seed.getString("machineId").split("@")[0] + " " + seed.getString("deskPassword"));
            JSONObject pool = seed.getJSONObject("visitorPool");
            for (int i = 1; i <= pool.getIntValue("count"); i++) {
                System.out.println(pool.getString("prefix") + i + " " + pool.getString("password"));
            }
            return;
        }
        State state = new State(data);
        Desk desk = new Desk(state);
        new Http(state, desk).start(new File(args[2]));
        System.out.println("stub: HTTP on 127.0.0.1:80 and :443");
        desk.start();
    }
}
