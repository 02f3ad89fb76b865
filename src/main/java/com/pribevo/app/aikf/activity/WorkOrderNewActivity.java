/*
 * Builds a work-order creation form at runtime from a form description the server returns, lets
 * the user fill it in, checks the input and posts the order. The first time the form opens for a
 * given uid, getDataFromNet fetches the description, writes the raw JSON to a file named after uid
 * in external storage and clears a per-uid flag. Later opens parse that file instead and restore
 * each field's draft from preferences. processData adds the fixed pull-downs, then one widget per
 * server field through addViewCommon, then the commit and reset buttons. Every widget goes into
 * viewBaseBeanList, which drives checks, reset and draft saving. onClick checks the input,
 * serializes extendBeanList into jsonArray and posts; onDestroy saves a draft unless the post
 * succeeded.
 */
package com.pribevo.app.aikf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.BaseRequestParams;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.StartJobTag;
import com.pribevo.app.aikf.model.CheckBoxBean;
import com.pribevo.app.aikf.model.EditTextBean;
import com.pribevo.app.aikf.model.MultiEditTextBean;
import com.pribevo.app.aikf.model.OrderBean;
import com.pribevo.app.aikf.model.PullDownBean_exist;
import com.pribevo.app.aikf.model.RadioButtonBean;
import com.pribevo.app.aikf.model.ViewBaseBean;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.util.JsonUtil;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.util.SaveToSpUtils;
import com.pribevo.app.aikf.view.DelayClickButton;
import com.pribevo.app.aikf.view.LoadingView;
import com.pribevo.app.aikf.view.TipAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener only for the commit and reset buttons, which processData wires up;
 * the back button gets its own anonymous listener in onCreate.
 */
public class WorkOrderNewActivity extends AppCompatActivity implements View.OnClickListener{
    private DelayClickButton btn_commit_creatworkorder;
    private Button btn_reset_creatworkorder;
    private ImageButton neworder_back;
    private EditText et_title;
    private TextView title_id;
    private LoadingView mLoadingView;
    private ListView listView_pw;
    private String uid;
    private String openId;
    private String converId;
    private String mTargetId;
    /**
     * Holds only the widgets created from the server's extension field settings, in server order;
     * that order becomes the order of entries in the submitted jsonArray.
     */
    private List<ViewBaseBean> extendBeanList;//用于存放实例化的
    private LinearLayout mll_root_add;
    private LinearLayout.LayoutParams params_view_item_workorder_common;
    /**
     * Server-supplied descriptions of the extra fields; processData walks it and hands each entry
     * to addViewCommon, which switches on its field type.
     */
    private    List<OrderBean.ResultEntity.ExtendFormFieldSettingEntity> extendFormFieldSetting;//里面包含一些基本信息，也包含杂项
    /**
     * Groups with their member users; null when the server sends none, in which case no group or
     * agent pull-down is built.
     */
    private List<OrderBean.ResultEntity.GroupAndUsersEntity> groupAndUsers;
    /**
     * Users of the group most recently picked in the group pull-down; the group text watcher sets
     * it, and submit uses it to turn agent and copy-to names into employee ids. It stays null
     * until a picked name matches a group.
     */
    private List<OrderBean.ResultEntity.GroupAndUsersEntity.UserInfosEntity> groupUsers;
    /**
     * Text-area beans (field type "1") are collected here as well as in the two general lists.
     */
    private List<MultiEditTextBean> multiEditTextBeanList;
    /**
     * Every widget bean, fixed and extension alike, including the status pull-down that is never
     * added to the layout. Blank and format checks, reset, draft save and draft restore all loop
     * over this list in insertion order.
     */
    private List<ViewBaseBean> viewBaseBeanList;//把每个view 都装进去
    private  PullDownBean_exist groupPullDown;
    private  PullDownBean_exist userPullDown;
    private  PullDownBean_exist copyToPullDown;
    private PullDownBean_exist statusPullDown;
    private List<String> statusList;
    private  PullDownBean_exist typePullDown;
    private List<String> typeList;
    private  PullDownBean_exist priorityPullDown;
    private List<String> priorityList;
    private  PullDownBean_exist sendMessagePullDown;
    private List<String>  sendMessageList;
    /**
     * Employee ids kept parallel to userNameList: the id at index i belongs to the user named at
     * index i. The group watcher rebuilds both together.
     */
    private List<String> listId;//用于存放employeeid
    /**
     * Kept so submit can map the Chinese type label the user picked back to its English code by
     * index.
     */
    private List<OrderBean.ResultEntity.TypeSettingEntity> typeSetting;
    private String type ;//类型的值
    /**
     * Set on submit to the picked entry's index in priorityList as a string, for example "紧急"
     * gives "3".
     */
    private String priority;//优先级的值
    /**
     * Set on submit to the picked entry's index in sendMessageList: "不发送" gives "0" and "发送" gives
     * "1".
     */
    private String isSendMessage;//处理中是否发送消息
    /**
     * Only the identity-card case of addViewCommon adds to this list, pairing the field's save
     * name with the value the bean holds when it is created.
     */
    private  List<upBean> upBeanList;
    /**
     * Plain pair of a field save name and a value; toString falls back to the Object default.
     */
    class  upBean {
        private  String fieldSaveName;
        private String value;
        public upBean() {}
        public upBean(String fieldSaveName, String value) {
            this.fieldSaveName = fieldSaveName;
            this.value = value;
        }
        public String getFieldSaveName() {
            return fieldSaveName;
        }
        public void setFieldSaveName(String fieldSaveName) {
            this.fieldSaveName = fieldSaveName;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Rebuilt from scratch on every commit tap, so a second attempt after a failed post does not
     * carry entries from the first.
     */
    private JSONArray jsonArray = new JSONArray();//得到的提交的json数组
    /**
     * Id of the accepted group, found at submit by matching the picked group name. If no name
     * matches, it keeps whatever it held before, which is null on a first submit.
     */
    private String groupId;//受理分组的id

    /**
     * Both buttons are inflated without a parent and appended at the bottom of the form only after
     * all fields exist, so they always sit below the last field.
     */
    private View view_item_workorder_btn_commit;
    private View view_item_workorder_btn_reset;

    /**
     * True only when the whole string is ASCII letters or characters in the U+4E00 to U+9FA5
     * block; the + means an empty string fails. Used for validate type "1,2".
     */
    public static boolean isLetterCn(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z\\u4e00-\\u9fa5]+$");
        return pattern.matcher(str).matches();
    }
    /**
     * Accepts ASCII letters and digits plus any character from U+0391 to U+FFE5, a wide span
     * covering Greek, CJK and full-width forms; used for validate type "1,2,3".
     */
    public static boolean isLetterCnNum(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\u0391-\\uFFE5]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * Shared dialog for every success and failure tip; failure tips are shown for 2000 ms.
     */
    private TipAlertDialog tipAlertDialog;
    private SaveToSpUtils saveToSpUtils;
    /**
     * Per-uid preferences from SaveToSpUtils. The boolean stored under the uid key marks whether
     * the form description has already been saved locally, and a successful submit clears the
     * whole store.
     */
    private SharedPreferences  spToWork;//用于记录当前页面
    private SharedPreferences  sp;//用于记录所有的页面

