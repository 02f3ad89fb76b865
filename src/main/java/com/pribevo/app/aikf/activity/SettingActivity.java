/*
 * Shows three alert switches (sound, vibrate, push) whose state lives in the private "setting"
 * preferences file, with every switch on when its key has never been stored. On start, each
 * checkbox is set from its stored value. Taps on the surrounding rows drive all changes: each tap
 * flips the checkbox, swaps its button drawable to match, and writes the new value back at once.
 * The back button closes the screen without any further writes.
 */
package com.pribevo.app.aikf.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pribevo.app.aikf.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    @ViewInject(R.id.setting_sound_alert)
    private CheckBox mSetting_sound_alert;
    @ViewInject(R.id.setting_vibrate_alert)
    private CheckBox mSetting_vibrate_alert;
    @ViewInject(R.id.setting_push_alert)
    private CheckBox mSetting_push_alert;

    @ViewInject(R.id.rl_setting_sound_alert)
    private RelativeLayout mRl_setting_sound_alert;
    @ViewInject(R.id.rl_setting_vibrate_alert)
    private RelativeLayout mRl_setting_vibrate_alert;
    @ViewInject(R.id.rl_setting_push_alert)
    private RelativeLayout mRl_setting_push_alert;

    @ViewInject(R.id.other_back)
    private ImageButton mOther_back;

    /**
     * Opened in onCreate and used by both write paths; the same file also holds the "guide" flag
     * that SplashActivity reads.
     */
    private SharedPreferences mSetting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSetting = getSharedPreferences("setting", MODE_PRIVATE);

        // A missing key reads as true, so on a fresh install all three boxes start checked.
        mSetting_sound_alert.setChecked(mSetting.getBoolean("sound_alert", true));
        mSetting_vibrate_alert.setChecked(mSetting.getBoolean("vibrate_alert", true));
        mSetting_push_alert.setChecked(mSetting.getBoolean("push_alert", true));

        // With the boxes not clickable, state changes go through the row handler in onClick, which
        // also updates the drawable and the stored value.
        mSetting_sound_alert.setClickable(false);
        mSetting_vibrate_alert.setClickable(false);
        mSetting_push_alert.setClickable(false);

        mRl_setting_sound_alert.setOnClickListener(this);
        mRl_setting_vibrate_alert.setOnClickListener(this);
        mRl_setting_push_alert.setOnClickListener(this);

        mOther_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Each box id maps to the preference key of the same name, and the new checked state is stored
     * with apply().
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_sound_alert:
                mSetting.edit().putBoolean("sound_alert", isChecked).apply();
                break;
            case R.id.setting_vibrate_alert:
                mSetting.edit().putBoolean("vibrate_alert", isChecked).apply();
                break;
            case R.id.setting_push_alert:
                mSetting.edit().putBoolean("push_alert", isChecked).apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // All three cases follow the same order: flip the box, choose the drawable from the new
        // state, then persist. Reading isChecked() after the flip makes the stored value and the
        // drawable both match what is shown.
        switch (v.getId()) {
            case R.id.rl_setting_sound_alert:
                // The ternary inverts the current state; for example, checked (true) becomes
                // false.
                mSetting_sound_alert.setChecked(mSetting_sound_alert.isChecked() ? false : true);

                if(mSetting_sound_alert.isChecked()){

                    mSetting_sound_alert.setButtonDrawable(R.drawable.iconchoice01);
                }else{
                    mSetting_sound_alert.setButtonDrawable(R.drawable.oval_setting_shape);
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later getBoolean in this process already sees the new value.
                mSetting.edit().putBoolean("sound_alert", mSetting_sound_alert.isChecked()).apply();
                break;
            case R.id.rl_setting_vibrate_alert:
                mSetting_vibrate_alert.setChecked(mSetting_vibrate_alert.isChecked() ? false : true);

                if(mSetting_vibrate_alert.isChecked()){

                    mSetting_vibrate_alert.setButtonDrawable(R.drawable.iconchoice01);
                }else{
                    mSetting_vibrate_alert.setButtonDrawable(R.drawable.oval_setting_shape);
                }
                mSetting.edit().putBoolean("vibrate_alert", mSetting_vibrate_alert.isChecked()).apply();
                break;
            case R.id.rl_setting_push_alert:
                mSetting_push_alert.setChecked(mSetting_push_alert.isChecked() ? false : true);

                if(mSetting_push_alert.isChecked()){

                    mSetting_push_alert.setButtonDrawable(R.drawable.iconchoice01);
                }else{
                    mSetting_push_alert.setButtonDrawable(R.drawable.oval_setting_shape);
                }
                mSetting.edit().putBoolean("push_alert", mSetting_push_alert.isChecked()).apply();
                break;
        }
    }
}
