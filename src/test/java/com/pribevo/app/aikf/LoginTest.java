/*
 * Checks logging in: the full login opens Home with the IM connected, stores the credentials
 * encrypted in the "info" preferences and lists the desk in the XMPP roster. The second test
 * drives LoginActivity's fields and button through the length rules and the answers from the
 * server.
 */
package com.pribevo.app.aikf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pribevo.aesutil.AesUtil;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.LoginActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLImBase;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensHomeOnline() throws Exception {
        HomeActivity home = login("zhangwei", "zw12345");
        assertTrue(AikfIMImp.getInstance().isConnected());
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
        // Both stored values decrypt back to what was typed, and the stored password differs from
        // the plain text.
        assertEquals("zhangwei", AesUtil.aesDecrypt(info.getString("n", null)));
        assertEquals("zw12345", AesUtil.aesDecrypt(info.getString("p", null)));
        assertFalse("zw12345".equals(info.getString("p", null)));
        // mConnection is private in HLImBase, so reflection fetches the XMPPConnection that
        // Roster.getInstanceFor needs; renaming the field breaks this test.
        Field connection = HLImBase.class.getDeclaredField("mConnection");
        connection.setAccessible(true);
        final Roster roster = Roster.getInstanceFor((XMPPConnection) connection.get(AikfIMImp.getInstance()));
        waitFor("the desk in the roster", () -> roster.getEntry(GlobalParams.loginResult.getMachineId()) != null);
    }

    @Test
    public void loginRulesAndServerCodes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.login_username);
        EditText pass = login.findViewById(R.id.login_password);
        // The button enables only once both fields hold text: a 2-character name alone is not
        // enough, while a 4-character password enables it, so lengths are judged on click.
        assertFalse(login.findViewById(R.id.login_login).isEnabled());
        user.setText("ab");
        assertFalse(login.findViewById(R.id.login_login).isEnabled());
        pass.setText("1234");
        assertTrue(login.findViewById(R.id.login_login).isEnabled());

        String[][] cases = {
                {"ab", "zw12345", "用户名不能小于3位"},
                {"zhangwei", "1234", "密码不能小于5位"},
                {"j12-nobody", "zw12345", "用户名不存在"},
                {"zhangwei", "j12-wrong", "用户名或密码错误"},
        };
        // Each case fills both fields, clicks, and waits until the tip equals the expected text;
        // the first two shorten a field, the last two reach the server with an unknown name or a
        // wrong password.
        for (final String[] c : cases) {
            user.setText(c[0]);
            pass.setText(c[1]);
            login.findViewById(R.id.login_login).performClick();
            waitFor(c[2], () -> c[2].equals(tip()));
        }
    }
}
