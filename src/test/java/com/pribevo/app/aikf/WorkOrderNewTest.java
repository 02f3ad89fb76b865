/*
 * Tests the new work order form that a chat's 转工单 action opens. workOrderFromChat fills the
 * dynamically built form field by field and checks reset. It then checks each validation tip in
 * the order commit reports them, commits, and compares both the stored order in stub("state") and
 * the @startJob@ message the visitor receives. After that it opens the form twice more to check
 * that a cached form is reused. Rows carry no fixed ids, so the helpers find a field by its label
 * text inside whichever form mForm and form currently hold. Two further tests cover loading again
 * when storage is unmounted and a radio field's reset.
 */
package com.pribevo.app.aikf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.ChatActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.WorkOrderNewActivity;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.StartJobTag;
import com.pribevo.app.aikf.model.OrderBean;
import com.pribevo.app.aikf.model.RadioButtonBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class WorkOrderNewTest extends VisitorBase {

    /**
     * Controller of the form now open, kept so a test can drive pause, stop and destroy; each
     * openForm replaces it along with form.
     */
    private ActivityController<WorkOrderNewActivity> mForm;
    private WorkOrderNewActivity form;

    /** The form from toAdd.htm, reset, the field checks, commit to add.htm and @startJob@ to the visitor. */
    @Test
    public void workOrderFromChat() throws Exception {
        HomeActivity home = startAndLogin();
        ChatActivity chat = openChat(home, accept(home, "我要投诉"));
        String targetId = chat.getIntent().getStringExtra("conversation_targetId");
        Intent open = openForm(chat);
        // The form's code is what the visitor later receives after @startJob@ and what the chat
        // shows after 创建工单.
        String code = ((TextView) form.findViewById(R.id.title_id)).getText().toString();

        type("客户姓名", "张三");
        choose("受理分组", "售后组");
        choose("优先级", "高");
        // Reset empties text fields and drop-downs, but 优先级 goes back to 低 rather than to empty.
        form.findViewById(R.id.btn_reset_creatworkorder).performClick();
        assertEquals("", edit("客户姓名").getText().toString());
        assertEquals("", selected("受理分组"));
        assertEquals("低", selected("优先级"));

        EditText title = (EditText) form.findViewById(R.id.et_title);
        title.setText("");
        // Each commit returns the tip of the first rule that fails, so fields are filled in the
        // order commit checks them; an earlier empty field would hide every later tip.
        assertEquals("标题不能为空", commit());
        title.setText("a");
        // One character is below the 2 to 100 range named by the tip.
        assertEquals("请输入一个长度介于2和100之间的字符串", commit());
        title.setText("退货投诉");
        assertEquals("受理分组不能为空", commit());
        choose("受理分组", "售后组");
        choose("受理客服", "王芳");
        choose("抄送", "赵磊");
        choose("类型", "投诉");
        choose("优先级", "高");
        choose("处理中是否发送消息", "发送");
        assertEquals("客户姓名不能为空", commit());
        type("客户姓名", "张3");
        // The digit in 张3 breaks the letters-only rule; the single character 张 then fails the
        // minimum length.
        assertEquals("客户姓名只能输入汉字或者字母", commit());
        type("客户姓名", "张");
        assertEquals("客户姓名最短为2个字符", commit());
        type("客户姓名", "张三");
        type("问题描述", "太慢");
        assertEquals("问题描述最短为5个字符", commit());
        type("问题描述", "快递太慢还破损");
        assertEquals("问题分类不能为空", commit());
        choose("问题分类", "投诉");
        tick("联系时段", "下午");
        tick("涉及产品", "手机");
        tick("涉及产品", "平板");
        // This value has 17 characters; the accepted one below has 18, ending in X.
        type("身份证号", "11010119900101123");
        assertEquals("身份证号格式错误", commit());
        type("身份证号", "11010119900101123X");
        assertEquals("手机号码不能为空", commit());
        // Eleven digits and still rejected, while 13812345678 passes.
        type("手机号码", "12345678901");
        assertEquals("手机号码格式错误", commit());
        type("手机号码", "13812345678");
        type("固定电话", "12345");
        assertEquals("电话号码格式错误", commit());
        type("固定电话", "010-62345678");
        type("电子邮箱", "kf@example");
        assertEquals("电子邮件格式错误", commit());
        type("电子邮箱", "kf@example.com");
        // The date tip puts the field name before a shared suffix, which gives the doubled
        // 预约日期日期格式错误.
        type("预约日期", "2024/1/5日");
        assertEquals("预约日期日期格式错误", commit());
        type("预约日期", "2024-01-05");
        type("预约时间", "10:30");

        // With every rule met the tip is not checked; success is seen through the visitor's inbox
        // and the stored order.
        commit();
        waitInbox("@startJob@" + code);
        JSONObject order = null;
        for (Object o : JSON.parseObject(stub("state")).getJSONArray("orders")) {
            if (code.equals(((JSONObject) o).getString("code"))) order = (JSONObject) o;
        }
        assertEquals("退货投诉", order.getString("workOrderName"));
        // Checks group, agent, copy-to list, type, priority, send flag and customer id in one
        // string; the customer id must be the visitor's openid.
        assertEquals("G2 E103 [\"E104\"] complaint 2 1 " + openid, order.getString("groupId") + " " + order.getString("employeeId") + " "
                + order.getString("copyTo") + " " + order.getString("typeEn") + " " + order.getString("priority") + " "
                + order.getString("isSendMessage") + " " + order.getString("custId"));
        StringBuilder values = new StringBuilder();
        // Extend fields keep their values in defaultValue, joined here in form order with a
        // trailing bar; the two ticked products come back as one comma-separated value.
        for (Object e : order.getJSONArray("extend")) values.append(((JSONObject) e).getString("defaultValue")).append('|');
        assertEquals("张三|快递太慢还破损|投诉|下午|手机,平板|11010119900101123X|13812345678|010-62345678|kf@example.com|2024-01-05|10:30|",
                values.toString());

        // The form must close by itself after the commit, and its result must add a StartJobTag to
        // the chat.
        closedAndShown(chat, open, targetId, code);

        // A commit clears the cache: the next form loads, is left, and opened again comes from the cache.
        openForm(chat);
        // The code of a fresh form, loaded after the commit cleared the cache; the form reopened
        // after back and destroy must show this same code.
        String cached = ((TextView) form.findViewById(R.id.title_id)).getText().toString();
        form.findViewById(R.id.newOrder_back).performClick();
        // Runs the left form through the rest of its lifecycle, so the next open builds a new
        // activity that has to read the cached copy.
        mForm.pause().stop().destroy();
        open = openForm(chat);
        assertEquals(cached, ((TextView) form.findViewById(R.id.title_id)).getText().toString());
        ((EditText) form.findViewById(R.id.et_title)).setText("再次投诉");
        choose("受理分组", "售后组");
        type("客户姓名", "李四");
        type("问题描述", "还是没有收到货");
        choose("问题分类", "投诉");
        type("手机号码", "13812345679");
        commit();
        waitInbox("@startJob@" + cached);
        closedAndShown(chat, open, targetId, cached);
    }

    /** A form whose cached copy cannot be read (storage unmounted) is loaded from toAdd.htm again. */
    @Test
    public void cacheUnreadableLoadsAgain() throws Exception {
        login("lina", "ln12345");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkOrderNewActivity.class).putExtra("uid", "j25-" + System.nanoTime());
        // Opens the same uid twice: with storage mounted, then unmounted, where the cached copy
        // cannot be read and the form must still show a code.
        for (String storage : new String[]{Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED}) {
            ShadowEnvironment.setExternalStorageState(storage);
            mForm = Robolectric.buildActivity(WorkOrderNewActivity.class, open).setup();
            form = mForm.get();
            waitFor("the form", () -> !((TextView) form.findViewById(R.id.title_id)).getText().toString().isEmpty());
            // Each pass destroys its activity before the next pass builds another.
            mForm.pause().stop().destroy();
        }
    }

    /** Taps 转工单 in the chat and opens the form it asks for; returns the request. */
    private Intent openForm(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.layout_chat_extend).findViewWithTag("转工单").performClick();
        // The chat starts the form for result; the Intent is returned so closedAndShown can hand
        // the result back.
        Intent open = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        mForm = Robolectric.buildActivity(WorkOrderNewActivity.class, open).setup();
        form = mForm.get();
        // Waits until both the commit button and the code are there, as both appear only once the
        // form has loaded.
        waitFor("the form", () -> form.findViewById(R.id.btn_commit_creatworkorder) != null
                && !((TextView) form.findViewById(R.id.title_id)).getText().toString().isEmpty());
        return open;
    }

    /** The form closes, and its result shows 创建工单 with the code in the chat. */
    private void closedAndShown(ChatActivity chat, Intent open, String targetId, String code) throws Exception {
        waitFor("form closed", form::isFinishing);
        // The result is handed back by hand; the chat's last message must then be a StartJobTag
        // reading 创建工单 plus the code, or the cast fails.
        Shadows.shadowOf(chat).receiveResult(open, Shadows.shadowOf(form).getResultCode(), null);
        List<HLMessage> messages = AikfIMImp.getInstance().getConversation(targetId).getAllMessages();
        assertEquals("创建工单" + code, ((StartJobTag) messages.get(messages.size() - 1).getContent()).getText());
    }

    /** The form row whose label is this. */
    private View field(String label) {
        // Searches only the direct children of ll_root_add, each a whole field row; the first row
        // with a matching label wins.
        ViewGroup root = (ViewGroup) form.findViewById(R.id.ll_root_add);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (labelled(root.getChildAt(i), label)) return root.getChildAt(i);
        }
        throw new AssertionError("no field " + label);
    }

    private static boolean labelled(View v, String label) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (labelled(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        // Labels are plain TextViews; EditTexts and CompoundButtons are left out so typed text or
        // an option caption such as 下午 never matches a label.
        return v instanceof TextView && !(v instanceof EditText) && !(v instanceof CompoundButton) && label.equals(((TextView) v).getText().toString());
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Depth-first, the view itself before its children; a null text takes the first view of
        // the type. The TextView cast holds for the EditText and CompoundButton types used here.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private EditText edit(String label) {
        return find(field(label), EditText.class, null);
    }

    private void type(String label, String text) {
        edit(label).setText(text);
    }

    private void tick(String label, String option) {
        // Clicks the check box or radio whose caption is the option; an option that is not found
        // gives null and fails the click.
        find(field(label), CompoundButton.class, option).performClick();
    }

    private String selected(String label) {
        // Reads the drop-down's shown value; an unchosen drop-down reads as empty.
        return ((TextView) field(label).findViewById(R.id.tv_select_pw)).getText().toString();
    }

    /** Picks the item from the field's drop-down. */
    private void choose(String label, String item) {
        field(label).findViewById(R.id.tv_select_pw).performClick();
        // The drop-down opens as a popup holding a ListView, taken from the latest popup
        // Robolectric recorded.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item equal to the wanted one is clicked, with a row view fetched from the
            // adapter; the field must then show it.
            if (item.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        assertEquals(item, selected(label));
    }

    /** Commit (its listener: the button itself takes one tap per 500 ms); returns the tip shown. */
    private String commit() {
        // callOnClick goes straight to the listener; idling the main looper lets pending
        // main-thread work, such as showing the tip, run before tip() reads it.
        form.findViewById(R.id.btn_commit_creatworkorder).callOnClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return tip();
    }

    /** Reset unchecks a radio field that has no default value. */
    @Test
    public void radioWithoutDefaultResets() {
        // A radio field built from settings with two options and no default value, with null as
        // the third argument.
        RadioButtonBean radio = new RadioButtonBean(RuntimeEnvironment.getApplication(), JSON.parseObject(
                "{\"fieldChName\":\"联系时段\",\"extensionField1\":\"上午,下午\"}", OrderBean.ResultEntity.ExtendFormFieldSettingEntity.class), null);
        ((RadioButton) ((ViewGroup) radio.getRl_root_radioButton().findViewById(R.id.rd_root)).getChildAt(0)).setChecked(true);
        radio.resetValues();
        // With no default, reset leaves no value, so getValues gives an empty string.
        assertEquals("", radio.getValues());
    }
}