    /**
     * initViews must run first because the title extra is written straight into et_title, and
     * saveToSpUtils must exist before processData because every bean receives it. The branch then
     * picks the network or the local file. In the local case, the restored title comes from
     * "order"+get and get is advanced: with get at 1, the title under "order1" is shown and get
     * becomes 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);
        initViews();

        Intent intent = getIntent();
        openId = intent.getStringExtra("openId");
        converId = intent.getStringExtra("converId");
        mTargetId = intent.getStringExtra("targetId");

        uid = intent.getStringExtra("uid");
        Log.e("TAG", "converUID会话的值为========="+uid);

        String title = intent.getStringExtra("title");
        et_title.setText(title);

        saveToSpUtils = new SaveToSpUtils(this,uid);

        spToWork = saveToSpUtils.getSp();

        //用于记录初始化的k
        sp = getSharedPreferences("workOrder",MODE_PRIVATE);
        // A missing key reads as true, so a uid never seen before, or one whose store was cleared
        // by a successful submit, goes to the network.
        boolean first = spToWork.getBoolean(uid,true);
        if(first){
            mLoadingView.showLoading();
            getDataFromNet();

            Log.e("TAG", "第一次联网");
        }else {//不是第一次 尝试从本地拿
            mLoadingView.hide();
            Log.e("TAG", "从本地获取");
            try {
                // A thrown read error only gets printed and leaves sdString null; the null check
                // on the parsed object below is what sends control back to the network.
                sdString = readFromSDCard();
                Log.e("TAG",sdString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OrderBean orderBean = JsonUtil.parse2Object(sdString,OrderBean.class);
            if(orderBean == null){//本地副本不在或读不出 重新联网
                mLoadingView.showLoading();
                getDataFromNet();
            }else {
                // The saved JSON passes through the same processData as a fresh response, so the
                // form looks the same either way; only after the beans exist can their drafts be
                // restored.
                processData(orderBean);
                int get = saveToSpUtils.getInt(this,"get",uid);
                String savedTitle = saveToSpUtils.getString(this,"order"+get,uid);
                get++;
                saveToSpUtils.setInt(this,"get",get,uid);//get+1

                et_title.setText(savedTitle);
                // Beans restore in viewBaseBeanList order, so the group pull-down is handled
                // before the agent and copy-to pull-downs that depend on it.
                for(int i =0;i<viewBaseBeanList.size();i++){
                    viewBaseBeanList.get(i).getValuesFromSp();
                }
            }
        }

        // finish leads to onDestroy, which saves a draft because isCommit is still false.
        neworder_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Raw JSON text read back from the per-uid file; it stays null if reading throws.
     */
    private String sdString;

    /**
     * Code the server assigned to the new order; processData sets it, and after a successful post
     * it travels in the start-job message.
     */
    private String mOrderCode;//用于存放编号

    /**
     * Turns true only when the post returns resultCode 200; onDestroy then skips saving a draft.
     */
    private boolean isCommit = false;

