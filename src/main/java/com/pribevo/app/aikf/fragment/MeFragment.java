/*
 * Backs the personal tab: it shows the agent's nickname, opens the record, feedback, settings and
 * about screens, and checks for a newer app version. Each time the tab becomes visible, canConnect
 * decides per tag whether to refetch personal data and version info. A successful request records
 * a connect time under its tag and a failed one clears it, while a NeedReload event refetches both
 * without that check. Personal data goes to GlobalParams.loginResult and CacheUtils, and the
 * version check sets needUpdate, mDescription and mUrl, which the version row reads when clicked.
 */
package com.pribevo.app.aikf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.activity.AboutMeActivity;
import com.pribevo.app.aikf.activity.FeedbackActivity;
import com.pribevo.app.aikf.activity.PersonalActivity;
import com.pribevo.app.aikf.activity.SettingActivity;
import com.pribevo.app.aikf.activity.VisitorRecordActivity;
import com.pribevo.app.aikf.aikf.AikfRequest;
import com.pribevo.app.aikf.model.NeedReload;
import com.pribevo.app.aikf.service.VersionUpdateIntentService;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.TipAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的
 */
@ContentView(R.layout.frag_me)
public class MeFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.personal_information)
    private RelativeLayout mPersonal_information;
    @ViewInject(R.id.me_person_name)
    private TextView me_person_name;
    @ViewInject(R.id.me_record)
    private RelativeLayout mMyRecord;
    @ViewInject(R.id.me_feedback)
    private RelativeLayout mFeedback;
    @ViewInject(R.id.me_setting)
    private RelativeLayout mSetting;
    @ViewInject(R.id.me_about_me)
    private RelativeLayout mAboutMe;
    @ViewInject(R.id.me_version)
    private RelativeLayout mVersion;
    /**
     * Created once in onViewCreated and reused both for the update question and for the
     * latest-version tip.
     */
    private TipAlertDialog mTipAlertDialog;
    /**
     * Stays false until a version check succeeds with a higher server version, so clicking the
     * version row before that shows the latest-version tip.
     */
    private boolean needUpdate;
    private String mDescription;
    /**
     * Download address from the last successful version check, handed to
     * VersionUpdateIntentService when the user accepts the update.
     */
    private String mUrl;

    @ViewInject(R.id.frag_me_redpoint)
    private ImageView mFrag_me_redpoint;

    /**
     * Keys passed to canConnect, recordConnectTime and clearConnectTime, so the two requests keep
     * separate connect times.
     */
    private static final String TAG_DATA = "MeFragment_personal_data";
    private static final String TAG_VERSION = "MeFragment_personal_version";


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The personal information row is not wired here; it gets its click listener only after
        // personal data loads successfully.
        mMyRecord.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mAboutMe.setOnClickListener(this);
        mVersion.setOnClickListener(this);


        // 注册EventBus, 必须与反注册成对, 否则是容易出现内存泄露
        EventBus.getDefault().register(this); // 注册EventBus

        mTipAlertDialog = new TipAlertDialog(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    private void getPersonalDataFromNet() {
        LogUtil.i(this, "请求个人数据");
        AikfRequest.personalData(new AikfRequest.MainRequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // The fields are cached under the keys nickname, sex, email and company;
                // onActivityResult later reads nickname back from this same cache.
                String nickname = result.getString("nickname");
                String sex = result.getString("sex");
                String email = result.getString("email");
                String company = result.getString("company");
                GlobalParams.loginResult.setNickName(nickname);

                me_person_name.setText(nickname);
                mPersonal_information.setOnClickListener(MeFragment.this);

                CacheUtils.setString(getContext(), "nickname", nickname);
                CacheUtils.setString(getContext(), "sex", sex);
                CacheUtils.setString(getContext(), "email", email);
                CacheUtils.setString(getContext(), "company", company);

                recordConnectTime(TAG_DATA);//记录连接成功的时间
            }

            @Override
            public void onError(int errorCode, String message) {
                clearConnectTime(TAG_DATA);
                Log.e("TAG", "联网失败");

            }
        });
    }

    private void getVersionDataFromNet(final int versionLocalCode) {
        LogUtil.i(this, "检测版本");
        AikfRequest.versionUpdate(new AikfRequest.MainRequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String version = result.getString("version");
                mDescription = result.getString("description");
                mUrl = result.getString("url");
                // With no version field, needUpdate and the red dot keep their previous state, but
                // the connect time is still recorded.
                if (version != null) {
                    // The server version has its dots removed and is read as one integer, e.g.
                    // "1.2.3" becomes 123. That value is compared with the package versionCode,
                    // e.g. 122, which gives needUpdate = true. A version string holding characters
                    // other than digits and dots makes parseInt throw NumberFormatException.
                    int versionNet = Integer.parseInt(version.replace(".", ""));

                    if (versionNet > versionLocalCode) {//有新版本
                        needUpdate = true;
                    } else {//没有新版本
                        needUpdate = false;
                        // The red dot is only ever hidden here; when a newer version exists, its
                        // visibility is left unchanged.
                        mFrag_me_redpoint.setVisibility(View.INVISIBLE);//隐藏小红点
                    }
                }
                recordConnectTime(TAG_VERSION);//记录连接成功的时间
            }

            @Override
            public void onError(int errorCode, String message) {
                clearConnectTime(TAG_VERSION);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        LogUtil.i(this, "onVisibilityChanged=" + isVisibleToUser);
        if (isVisibleToUser) { // 用户可见时的处理
            if (canConnect(TAG_DATA, 0)) {//判断是否需要联网获取个人数据
                getPersonalDataFromNet();
            }
            if (canConnect(TAG_VERSION, 0)) {//判断是否需要联网获取版本号
                getVersionDataFromNet(getVersionCode(getContext()));
            }
        }
    }

    /**
     * Reads the versionCode of the package named com.pribevo.app.aikf. If that package is not
     * found, it logs and returns -1, and since any parsed server version is at least 0, the
     * version check then treats the server version as newer.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo("com.pribevo.app.aikf", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TAG", e.getMessage());
        }
        return versionCode;
    }


    @Override
    public String getTitle() {
        return "我的";
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.personal_information://个人信息
                intent = new Intent(getActivity(), PersonalActivity.class);
                // Started for result with request code 100, which onActivityResult matches to
                // refresh the displayed name.
                startActivityForResult(intent, 100);
                break;
            case R.id.me_record://接待记录
                intent = new Intent(getActivity(), VisitorRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.me_feedback://意见反馈
                intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.me_setting://设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.me_version://检测版本更新
                // Shows a question dialog with the server description; only the positive button
                // starts the update service, carrying mUrl as the url extra.
                if (needUpdate) {
                    mTipAlertDialog.showQuestion(
                            "发现新版本:\r\n\r\n" + mDescription,
                            "更新",
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Intent startServiceIntent = new Intent(getContext(), VersionUpdateIntentService.class);
                                        startServiceIntent.putExtra("url", mUrl);//把url地址传入后台服务
                                        getContext().startService(startServiceIntent);
                                    }
                                }
                            });
                } else {
                    mTipAlertDialog.showFailureTip("当前已经是最新版本", 2000);
                }
                break;
            case R.id.me_about_me://关于
                intent = new Intent(getActivity(), AboutMeActivity.class);
                startActivity(intent);
                break;

        }
    }

    // 这个方法由事件触发被调用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NeedReload needReload) {//马上联网刷新
        getPersonalDataFromNet();
        getVersionDataFromNet(getVersionCode(getContext()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with result code 200 is handled; the name comes from the cached
        // nickname entry, not from a new request.
        if (requestCode == 100 && resultCode == 200) {//接收个人界面返回的结果
            String nickname = CacheUtils.getString(getContext(), "nickname");
            me_person_name.setText(nickname);
        }
    }
}
