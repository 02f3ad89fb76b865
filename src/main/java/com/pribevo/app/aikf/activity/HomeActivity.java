/*
 * Hosts the three main tabs as fragments in one container and switches between them by show and
 * hide, so each tab keeps its state. Both the bottom navigation and incoming intents route through
 * switchFragment, and onNewIntent can also pick a sub-page of the conversation tab. On creation it
 * asks the server for the latest version and offers to start VersionUpdateIntentService. Every
 * resume asks ReconnectionManager to check the connection. The back key sets presence to away and
 * moves the task to the background instead of finishing.
 */
package com.pribevo.app.aikf.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.fragment.BaseFragment;
import com.pribevo.app.aikf.fragment.ConversationFragment;
import com.pribevo.app.aikf.fragment.MeFragment;
import com.pribevo.app.aikf.fragment.WorkOrderFragment;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLImBase;
import com.pribevo.app.aikf.im.ReconnectionManager;
import com.pribevo.app.aikf.service.VersionUpdateIntentService;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.BottomNavigation;
import com.pribevo.app.aikf.view.TipAlertDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    @ViewInject(R.id.home_bottom_navigation)
    private BottomNavigation mBottomNavigation;

    private BaseFragment[] mFragments;
    private ConversationFragment mConversationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager has restored the tabs, found here by the tags
        // switchFragment added them with; only a tab it does not hold is created.
        FragmentManager manager = getSupportFragmentManager();
        MeFragment meFragment = (MeFragment) manager.findFragmentByTag("2");
        if (meFragment == null) meFragment = new MeFragment();

        WorkOrderFragment workorderFragment = (WorkOrderFragment) manager.findFragmentByTag("1");
        if (workorderFragment == null) workorderFragment = new WorkOrderFragment();

        mConversationFragment = (ConversationFragment) manager.findFragmentByTag("0");
        if (mConversationFragment == null) mConversationFragment = new ConversationFragment();

        // The array order fixes the tab indices: 0 conversation, 1 work order, 2 me. These indices
        // are also the fragment tags used by switchFragment and looked up above.
        mFragments = new BaseFragment[]{mConversationFragment, workorderFragment, meFragment};

        // Must run after mFragments is built, since switchFragment iterates it; on a fresh start
        // this call adds all three fragments.
        switchFragment(0);

        mBottomNavigation.setOnPageChangeListener(new BottomNavigation.OnPageChangeListener() {
            @Override
            public void onPageChanged(int position) {
                switchFragment(position);
            }
        });

        //检查版本更新
        final TipAlertDialog tipAlertDialog = new TipAlertDialog(HomeActivity.this);
        AikfRequest.versionUpdate(new AikfRequest.MainRequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                //获取本地版本号
                int currentVersionCode = getVersionCode(HomeActivity.this);
                String version = result.getString("version");
                String description = result.getString("description");
                final String url = result.getString("url");
                // If the response has no "version" value, no dialog is shown.
                if (version != null) {
                    // The dotted version string becomes an integer by dropping the dots, e.g.
                    // "1.2.3" becomes 123, which is then compared with the installed versionCode.
                    // Any other non-digit character makes parseInt throw NumberFormatException.
                    int netVersionCode = Integer.parseInt(version.replace(".", ""));
                    if (netVersionCode > currentVersionCode) {
                        tipAlertDialog.showQuestion("发现新版本:\r\n\r\n" + description, "更新", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Cancel does nothing.
                                    case DialogInterface.BUTTON_POSITIVE: //确定按钮
                                        Intent serviceIntent = new Intent(HomeActivity.this, VersionUpdateIntentService.class);
                                        // The download url from the same response is passed to the
                                        // service as the "url" extra.
                                        serviceIntent.putExtra("url", url);
                                        startService(serviceIntent);
                                        break;
                                }
                            }
                        });
                    }
                }
            }

            // A failed version check shows nothing, and the home screen works as usual.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            // The package name is fixed here rather than read from the context, so the code
            // returned is always for this exact package.
            String pkName = "com.pribevo.app.aikf";
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TAG", e.getMessage());
        }
        return versionCode;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Falls back to tab 0 when the extra is missing.
        int position = intent.getIntExtra("position", 0);
        switchFragment(position);
        if (position == 0) {
            // Only tab 0 uses the second index; it is forwarded to
            // ConversationFragment.setCurrentItem and defaults to 0.
            int secondPosition = intent.getIntExtra("secondPosition", 0);
            mConversationFragment.setCurrentItem(secondPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from other screens, not only at first start.
        ReconnectionManager.getInstance(this).checkConnect();
    }

    @Override
    public void onBackPressed() {
        TipAlertDialog dialog = new TipAlertDialog(this);
        dialog.showQuestion("退出后将停止接入新的会话, 确定要退出吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: //确定按钮
                        final SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
                        // Read before the presence change so the previous value can be written
                        // back; it defaults to the name of Status.offline when nothing is stored.
                        final String wantStatus = setting.getString("userStatus", HLImBase.Status.offline.name());
                        LogUtil.i(HomeActivity.this,"退出应用, 当前保存的状态=" + wantStatus);
                        // Both callbacks write back the value read above, so whatever the server
                        // answers, "userStatus" ends up holding that value.
                        AikfIMImp.getInstance().setPresence(HLImBase.Status.away, new HLCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
                                setting.edit().putString("userStatus", wantStatus).apply();
                            }

                            @Override
                            public void onError(int errCode, String errorMessage) {
                                SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
                                setting.edit().putString("userStatus", wantStatus).apply();
                            }
                        });
                        // Called at once, without waiting for the presence callback; the activity
                        // stays alive in the background.
                        moveTaskToBack(true);
                        break;
                }
            }
        });
    }

    /**
     * Adds any fragment not yet attached to home_viewpager, tagged with its index, hides the
     * others, and shows the target, all in one transaction. A position outside 0–2 leaves every
     * fragment hidden.
     */
    private void switchFragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (!mFragments[i].isAdded()) {
                transaction.add(R.id.home_viewpager, mFragments[i], String.valueOf(i));
            }
            if (position != i) {
                if (!mFragments[i].isHidden()) {
                    transaction.hide(mFragments[i]);
                }
            } else {
                transaction.show(mFragments[position]);
            }
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAllConnectTime();
    }
}
