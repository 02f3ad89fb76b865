/*
 * Tests the work order screens as wangfang. These are the status tabs of Home's work order page
 * with paging and pull to refresh, search with highlighting and paging, and the handling, solved
 * and closed details pages with their actions. Each action is checked on screen and in the orders
 * held by stub("state"), read through order and lastNote. Results of activities started for result
 * are passed back by hand. The list, code and text helpers look views up by status argument or
 * shown text, because tab pages get their views created and dropped as tabs change. Two tests
 * force a failed footer load through VisitorRecordTest.footerLoadFails and check that the page is
 * asked for again.
 */
package com.pribevo.app.aikf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.HistoryMessageActivity;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.TransferOrderActivity;
import com.pribevo.app.aikf.activity.WorkOrderClosedDetailsActivity;
import com.pribevo.app.aikf.activity.WorkOrderHandlingDetailsActivity;
import com.pribevo.app.aikf.activity.WorkOrderSearchActivity;
import com.pribevo.app.aikf.activity.WorkOrderSolvedDetailsActivity;
import com.pribevo.app.aikf.adapter.JobDetailsOperateAdapter;
import com.pribevo.app.aikf.fragment.WorkOrderFragment;
import com.pribevo.app.aikf.model.WorkOrderBean.WorkOrder.WorkOrderItem;
import com.pribevo.app.aikf.model.WorkOrderDetails;
import com.pribevo.refreshableview.RefreshableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work order lists, search, handling details, solved and closed details (orders 5, 8, 13, 27 of the seed). */
public class WorkOrderTest extends AppTest {