    /**
     * Fetches the form description with a GET and builds the form on the main-thread callback. The
     * flag is cleared only after the raw body is saved, so if writing the file throws, the next
     * open fetches again instead of reading a missing file. On error the loading view shows a
     * failure text and no form or buttons are built.
     */
    private void getDataFromNet() {
        RequestParams params = new BaseRequestParams("https://www.workorder-service.example/admin/app/workOrder/toAdd.htm");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Parsing happens before the save so the same response both builds the form and
                // becomes the local copy.
                OrderBean orderBean = JsonUtil.parse2Object(result, OrderBean.class);
                try {
                    saveToSDCard(uid,result);
                    spToWork.edit().putBoolean(uid,false).apply();//存到本地后才记录第一次获取到数据
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e(this,"联网成功");
                Log.e("TAG", String.valueOf(orderBean.getResult().getCode()));
                Log.e("TAG", result);
                mOrderCode = orderBean.getResult().getCode()+"";
                processData(orderBean);
                mLoadingView.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "联网失败");
                mLoadingView.showFailure("联网失败, 请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Chooses a widget from the server's field type string. Types "0" and "5" to "10" all use
     * EditTextBean, "1" a text area, "2" a pull-down, "3" radio buttons and "4" check boxes. Types
     * "11" to "15" and any unknown type only log, so those fields get no widget and are neither
     * checked nor submitted. Each created view gets full width and wrap-content height and is
     * appended to the form.
     */
    private void addViewCommon(String extendType ,OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity,String fieldChName){
        switch (extendType){
            case "0":
                EditTextBean et_bean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);

                View view = et_bean.getView();
                view.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(view);

                // Adding the bean to both lists is what makes the field both checked
                // (viewBaseBeanList) and submitted (extendBeanList).
                extendBeanList.add(et_bean);//把创建的editview对象放入到列表中，以便为下面取出数据做准备
                viewBaseBeanList.add(et_bean);
                break;
            case "1":
                String fieldName = extendFormFieldSettingEntity.getFieldChName();
                String defaultValue = extendFormFieldSettingEntity.getDefaultValue();
                String isRequired = extendFormFieldSettingEntity.getIsRequired();
                String maxLength = (String) extendFormFieldSettingEntity.getMaxLength();
                String minLength = (String) extendFormFieldSettingEntity.getMinLength();
                String fieldType = extendFormFieldSettingEntity.getFieldType();
                String fieldSaveName = extendFormFieldSettingEntity.getFieldSaveName();
                String validateType = (String) extendFormFieldSettingEntity.getValidateType();
                // Unlike the other cases, the text area is built from the setting's individual
                // values, including min and max length as strings that onClick later parses as
                // integers.
                MultiEditTextBean multiEditTextBean = new MultiEditTextBean(this, fieldName, defaultValue, isRequired, maxLength, minLength, fieldType, fieldSaveName, validateType,saveToSpUtils);
                View rl_root_text_multi = multiEditTextBean.getRl_root_text();
                rl_root_text_multi.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(rl_root_text_multi);//把它加入到父容器中
                multiEditTextBeanList.add(multiEditTextBean);
                extendBeanList.add(multiEditTextBean);
                viewBaseBeanList.add(multiEditTextBean);
                Log.e("TAG", "添加了文本域视图");
                break;
            case "2":
                String fieldName1 = extendFormFieldSettingEntity.getFieldChName();
                // The pull-down's visibility flag comes from isRequired: "1" gives true, any other
                // value false.
                boolean isVisible = extendFormFieldSettingEntity.getIsRequired().equals("1");

                String options = (String) extendFormFieldSettingEntity.getExtensionField1();
                String fieldType1 = extendFormFieldSettingEntity.getFieldType();
                String defaultValue1 = extendFormFieldSettingEntity.getDefaultValue();
                // Options arrive as one comma-separated string, so "A,B,C" yields three entries;
                // no trimming happens, so "A, B" yields "A" and " B".
                String[] split = options.split(",");
                List<String> optionList = new ArrayList<>();
                for(int i = 0;i<split.length;i++){
                    optionList.add(split[i]);
                }
                String fieldSaveName1 = extendFormFieldSettingEntity.getFieldSaveName();

                PullDownBean_exist pullDownBean_exist = new PullDownBean_exist(this,optionList, fieldName1,isVisible,fieldSaveName1,fieldType1,defaultValue1,saveToSpUtils);

                pullDownBean_exist.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(pullDownBean_exist.getRl_root_text());

                viewBaseBeanList.add(pullDownBean_exist);
                extendBeanList.add(pullDownBean_exist);//把创建的对象放入到列表中，以便为下面取出数据做准备

                break;
            case "3":
               RadioButtonBean radioButtonBean = new RadioButtonBean(this,extendFormFieldSettingEntity,saveToSpUtils);
               View rl_root_radioButton = radioButtonBean.getRl_root_radioButton();
               rl_root_radioButton.setLayoutParams(params_view_item_workorder_common);
               mll_root_add.addView(rl_root_radioButton);
               extendBeanList.add(radioButtonBean);
               viewBaseBeanList.add(radioButtonBean);
                break;
            case "4":
               CheckBoxBean checkBoxBean = new CheckBoxBean(this,extendFormFieldSettingEntity,saveToSpUtils);
               View rl_root_ck = checkBoxBean.getRl_root_ck();
               rl_root_ck.setLayoutParams(params_view_item_workorder_common);
               mll_root_add.addView(rl_root_ck);
               extendBeanList.add(checkBoxBean);
               viewBaseBeanList.add(checkBoxBean);
                break;
            case "5":
                EditTextBean idCardBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View idCardView = idCardBean.getView();
                idCardView.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(idCardView);

                // The identity-card case alone also records its save name and the bean's value as
                // it stands right after creation.
                upBeanList.add(new upBean(idCardBean.getFieldSaveName(),idCardBean.getValues()));
                viewBaseBeanList.add(idCardBean);
                extendBeanList.add(idCardBean);
                Log.e("TAG", "添加了身份证视图");
                break;
            case "6":
                EditTextBean mobileBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View mobileView = mobileBean.getView();
                mobileView.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(mobileView);
                extendBeanList.add(mobileBean);
                viewBaseBeanList.add(mobileBean);
                Log.e("TAG", "添加了手机号视图");
                break;
            case "7":
                EditTextBean telephoneBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View telephoneView = telephoneBean.getView();
                telephoneView.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(telephoneView);
                extendBeanList.add(telephoneBean);
                viewBaseBeanList.add(telephoneBean);
                Log.e("TAG", "添加了固定电话视图");
                break;
            case "8":
                EditTextBean emailBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View emailView = emailBean.getView();
                emailView.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(emailView);
                viewBaseBeanList.add(emailBean);
                extendBeanList.add(emailBean);
                Log.e("TAG", "添加了电子邮件视图");
                break;
            case "9":
                EditTextBean dateBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View dateView = dateBean.getView();
                dateView.setLayoutParams(params_view_item_workorder_common);
                EditText et_message = dateBean.getEt_message();
                // Hint shows the year-month-day layout that isDate accepts at submit.
                et_message.setHint("输入日期格式如：2016-12-31");
                mll_root_add.addView(dateView);
                extendBeanList.add(dateBean);
                viewBaseBeanList.add(dateBean);
                Log.e("TAG", "添加了日期视图");

                break;
            case "10":
                EditTextBean timeBean = new EditTextBean(this,extendFormFieldSettingEntity,saveToSpUtils);
                View timeView = timeBean.getView();
                timeView.setLayoutParams(params_view_item_workorder_common);
                mll_root_add.addView(timeView);
                extendBeanList.add(timeBean);
                viewBaseBeanList.add(timeBean);
                Log.e("TAG", "添加了时间视图");

                break;
            case "11":
                Log.e("TAG", "添加了隐藏框视图");
                break;
            case "12":
                Log.e("TAG", "添加了图片视图");

                break;
            case "13":
                Log.e("TAG", "添加了当前时间视图");

                break;
            case "14":
                Log.e("TAG", "添加了当前日期视图");

                break;
            case "15":
                Log.e("TAG", "添加了当前地点视图");
                break;
        }
    }

    /**
     * Looks up the layout views, creates the lists that addViewCommon and processData fill, and
     * resets the "count" and "get" entries in CacheUtils to 1 on every creation.
     */
    private void initViews() {
        mLoadingView = ((LoadingView)findViewById(R.id.loadingView));

        view_item_workorder_btn_commit = LayoutInflater.from(this).inflate(R.layout.item_workorder_btn_commit,null);
        view_item_workorder_btn_reset = LayoutInflater.from(this).inflate(R.layout.item_workorder_btn_reset,null);
        btn_commit_creatworkorder = (DelayClickButton) view_item_workorder_btn_commit.findViewById(R.id.btn_commit_creatworkorder);
        btn_reset_creatworkorder = (Button) view_item_workorder_btn_reset.findViewById(R.id.btn_reset_creatworkorder);
        et_title = ((EditText)findViewById(R.id.et_title));
        multiEditTextBeanList = new ArrayList<>();
        viewBaseBeanList = new ArrayList<>();
        listView_pw = new ListView(this);
        listView_pw.setBackgroundResource(R.drawable.listview_background);
        mll_root_add = (LinearLayout)findViewById(R.id.ll_root_add);
        params_view_item_workorder_common = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        title_id = ((TextView)findViewById(R.id.title_id));

        neworder_back  = (ImageButton) findViewById(R.id.newOrder_back);
        tipAlertDialog = new TipAlertDialog(this);
        upBeanList = new ArrayList<>();
        extendBeanList = new ArrayList<>();
        // These two counters are set through CacheUtils, while draft saving and restoring read
        // theirs through saveToSpUtils.
        CacheUtils.setInt(this,"count",1);
        CacheUtils.setInt(this,"get",1);
    }

    /**
     * The * lets an empty string match, so "" returns true while "12a" returns false; callers only
     * use it on non-empty values.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }
    /**
     * Only CJK ideographs in U+4E00 to U+9FA5 pass; matches() already needs the whole string, so
     * letters, digits or spaces anywhere make it false.
     */
    public boolean isCn(String string) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+$");
        return pattern.matcher(string).matches();
    }
    public boolean isLetter(String str) {
        Pattern pattern = Pattern.compile("[a-zA-Z]+$");
        return pattern.matcher(str).matches();
    }
    public boolean isEmail(String string) {
        Pattern pattern = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        return pattern.matcher(string).matches();
    }
    /**
     * Needs exactly 18 characters: 17 digits grouped 6, 4, 2, 2 and 3, then a digit or an
     * upper-case X. Lower-case x fails, and no date or checksum test is made.
     */
    public boolean isIdCard(String string) {
        Pattern pattern = Pattern.compile("^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$");
        return pattern.matcher(string).matches();
    }
    /**
     * Optional area code of 0 plus two or three digits and a hyphen, then a number starting with 2
     * to 9 and seven or eight digits long, then an optional hyphen and one to four extension
     * digits. "010-62345678" and "5555555-12" both pass.
     */
    public boolean isTelephone(String string) {
        Pattern pattern = Pattern.compile("^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$");
        return pattern.matcher(string).matches();
    }
    /**
     * Needs 11 digits: 13 with any third digit, 15 with any third digit but 4, or 18 with 0 or 5
     * to 9, then eight digits. "13812345678" passes; "15412345678" and "18112345678" fail.
     */
    public boolean isPNum(String string) {
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        return pattern.matcher(string).matches();
    }
    /**
     * Four digits, a separator, one or two digits, the same separator again through the \1
     * back-reference, then one or two digits. The third separator choice is an unescaped dot, so
     * any single character works if it repeats. "2016/1/5" passes, "2016-12/31" fails, and month
     * and day ranges are not checked.
     */
    public boolean isDate(String string) {
        Pattern pattern = Pattern.compile("\\d{4}(\\-|\\/|.)\\d{1,2}\\1\\d{1,2}");
        return pattern.matcher(string).matches();
    }
    /**
     * Whole string ASCII letters and digits only, at least one character; used for validate type
     * "2,3".
     */
    public boolean isNumLetter(String str) {
        Pattern
                pattern = Pattern.compile("^[A-Za-z0-9]+$");
        return pattern.matcher(str).matches();
    }
    /**
     * Whole string digits or U+4E00 to U+9FA5 ideographs, at least one character; used for
     * validate type "1,3".
     */
    public boolean isNumCn(String string) {
        Pattern pattern = Pattern.compile("^[0-9\\u4e00-\\u9fa5]+$");
        return pattern.matcher(string).matches();
    }
    /**
     * Resolves name inside base and throws IOException unless the child's canonical path starts
     * with the base path plus a separator. "abc" passes, while "../abc" resolves outside and
     * fails. Adding the separator stops a sibling such as a base path followed by "2" from
     * matching as a prefix.
     */
    private static File childFile(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
    /**
     * Overwrites the file named by filename in the root of external storage, writing bytes in the
     * platform default charset; FileReader in readFromSDCard reads with the same default, so the
     * text round-trips. Mount state is not checked here.
     */
    public void saveToSDCard(String filename, String filecontent) throws Exception {
        File file = childFile(Environment.getExternalStorageDirectory(), filename);

        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(filecontent.getBytes());
        outStream.close();
    }
    /**
     * Returns null when external storage is not mounted, an empty string when the uid file does
     * not exist, and otherwise all lines joined with no separators. Dropping line breaks leaves
     * JSON tokens intact, since a JSON string cannot contain a raw line break. A read error is
     * printed, and whatever was read so far is returned.
     */
    public String readFromSDCard() throws Exception{
        StringBuffer sb = new StringBuffer();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = childFile(Environment.getExternalStorageDirectory(),
                    uid);           // 定义File类对象
            if (file.exists()) {                // 文本文件存在
                FileReader fr = null;             // 定义File Reader对象

                try {
                    fr = new FileReader(file);          // 创建FileReader对象，用来读取字符流
                    BufferedReader br=new BufferedReader(fr);
                    String line = "";
                    while((line = br.readLine())!=null){
                        System.out.println("readline:"+line);
                        sb.append(line);
                    }
                    Log.e("TAG",sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fr != null) {
                        fr.close();
                    }
                }
            }
        } else {
            return null;
        }
        return sb.toString();
    }
    /**
     * Deletes the per-uid JSON copy after a successful submit; together with clearing spToWork
     * this makes the next open fetch a fresh form description.
     */
    public void deleteFromSDCard(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file;
            try {
                file = childFile(Environment.getExternalStorageDirectory(),
                        uid);          // 定义File类对象
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (file.exists()) {                // 文本文件存在
                file.delete();
                Log.e("TAG", "json文件被删除了============");
            }
        }
    }
    /**
     * Base of every app's private data directory; deleteSpFile joins it with the package name and
     * "shared_prefs".
     */
    public static final String DATA_URL = "/data/data/";//所有程序需要用来保存自己SharedPreferences文件
    /**
     * Deletes the file named uid plus ".xml" in this app's shared_prefs directory; the path goes
     * through childFile, and if that throws, the delete is skipped.
     */
    private void deleteSpFile() {
        File file;
        try {
            file = childFile(new File(DATA_URL + getPackageName() + "/shared_prefs"),uid+".xml");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (file.exists()) {                // 文本文件存在
            file.delete();
            Log.e("TAG", "sp文件被删除了============");
        }
    }

    /**
     * Builds the fixed part of the form in a set order, then the extension fields, then the
     * buttons. Group and agent pull-downs appear only when groupAndUsers is not null, copy-to only
     * when useWorkOrderCopy is "1", and type only when useWorkOrderType is "1" and type settings
     * exist. Priority and send-message always appear. The status pull-down is created and put in
     * viewBaseBeanList but never added to mll_root_add, so it is checked, reset and saved yet
     * stays hidden.
     */
    @SuppressLint("SetTextI18n")
    private void processData(final OrderBean orderBean) {
        Log.e("tag", "执行了添加固定视图");
        mOrderCode = orderBean.getResult().getCode()+"";
        // The code shown here is read back at submit as workOrderCode, so the text view doubles as
        // storage.
        title_id.setText(""+orderBean.getResult().getCode());
        extendFormFieldSetting = orderBean.getResult().getExtendFormFieldSetting();

        groupAndUsers = orderBean.getResult().getGroupAndUsers();
        String fieldName = "受理分组";//titletext
        String fieldType = "2";//下拉框
        String defaultValue = "";
        // Both lists are final so the watcher can capture them. userNameList is the same object
        // handed to the agent and copy-to pull-downs, so refilling it in place changes their
        // choices without rebuilding them.
        final List<String> groupNameList = new ArrayList<>();
        final List<String> userNameList = new ArrayList<>();
        listId = new ArrayList<>();
        boolean isvisible=true;
        String fieldSaveName;
        if(groupAndUsers!=null){
            for(int i = 0; i<groupAndUsers.size(); i++){
                groupNameList.add(groupAndUsers.get(i).getGroupName());
            }
            // The group pull-down's save name matches the body key used for the group id at
            // submit.
            fieldSaveName = "reseiveGroup.id";
            groupPullDown = new PullDownBean_exist(this, groupNameList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
            groupPullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
            mll_root_add.addView(groupPullDown.getRl_root_text());
            viewBaseBeanList.add(groupPullDown);
            fieldName = "受理客服";
            isvisible=false;
            TextView tv_select_pw = groupPullDown.getTv_select_pw();

            tv_select_pw.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every change to the group text, including when it is cleared. The
                    // agent and copy-to choices belong to the old group, so they are blanked and
                    // both name and id lists are emptied first. indexOf takes the first group with
                    // that name; -1, for example on empty text, leaves both lists empty and
                    // groupUsers unchanged. Picking the second group fills userNameList and listId
                    // from its user infos in the same order.
                    userNameList.clear();listId.clear();
                    if(userPullDown !=null){
                        userPullDown.getTv_select_pw().setText("");}
                    if (copyToPullDown!=null){
                       copyToPullDown.getTv_select_pw().setText("");}
                        int groupIndex = groupNameList.indexOf(s.toString());
                        if(groupIndex>=0){
                            OrderBean.ResultEntity.GroupAndUsersEntity groupAndUsersEntity = groupAndUsers.get(groupIndex);
                            groupUsers = groupAndUsers.get(groupIndex).getUserInfos();
                            for (int i = 0; i<groupAndUsersEntity.getUserInfos().size(); i++){
                                userNameList.add(groupAndUsersEntity.getUserInfos().get(i).getName());
                                listId.add(groupAndUsersEntity.getUserInfos().get(i).getEmployeeId());
                            }
                        }

                }
            });
            // The agent pull-down has no save name: submit maps its picked name to an employee id
            // and sends that as reseiveUser.id.
            fieldSaveName = "";
            userPullDown = new PullDownBean_exist(this, userNameList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
            userPullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
            mll_root_add.addView(userPullDown.getRl_root_text());
            viewBaseBeanList.add(userPullDown);

        }
        fieldName = "抄送";
        isvisible=false;
        String copyToSaveName =  "";
        // Comparing from the literal keeps a null setting value false, but getWorkOrderSetting
        // itself must be non-null.
        if("1".equals(orderBean.getResult().getWorkOrderSetting().getUseWorkOrderCopy())){
        // Copy-to reuses userNameList, so its choices are always the users of the group currently
        // picked.
        copyToPullDown = new PullDownBean_exist(this, userNameList, fieldName, isvisible, copyToSaveName, fieldType, defaultValue,saveToSpUtils);
        copyToPullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
        mll_root_add.addView(copyToPullDown.getRl_root_text());
        viewBaseBeanList.add(copyToPullDown);}
        fieldName = "状态";
        isvisible=true;
        statusList = new ArrayList<>();
        // Default is the first status, but submit always sends handleStatus "1" whatever is picked
        // here.
        statusList.add("受理中");statusList.add("已解决");statusList.add("已关闭");
        defaultValue = "受理中";
        fieldSaveName="handleStatus";
        statusPullDown = new PullDownBean_exist(this, statusList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
        statusPullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
        viewBaseBeanList.add(statusPullDown);
        typeList = new ArrayList<>();
        fieldName = "类型";
        isvisible=false;
        defaultValue = "";
        fieldSaveName="type";
        // All three conditions must hold; otherwise typePullDown stays null and submit sends an
        // empty type.
        if("1".equals(orderBean.getResult().getWorkOrderSetting().getUseWorkOrderType())&&orderBean.getResult().getTypeSetting()!=null&&orderBean.getResult().getTypeSetting().size()>0){
            typeSetting = orderBean.getResult().getTypeSetting();
            for (int i = 0; i<orderBean.getResult().getTypeSetting().size(); i++){
                typeList.add(orderBean.getResult().getTypeSetting().get(i).getWorkOrderTypeCn());
            }
            typePullDown = new PullDownBean_exist(this, typeList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
            typePullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
            mll_root_add.addView(typePullDown.getRl_root_text());
            viewBaseBeanList.add(typePullDown);
        }
        priorityList = new ArrayList<>();
        fieldName = "优先级";
        isvisible=false;
        // List order defines the submitted value: the index of the pick is sent, so "低" becomes
        // "0" and "高" becomes "2".
        priorityList.add("低");priorityList.add("中");priorityList.add("高");priorityList.add("紧急");
        defaultValue = "低";
        fieldSaveName="priority";
        priorityPullDown = new PullDownBean_exist(this, priorityList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
        priorityPullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
        mll_root_add.addView(priorityPullDown.getRl_root_text());
        viewBaseBeanList.add(priorityPullDown);
        sendMessageList = new ArrayList<>();
        fieldName = "处理中是否发送消息";
        isvisible=false;
        defaultValue = "不发送";
        fieldSaveName="isSendMessage";
        // The default "不发送" is entry 0, so a form left at its default sends isSendMessage "0".
        sendMessageList.add(defaultValue);sendMessageList.add("发送");
        sendMessagePullDown = new PullDownBean_exist(this, sendMessageList, fieldName, isvisible, fieldSaveName, fieldType, defaultValue,saveToSpUtils);
        sendMessagePullDown.getRl_root_text().setLayoutParams(params_view_item_workorder_common);
        mll_root_add.addView(sendMessagePullDown.getRl_root_text());
        viewBaseBeanList.add(sendMessagePullDown);
        // Extension fields follow the fixed ones in the order the server lists them.
        for(int i=0;i<extendFormFieldSetting.size();i++){
            OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity = extendFormFieldSetting.get(i);//一次取一个
            String extendType = extendFormFieldSetting.get(i).getFieldType();//得到类型是啥？
            String fieldChName = extendFormFieldSetting.get(i).getFieldChName();
            addViewCommon(extendType, extendFormFieldSettingEntity,fieldChName);
        }
        view_item_workorder_btn_commit.setLayoutParams(params_view_item_workorder_common);
        mll_root_add.addView(view_item_workorder_btn_commit);
        view_item_workorder_btn_reset.setLayoutParams(params_view_item_workorder_common);
        mll_root_add.addView(view_item_workorder_btn_reset);
        // Listeners are attached only once the form is built, so if the fetch fails the buttons
        // are never added or wired.
        btn_commit_creatworkorder.setOnClickListener(this);
        btn_reset_creatworkorder.setOnClickListener(this);

    }

    /**
     * Checks the title first: empty, more than 100 characters or fewer than 2 characters each show
     * a tip and stop; "A" fails the minimum. Then each bean is checked in order, the payload is
     * built and posted. Reset clears every bean's value but leaves the title as it is.
     */
    @Override
    public void onClick(View v) {
        // The label lets a failed check inside the loop leave the whole case with break
        // clickSwitch, skipping payload building and the post; a plain break would only end the
        // loop.
        clickSwitch:
        switch (v.getId()){
            case R.id.btn_commit_creatworkorder:
                if(TextUtils.isEmpty(et_title.getText())) {
                    tipAlertDialog.showFailureTip("标题不能为空",2000);
                    break;
                }
                if(et_title.length()>100 ){
                    tipAlertDialog.showFailureTip("请输入一个长度介于2和100之间的字符串",2000);
                    break;
                }  if(et_title.length()<2 ){
                    tipAlertDialog.showFailureTip("请输入一个长度介于2和100之间的字符串",2000);
                    break;
                }
                // 任一校验失败都不提交
                for (int i = 0;i<viewBaseBeanList.size();i++){
                    // Blank checks come first for every bean. Text and text-area fields (types "0"
                    // and "1") with a value then face the character-class and length checks, and
                    // types "5" to "9" face format checks only when non-empty, so empty optional
                    // fields pass. The first failure shows one tip and stops.
                    boolean blank = viewBaseBeanList.get(i).getIsBlank();
                    String fieldName = viewBaseBeanList.get(i).getFieldName();
                    if(blank){
                        tipAlertDialog.showFailureTip(fieldName+"不能为空",2000);
                        break clickSwitch;
                    }
                    ViewBaseBean viewBaseBean = viewBaseBeanList.get(i);
                if("0".equals(viewBaseBeanList.get(i).getFieldType())||"1".equals(viewBaseBeanList.get(i).getFieldType())){


                    viewBaseBean.getIsRequired();
                    if(!TextUtils.isEmpty( viewBaseBean.getValues())){
                    // validateType is compared as an exact string: "1" Chinese, "2" letters, "3"
                    // digits, and comma joins allow the union. An order such as "2,1" matches no
                    // branch and skips the character check.
                    if("1,2,3".equals(viewBaseBeanList.get(i).getValidateType())){
                        String values = viewBaseBean.getValues();
                        if(!isLetterCnNum(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入数字字母汉字",2000);
                            break clickSwitch;
                        }
                    }
                    if("1".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isCn(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入汉字",2000);
                            break clickSwitch;
                        }
                    }
                    if("2".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isLetter(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入字母",2000);
                            break clickSwitch;
                        }
                    }
                    if("3".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isNumeric(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入数字",2000);
                            break clickSwitch;
                        }
                    }
                    if("1,2".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isLetterCn(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入汉字或者字母",2000);
                            break clickSwitch;}
                    }
                    if("1,3".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isNumCn(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入汉字或者数字",2000);
                            break clickSwitch;}
                    }
                    if("2,3".equals(viewBaseBeanList.get(i).getValidateType())){

                        String values = viewBaseBean.getValues();
                        if(!isNumLetter(values)){
                            tipAlertDialog.showFailureTip(fieldName+"只能输入字母或者数字",2000);
                            break clickSwitch;}
                    }
                    // Lengths count UTF-16 chars against the bean's min and max strings parsed as
                    // integers; with min "2" and max "10", "abc" (3) passes and "a" fails.
                    if(viewBaseBean.getValues().length()<Integer.parseInt(viewBaseBean.getMinLength())){
                        tipAlertDialog.showFailureTip(fieldName+"最短为"+viewBaseBean.getMinLength()+"个字符",2000);
                        break clickSwitch;
                    }
                    if(viewBaseBean.getValues().length()>Integer.parseInt(viewBaseBean.getMaxLength())){
                        tipAlertDialog.showFailureTip(fieldName+"最长为"+viewBaseBean.getMaxLength()+"个字符",2000);
                        break clickSwitch;
                    }
                    }}
                    // Types "5" to "9" each run one format check: identity card, mobile, landline,
                    // email and date.
                    if("5".equals(viewBaseBean.getFieldType())) {
                        if(!TextUtils.isEmpty( viewBaseBean.getValues())){
                        String values = viewBaseBean.getValues();
                         if(!isIdCard(values)){
                             tipAlertDialog.showFailureTip("身份证号格式错误",2000);
                             break clickSwitch;
                         } }
                    }
                    if("6".equals(viewBaseBean.getFieldType())) {
                        if(!TextUtils.isEmpty( viewBaseBean.getValues())){

                        String values = viewBaseBean.getValues();
                        if(!isPNum(values)){
                            tipAlertDialog.showFailureTip("手机号码格式错误",2000);
                            break clickSwitch;
                        }}
                    }
                    if("7".equals(viewBaseBean.getFieldType())) {
                        if(!TextUtils.isEmpty( viewBaseBean.getValues())){

                        String values = viewBaseBean.getValues();
                        if(!isTelephone(values)){
                            tipAlertDialog.showFailureTip("电话号码格式错误",2000);
                            break clickSwitch;
                        }}
                    }
                    if("8".equals(viewBaseBean.getFieldType())) {
                        if(!TextUtils.isEmpty( viewBaseBean.getValues())){
                        String values = viewBaseBean.getValues();
                        if(!isEmail(values)){
                            tipAlertDialog.showFailureTip("电子邮件格式错误",2000);
                            break clickSwitch;
                        }}
                    }
                    if("9".equals(viewBaseBean.getFieldType())) {
                        if(!TextUtils.isEmpty( viewBaseBean.getValues())){
                        String values = viewBaseBean.getValues();
                        if(!isDate(values)){
                            tipAlertDialog.showFailureTip(fieldName+"日期格式错误",2000);
                            break clickSwitch;
                        }}
                    }
                }
                // Each extension bean becomes one object with fieldSaveName and value. Check boxes
                // (type "4") split their comma-joined value into an array and are left out
                // entirely when empty, so "A,B" gives a value of ["A","B"]. Every other type is
                // included, even with an empty value.
                jsonArray = new JSONArray();//每次提交重新收集
                for (int i =0;i<extendBeanList.size();i++){
                    if(extendBeanList.get(i).getFieldType().equals("4")){
                        String values = extendBeanList.get(i).getValues();
                        JSONObject jsonObject = new JSONObject();
                        if(!TextUtils.isEmpty(values)) {
                            String[] split = values.split(",");
                            JSONArray valueArray = new JSONArray();
                            for (int y = 0; y < split.length; y++) {
                                valueArray.put(split[y]);

                            }
                            try {
                                jsonObject.put("fieldSaveName", extendBeanList.get(i).getFieldSaveName());
                                jsonObject.put("value", valueArray);
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("fieldSaveName", extendBeanList.get(i).getFieldSaveName());
                            jsonObject.put("value", extendBeanList.get(i).getValues());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                }
                RequestParams params = new BaseRequestParams("https://www.workorder-service.example/admin/app/workOrder/add.htm");
                // Creation time in the device's local time zone as year-month-day and 24-hour time
                // to the second.
                SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String createDate = sDateFormat.format(new Date());
                // The order code is read from title_id, which processData set from the server's
                // code.
                String workOrderCode = title_id.getText().toString();
                // With no group list, neither pull-down exists, so both choices fall back to empty
                // strings.
                String groupChoice = groupPullDown != null ? groupPullDown.getValues() : "";//没有分组列表时没有这两个下拉框
                String userChoice = userPullDown != null ? userPullDown.getValues() : "";
                String userId = null;
                String copyToId = null;
                // Finds the id of the group whose name equals the pick; with duplicate names, the
                // last match wins.
                for(int i=0;groupAndUsers!=null&&i<groupAndUsers.size();i++){
                    if(groupAndUsers.get(i).getGroupName().equals(groupChoice)){
                    groupId = groupAndUsers.get(i).getGroupId();//每个组的id
                    }
                }
                //按名字找到所选客服的employeeId
                if(!TextUtils.isEmpty(userChoice)){
                    // Maps the picked agent name to an employee id in the current group's users;
                    // the last name match wins, and userId stays null if none matches.
                    for (int i = 0;i<groupUsers.size();i++){
                        OrderBean.ResultEntity.GroupAndUsersEntity.UserInfosEntity  userInfosEntity = groupUsers.get(i);
                        if(userInfosEntity.getName().equals(userChoice)){
                            userId = userInfosEntity.getEmployeeId();
                        }
                    }


                }else {
                    userId="";
                }
                // Copy-to names come from the same user list, so they map through groupUsers too;
                // no copy-to pull-down or no pick sends an empty string.
                if(copyToPullDown!=null){
                   if(!TextUtils.isEmpty(copyToPullDown.getValues())){
                       for (int i = 0;i<groupUsers.size();i++){
                           OrderBean.ResultEntity.GroupAndUsersEntity.UserInfosEntity  userInfosEntity = groupUsers.get(i);
                           if(userInfosEntity.getName().equals(copyToPullDown.getValues())){
                               copyToId = userInfosEntity.getEmployeeId();
                           }
                       }
                   }else {
                       copyToId = "";
                   }
                }else {
                    copyToId="";
                }
                statusPullDown.getValues();
                // Maps the picked Chinese label to the English code at the same index; typeList
                // was built from typeSetting, so their sizes match.
                if(typePullDown!=null){
                    String typeChoice = typePullDown.getValues();//中文
                    if(!TextUtils.isEmpty(typeChoice)){
                        for (int i = 0 ;i<typeList.size();i++){
                            if(typeSetting.get(i).getWorkOrderTypeCn().equals(typeChoice)){
                                type = typeSetting.get(i).getWorkOrderTypeEn();//英文
                            }
                        }
                    }else {
                        type="";
                    }

                }else {
                    type = "";
                }
                 // Priority is sent as the pick's index in priorityList; an empty pick sends an
                 // empty string.
                 String priorityChoice = priorityPullDown.getValues();
                if(!TextUtils.isEmpty(priorityChoice)){
                    for (int i = 0;i<priorityList.size();i++){
                        if(priorityList.get(i).equals(priorityChoice)){
                            priority =  Integer.toString(i);
                        }
                    }
                }else {
                    priority = "";
                }
                 String sendMessageChoice = sendMessagePullDown.getValues();
                if(!TextUtils.isEmpty(sendMessageChoice)){
                    for (int i =0;i<sendMessageList.size();i++){
                        if(sendMessageList.get(i).equals(sendMessageChoice)){
                            isSendMessage = Integer.toString(i);
                        }
                    }
                }else {
                    isSendMessage ="";
                }
                // channel and handleStatus are fixed values, nickName and phone are always empty,
                // and the session and call ids come from the launching intent.
                params.addBodyParameter("channel", "9");
                params.addBodyParameter("reseiveGroup.id",groupId);
                params.addBodyParameter("reseiveUser.id", userId);
                params.addBodyParameter("copyTo", copyToId);
                params.addBodyParameter("handleStatus", "1");
                params.addBodyParameter("type", type);
                Log.e("TAG", "type的值为====="+type);
                params.addBodyParameter("priority", priority);
                params.addBodyParameter("isSendMessage", isSendMessage);
                params.addBodyParameter("name", et_title.getText().toString());
                params.addBodyParameter("workOrderCode", workOrderCode);
                params.addBodyParameter("createDate", createDate);
                params.addBodyParameter("jsonArray",jsonArray.toString());
                params.addBodyParameter("sessionId", openId);
                params.addBodyParameter("callsid",converId);
                params.addBodyParameter("nickName","");
                params.addBodyParameter("phone","");
                Log.e("TAG", "jsonarray的值是======="+jsonArray.toString());
                // Result handling runs on the main thread. Only resultCode 200 counts as success;
                // fastjson's getIntValue yields 0 when the key is missing, so a missing code shows
                // the failure tip like an error.
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                     //"resultCode"等于200的时候创建工单成功
                        Log.e("TAG","result提交之后的值为-----"+result);
                        // Parses the response body with fastjson to read resultCode.
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                        int resultCode = jsonObject.getIntValue("resultCode");
                        if(resultCode==200) {
                            Log.e("TAG", "工单提交成功-----");
                            // Setting isCommit before finish stops onDestroy from saving a draft
                            // of an order already sent.
                            isCommit = true;
                            // Clearing the store removes the per-uid flag, so the next open goes
                            // back to the network.
                            spToWork.edit().clear().apply();
                            // The result code is set before finishing so the launching screen
                            // receives 500.
                            setResult(500);
                            startJobMessage(mOrderCode);
                            Log.e("TAG", "编号为===========" + mOrderCode);
                            deleteSpFile();
                            deleteFromSDCard();
                            tipAlertDialog.showSuccessTip("该工单提交操作成功");

                            // Delays finish by 2000 ms so the success tip stays readable, then
                            // dismisses it.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    WorkOrderNewActivity.this.finish();
                                    tipAlertDialog.dismiss();
                                }

                            }, 2000);
                        }else {
                            tipAlertDialog.showFailureTip("工单提交失败",2000);
                        }
                    }



                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                       tipAlertDialog.showFailureTip("工单提交失败",2000);
                        Log.e("TAG", "提交失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            // Each bean clears its own value; et_title keeps its text.
            case R.id.btn_reset_creatworkorder:
                for (int i = 0;i<viewBaseBeanList.size();i++){
                    viewBaseBeanList.get(i).resetValues();
                }
                break;
        }
    }

    /**
     * Announces the new order in the current chat: a StartJobTag carries the order code and a
     * subject of openId, "|" and the logged-in nickname, so "abc" and "Ann" give "abc|Ann".
     * GlobalParams.loginResult must already be set. The message is added to the local conversation
     * with mTargetId before sending, and both callback outcomes are ignored.
     */
    private void startJobMessage(String orderCode) {
        StartJobTag startJobTag = new StartJobTag();
        startJobTag.setOrderCode(orderCode);
        startJobTag.setSubject(openId + "|" + GlobalParams.loginResult.getNickName());
        HLMessage hlMessage = new HLMessage(startJobTag);
        hlMessage.setDirection(HLMessage.Direction.SEND);
        hlMessage.setTo(mTargetId);//发送给谁？
        // Sent time is the current epoch milliseconds as a string.
        hlMessage.setSentTime(""+System.currentTimeMillis());
        HLConversation conversation = AikfIMImp.getInstance().getConversation(mTargetId);
        conversation.addMessage(hlMessage);
        AikfIMImp.getInstance().sendMessage(hlMessage, new HLCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.i("");
            }
        });
    }

    /**
     * Runs on back, finish or system teardown. Unless the order was accepted, the title is stored
     * under "order"+count and count is advanced: with count at 3 the title goes under "order3" and
     * count becomes 4. Then every bean saves its own value through saveValuesToSp.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!isCommit){
            //遍历所有值存到sp中
            int count = saveToSpUtils.getInt(this, "count",uid);
            saveToSpUtils.setString(this, "order"+count, et_title.getText().toString(),uid);
            count++;
            saveToSpUtils.setInt(this, "count",count,uid);//count+1

            for(int i =0;i<viewBaseBeanList.size();i++){
                viewBaseBeanList.get(i).saveValuesToSp();
            }
        }
    }


}
