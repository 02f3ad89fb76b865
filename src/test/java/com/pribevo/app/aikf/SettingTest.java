/*
 * Checks the three alert switches of the settings page reached from the Me page: each row click
 * toggles its box and stores a boolean in the "setting" preferences, and a new page started from
 * the same intent shows the stored state. shown joins the three checked states into one string, in
 * the order sound, vibrate, push.
 */
package com.pribevo.app.aikf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The alert switches, as zhao@kf. */
public class SettingTest extends AppTest {

    static String shown(SettingActivity page) {
        return "" + ((CheckBox) page.findViewById(R.id.setting_sound_alert)).isChecked()
                + ((CheckBox) page.findViewById(R.id.setting_vibrate_alert)).isChecked()
                + ((CheckBox) page.findViewById(R.id.setting_push_alert)).isChecked();
    }

    /** Rows toggle the switches, kept in the "setting" file under the keys CoreService reads, and shown again. */
    @Test
    public void switchesKeptAndShownAgain() throws Exception {
        HomeActivity home = MeTest.me();
        home.findViewById(R.id.me_setting).performClick();
        Intent intent = nextStarted(home);
        SettingActivity page = start(intent);
        assertEquals("truetruetrue", shown(page));
        page.findViewById(R.id.rl_setting_sound_alert).performClick();
        page.findViewById(R.id.rl_setting_push_alert).performClick();
        SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        // getBoolean defaults to true here, so a key that was never written reads as on; after
        // toggling sound and push the string is false, true, false.
        assertEquals("falsetruefalse", "" + setting.getBoolean("sound_alert", true)
                + setting.getBoolean("vibrate_alert", true) + setting.getBoolean("push_alert", true));
        page.findViewById(R.id.other_back).performClick();

        page = start(intent);
        assertEquals("falsetruefalse", shown(page));
        // Toggling push back on and vibrate off gives false, false, true, read from a third page.
        page.findViewById(R.id.rl_setting_push_alert).performClick();
        page.findViewById(R.id.rl_setting_vibrate_alert).performClick();
        assertEquals("falsefalsetrue", shown(start(intent)));
    }
}