    /** Status tabs, load more, pull to refresh, a tap opens the details for that status. */
    @Test
    public void listsByStatus() throws Exception {
        final HomeActivity home = login("wangfang", "wf12345");
        // closedList opens the work order tab and then the closed tab, and returns once the closed
        // list has a first row.
        final ListView closed = closedList(home);
        // The closed list starts with one page of ten.
        assertEquals(10, closed.getCount());
        // Selecting the last of the ten rows makes the footer load the next page.
        closed.setSelection(9);
        waitFor("the next page", () -> closed.getCount() > 10);
        closed.setSelection(0);
        // Scrolls back up first; the pull is made only from the top of the list.
        waitFor("the first row on top", () -> closed.getChildAt(0) != null && closed.getChildAt(0).getTop() == 0);
        drag((View) closed.getParent());
        // Pull to refresh reloads page one alone, so the count drops from over ten back to exactly
        // ten.
        waitFor("page 1 again", () -> closed.getCount() == 10);
        // Clicks position 0 with a null view; for an order of the closed list the details started
        // must be WorkOrderClosedDetailsActivity.
        closed.performItemClick(null, 0, 0);
        assertEquals(WorkOrderClosedDetailsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** By number or name, 15 a page, the match highlighted; a tap opens the details; no hits. */
    @Test
    public void searchByNumberOrName() throws Exception {
        HomeActivity home = login("wangfang", "wf12345");
        home.findViewById(R.id.home_order).performClick();
        home.findViewById(R.id.job_search).performClick();
        final WorkOrderSearchActivity search = start(nextStarted(home));
        final ListView found = search.findViewById(R.id.job_refreshableListView);
        ((EditText) search.findViewById(R.id.et_search)).setText("100");
        search.findViewById(R.id.iv_search).performClick();
        waitFor("page 1", () -> found.getCount() == 15);
        // The first row's number carries a BackgroundColorSpan starting at offset 5.
        assertEquals(5, highlight(found, R.id.item_id_job));
        found.setSelection(14);
        // Each page adds 15, so two pages make 30; the third page only has to add some.
        waitFor("page 2", () -> found.getCount() == 30);
        found.setSelection(29);
        waitFor("page 3", () -> found.getCount() > 30);
        ((EditText) search.findViewById(R.id.et_search)).setText("发票补开");
        search.findViewById(R.id.iv_search).performClick();
        // A count under 15 shows the name search has replaced the number results.
        waitFor("orders by name", () -> found.getCount() < 15);
        // For a name match the highlight starts at offset 0 of the title.
        assertEquals(0, highlight(found, R.id.item_title_job));
        found.performItemClick(null, 0, 0);
        // handleStatus 1, 2 or 3 picks the handling, solved or closed details at index status - 1;
        // for example status 2 expects WorkOrderSolvedDetailsActivity.
        int status = Integer.parseInt(((WorkOrderItem) found.getAdapter().getItem(0)).getHandleStatus());
        assertEquals(new Class<?>[]{WorkOrderHandlingDetailsActivity.class, WorkOrderSolvedDetailsActivity.class,
                WorkOrderClosedDetailsActivity.class}[status - 1].getName(), nextStarted(search).getComponent().getClassName());
        ((EditText) search.findViewById(R.id.et_search)).setText("j14无此工单");
        search.findViewById(R.id.iv_search).performClick();
        waitFor("no hits", () -> "哎呀~ 没有相关搜索结果哦!".equals(shown(search, R.id.loading_text)));
    }

    /** A footer load that fails (no network) is asked for again by the next pull; "（" finds every seed order. */
    @Test
    public void failedPageLoadedAgain() throws Exception {
        login("wangfang", "wf12345");
        WorkOrderSearchActivity search = Robolectric.buildActivity(WorkOrderSearchActivity.class).setup().get();
        final ListView found = search.findViewById(R.id.job_refreshableListView);
        final RefreshableLayout layout = search.findViewById(R.id.job_refreshLayout);
        ((EditText) search.findViewById(R.id.et_search)).setText("（");
        search.findViewById(R.id.iv_search).performClick();
        // The key matches every order, so page 1 is full at 15 and a second page exists.
        waitFor("page 1", () -> found.getCount() == 15);
        VisitorRecordTest.footerLoadFails(found, layout);
        // The next pull past the end must ask for page 2 again; exactly 30 shows it came once,
        // neither skipped nor doubled.
        layout.onOverScroll(1);
        waitFor("page 2", () -> found.getCount() == 30);
    }

    /**
     * Order 5 with its history and chat, a note typed and spoken; transfer (the order then tops
     * the handling list), then close it with a reason from that list (it moves to the closed list).
     */
    @Test
    public void handleTransferAndClose() throws Exception {
        final HomeActivity home = login("wangfang", "wf12345");
        home.findViewById(R.id.home_order).performClick();
        // The details are opened directly by id, not through a list tap.
        final WorkOrderHandlingDetailsActivity d = start(details(WorkOrderHandlingDetailsActivity.class, "5"));
        waitFor("the order", () -> shown(d, R.id.tv_acc_title).equals("账号无法登录（5）"));
        assertEquals("客户反映：账号无法登录，请尽快处理。", shown(d, R.id.tv_acc_content));
        // The operation history list becomes visible after a tap on its header row.
        d.findViewById(R.id.rl_operatehis).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lv_acc_opdetails).getVisibility());
        d.findViewById(R.id.rl_hisMessage).performClick();
        // The chat history opens in its own activity; order 5 has six messages.
        final RecyclerView chat = start(nextStarted(d)).findViewById(R.id.history_historyList);
        waitFor("the chat history", () -> chat.getAdapter() != null && chat.getAdapter().getItemCount() == 6);
        // A note unique to this run, so the stored history can be told from notes of earlier runs.
        String note = "j14-" + System.nanoTime();
        ((EditText) d.findViewById(R.id.et_internal_mark)).setText(note);
        d.findViewById(R.id.ll_speak_jobacc).performClick();
        Bundle said = new Bundle();
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("已回电")));
        // Feeds the recognition result to the speech recognizer the details page created; 已回电 is
        // then appended to the typed note, as the stored note + 已回电 below shows.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        d.findViewById(R.id.btn_jobacc_transfer).performClick();
        Intent transfer = nextStarted(d);
        TransferOrderActivity t = start(transfer);
        // Rows 0, 1 and 2 of the transfer form are group, user and priority; item indexes 1, 0 and
        // 2 pick 售后组, 王芳 and 高.
        pick(t, 0, 1, "售后组");
        pick(t, 1, 0, "王芳");
        pick(t, 2, 2, "高");
        t.findViewById(R.id.btn_commit_tranorder).performClick();
        waitFor("the transfer", t::isFinishing);
        // Handing the transfer's result back makes the details page finish.
        shadowOf(d).receiveResult(transfer, shadowOf(t).getResultCode(), null);
        assertTrue(d.isFinishing());
        JSONObject o = order("5");
        // After the transfer the order stays handling (1), moves to G2 and E103 with priority 2,
        // and its last note is the typed note followed by the spoken text.
        assertEquals("1 G2 E103 2 " + note + "已回电", o.getString("handleStatus") + " " + o.getString("groupId") + " "
                + o.getString("employeeId") + " " + o.getString("priority") + " " + lastNote(o));

        final ListView handling = list(home, "1");
        // Pulls the handling list to refresh so the transferred order comes up top; 10005 is the
        // code of order 5.
        drag((View) handling.getParent());
        waitFor("order 5 on top", () -> "10005".equals(code(handling, 0)));
        handling.performItemClick(null, 0, 0);
        Intent open = nextStarted(home);
        final WorkOrderHandlingDetailsActivity c = start(open);
        waitFor("the order", () -> shown(c, R.id.tv_pro_group).equals("受理分组 :售后组"));
        ((EditText) c.findViewById(R.id.et_internal_mark)).setText(note);
        c.findViewById(R.id.btn_jobacc_close).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioButton) reasons.findViewById(R.id.rb_dialog_3)).setChecked(true);
        reasons.findViewById(R.id.close_jobdetails_dialog).performClick();
        waitFor("the close", c::isFinishing);
        o = order("5");
        // Closed orders have handleStatus 3, and the close stores the typed note as the last
        // history entry.
        assertEquals("3 2 " + note, o.getString("handleStatus") + " " + o.getString("closeReason") + " " + lastNote(o));
        // Once Home gets the result, order 5 must leave the top of the handling list.
        shadowOf(home).receiveResult(open, shadowOf(c).getResultCode(), null);
        waitFor("order 5 gone from the handling list", () -> !"10005".equals(code(handling, 0)));
        // The closed tab is found by its shown text.
        text(home.findViewById(R.id.job_tabindicator), "已关闭").performClick();
        waitFor("order 5 on top of the closed list", () -> "10005".equals(code(list(home, "3"), 0)));
    }

    /** Solve order 8, in its group, with the note. */
    @Test
    public void solve() throws Exception {
        login("wangfang", "wf12345");
        final WorkOrderHandlingDetailsActivity d = start(details(WorkOrderHandlingDetailsActivity.class, "8"));
        waitFor("the order", () -> shown(d, R.id.tv_acc_title).equals("配件缺失（8）"));
        String note = "j14-" + System.nanoTime();
        ((EditText) d.findViewById(R.id.et_internal_mark)).setText(note);
        d.findViewById(R.id.btn_jobacc_solve).performClick();
        waitFor("the solve", d::isFinishing);
        JSONObject o = order("8");
        // Solving sets status 2 and keeps the order in G3 with E101.
        assertEquals("2 G3 E101 " + note, o.getString("handleStatus") + " " + o.getString("groupId") + " "
                + o.getString("employeeId") + " " + lastNote(o));
    }

    /** A closed and a solved order with their history, chat and close reason. */
    @Test
    public void solvedAndClosedDetails() throws Exception {
        login("wangfang", "wf12345");
        // Order 27 of the seed is closed, order 13 solved.
        final WorkOrderClosedDetailsActivity c = start(details(WorkOrderClosedDetailsActivity.class, "27"));
        waitFor("the closed order", () -> shown(c, R.id.tv_acc_title).equals("屏幕维修（27）"));
        assertEquals("其他原因 抄送 : 李娜", shown(c, R.id.tv_close_reason) + " " + shown(c, R.id.tv_acc_copyto));
        assertEquals("客户已自行解决", historyNote(c));
        c.findViewById(R.id.rl_hisMessage).performClick();
        Intent chat = nextStarted(c);
        assertEquals(HistoryMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat history request carries the order's customer id and conversation id as extras.
        assertEquals("o_hist_04 C3004", chat.getStringExtra("custId") + " " + chat.getStringExtra("converId"));
        final WorkOrderSolvedDetailsActivity s = start(details(WorkOrderSolvedDetailsActivity.class, "13"));
        waitFor("the solved order", () -> shown(s, R.id.tv_acc_title).equals("发票补开（13）"));
        // The solved page shows the order's code in its id line.
        assertEquals("[ ID:10013 ]", shown(s, R.id.tv_acc_id));
        s.findViewById(R.id.rl_operatehis).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.lv_acc_opdetails).getVisibility());
        assertEquals("已补开发票并邮寄", historyNote(s));
    }

    /** An order the server does not know (getById 201) shows its failure instead of the details. */
    @Test
    public void missingOrderFails() throws Exception {
        login("wangfang", "wf12345");
        final WorkOrderSolvedDetailsActivity s = start(details(WorkOrderSolvedDetailsActivity.class, "j14-missing"));
        // Error code and message are shown together in loading_text in place of the details.
        waitFor("the failure", () -> "err=100016, 很抱歉, 工单加载失败".equals(shown(s, R.id.loading_text)));
    }

    /** Before the details are there (here they fail) solve, transfer, close and the chat history do nothing. */
    @Test
    public void actionsWaitForDetails() throws Exception {
        login("wangfang", "wf12345");
        final WorkOrderHandlingDetailsActivity d = start(details(WorkOrderHandlingDetailsActivity.class, "j9-missing"));
        waitFor("the failure", () -> "err=100016, 很抱歉, 工单加载失败".equals(shown(d, R.id.loading_text)));
        // The details failed, so each of the four actions is clicked; none may start an activity.
        for (int id : new int[]{R.id.btn_jobacc_solve, R.id.btn_jobacc_transfer, R.id.btn_jobacc_close, R.id.rl_hisMessage}) {
            d.findViewById(id).performClick();
        }
        assertEquals(null, shadowOf(d).getNextStartedActivity());
    }

    /** The list of one status tab of Home's work order page, once its page has a view. */
    private static ListView list(HomeActivity home, String status) {
        // Scans Home's fragments for WorkOrderFragment and its child pages for the one whose
        // handleStatus argument matches. A page without a view counts as absent, so null means the
        // tab's view is not there.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof WorkOrderFragment)) continue;
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p.getView() != null && status.equals(p.getArguments().getString("handleStatus"))) {
                    return p.getView().findViewById(R.id.job_refreshableListView);
                }
            }
        }
        return null;
    }

    private static String code(ListView list, int row) {
        // Gives null when the list is missing or too short, so waits can poll before the list is
        // ready.
        return list == null || list.getCount() <= row ? null : ((WorkOrderItem) list.getAdapter().getItem(row)).getCode();
    }

    private static TextView text(View v, String text) {
        // Depth-first search for a TextView showing exactly this text; null if none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Where the first row's text is highlighted, or -1. */
    private static int highlight(ListView list, int id) {
        // Builds a fresh row for position 0 from the adapter instead of reading a laid-out child,
        // so the row need not be on screen.
        CharSequence t = ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText();
        // Text without spans has no highlight and gives -1; only the first BackgroundColorSpan
        // counts.
        Object[] s = t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), BackgroundColorSpan.class) : new Object[0];
        return s.length == 0 ? -1 : ((Spanned) t).getSpanStart(s[0]);
    }

    /** The note of the first row of the details' operation history. */
    private static String historyNote(Activity a) {
        ListView history = a.findViewById(R.id.lv_acc_opdetails);
        // Row 0 of the history, also built from the adapter rather than taken from the screen.
        return ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_remark_content)).getText().toString();
    }

    private static Intent details(Class<?> c, String id) {
        // Every details page takes the order id as the id extra.
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id);
    }

    /** The order as the stand-in holds it. */
    private static JSONObject order(String id) throws Exception {
        // Gives null if no order has this id.
        for (Object o : JSON.parseObject(stub("state")).getJSONArray("orders")) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    private static String lastNote(JSONObject order) {
        JSONArray history = order.getJSONArray("history");
        // The newest note is the last history entry's replyContent; an empty history would throw.
        return history.getJSONObject(history.size() - 1).getString("replyContent");
    }

    /** Opens the work order tab, then its closed list. */
    private static ListView closedList(final HomeActivity home) throws Exception {
        home.findViewById(R.id.home_order).performClick();
        // Waits for the handling tab's first row before switching, then for the closed list's
        // first row.
        waitFor("the handling list", () -> code(list(home, "1"), 0) != null);
        text(home.findViewById(R.id.job_tabindicator), "已关闭").performClick();
        waitFor("the closed list", () -> code(list(home, "3"), 0) != null);
        // Looked up again because list() returns the page's current view.
        return list(home, "3");
    }

    /** A finger pulling the view's content down. */
    private static void drag(View v) {
        // One time base for the whole gesture: down at y 50, five moves 20 ms apart to y 170, 290,
        // 410, 530 and 650, then up at 650.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 50 + 120 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    /** Opens the drop-down of a row of the transfer form (group, user, priority) and picks item i. */
    private static void pick(TransferOrderActivity t, int row, int i, String want) {
        // Rows of ll_transfer_root are taken by index: 0 group, 1 user, 2 priority.
        TextView field = ((ViewGroup) t.findViewById(R.id.ll_transfer_root)).getChildAt(row).findViewById(R.id.tv_select_pw);
        field.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, i, 0);
        assertEquals(want, field.getText().toString());
    }

    /** After a failed footer load the next pull asks for that page again; the tab shown again keeps every page. */
    @Test
    public void failedPageLoadsAgainAndPagesStay() throws Exception {
        final HomeActivity home = login("wangfang", "wf12345");
        final ListView closed = closedList(home);
        VisitorRecordTest.footerLoadFails(closed, (ViewGroup) closed.getParent());
        // Counts closed orders (handleStatus 3) in the stub state; two pages of ten show at most
        // 20, so 14 closed orders give 14 and 35 give 20.
        int all = 0;
        for (Object o : JSON.parseObject(stub("state")).getJSONArray("orders")) {
            if ("3".equals(((JSONObject) o).getString("handleStatus"))) all++;
        }
        final int shown = Math.min(all, 20);
        // the list's report of a drag past its end
        ((RefreshableLayout) closed.getParent()).onOverScroll(120);
        // The page asked for again must bring the count to that number, which proves page 2 was
        // neither skipped nor loaded twice.
        waitFor("page 2", () -> closed.getCount() == shown);

        text(home.findViewById(R.id.job_tabindicator), "受理中").performClick();
        // Switching to 受理中 drops the closed page's view, so list() returns null.
        waitFor("the closed page's view gone", () -> list(home, "3") == null);
        text(home.findViewById(R.id.job_tabindicator), "已关闭").performClick();
        waitFor("the closed page's view again", () -> list(home, "3") != null);
        // Shown again, the closed page must still hold both pages rather than starting over at
        // page one.
        assertEquals(shown, list(home, "3").getCount());
    }

    /** A history row reused for an entry without priority shows no priority of the row before. */
    @Test
    public void reusedHistoryRowDropsThePriority() {
        // The constructor gets null; getView is then called with a ListView parent.
        JobDetailsOperateAdapter adapter = new JobDetailsOperateAdapter(null);
        adapter.setList(JSON.parseArray("[{\"handleStatus\":\"1\",\"priority\":\"2\"},{\"handleStatus\":\"1\"}]",
                WorkOrderDetails.Master.WorkOrderHistory.class));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Entry 0 has priority 2 and entry 1 none; rebinding row 0's view for entry 1 must leave
        // only the label 优先级 :.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("优先级 :", ((TextView) row.findViewById(R.id.tv_ophis_priority)).getText().toString());
    }
}
