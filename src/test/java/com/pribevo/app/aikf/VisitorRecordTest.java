/*
 * Tests the visitor record screens reached from the Me page. These are a list paged by its footer,
 * a search page by visitor name or channel, and a record's details whose message count is compared
 * with the conversation in stub("state"). Two tests force a failed footer load by sending https to
 * a closed local port, then check that the next overscroll asks for the same page again. The last
 * test drives the two list adapters directly to see that a recycled row drops the icons of the
 * record it showed before. WorkOrderTest reuses footer and footerLoadFails.
 */
package com.pribevo.app.aikf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.app.aikf.activity.VisitorRecordActivity;
import com.pribevo.app.aikf.activity.VisitorRecordDetailsActivity;
import com.pribevo.app.aikf.activity.VisitorRecordSearchActivity;
import com.pribevo.app.aikf.adapter.BaseListViewAdapter;
import com.pribevo.app.aikf.adapter.VisitorRecordListAdapter;
import com.pribevo.app.aikf.adapter.VisitorRecordSearchListAdapter;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.refreshableview.RefreshableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Visitor records, as zhao@kf. */
public class VisitorRecordTest extends AppTest {

    /**
     * Reads the record at position i straight from the adapter; the cast assumes the list's
     * adapter is a BaseListViewAdapter of ListItem.
     */
    @SuppressWarnings("unchecked")
    static VisitorRecord.ListItem item(ListView list, int i) {
        return ((BaseListViewAdapter<VisitorRecord.ListItem>) list.getAdapter()).getItemData(i);
    }

    /**
     * Results arrive asynchronously, so every caller waits on the list after this.
     */
    static void search(VisitorRecordSearchActivity page, String key) {
        ((EditText) page.findViewById(R.id.et_recordsearch)).setText(key);
        page.findViewById(R.id.iv_recordsearch).performClick();
    }

    /** The footer line that RefreshableLayout adds last. */
    static TextView footer(ViewGroup layout) {
        // Relies on the footer being the layout's last child; anything added after it would be
        // read instead.
        return (TextView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Scrolls to the list's last row with no network (https sent to a closed port) until the footer load fails. */
    static void footerLoadFails(ListView list, ViewGroup layout) throws Exception {
        // The proxy settings are JVM-wide system properties, so every https connection made while
        // they are set fails, not only the list's.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // The finally block clears both properties even when the wait times out, so later requests
        // reach the network again.
        try {
            // Selecting the last row is what starts the footer's load of the next page.
            list.setSelection(list.getCount() - 1);
            waitFor("the failure", () -> "您似乎没有连接网络哦".equals(footer(layout).getText().toString()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The list by page (the footer loads the next), search by name and by channel, details with the messages. */
    @Test
    public void pagedSearchedAndDetailed() throws Exception {
        HomeActivity home = MeTest.me();
        home.findViewById(R.id.me_record).performClick();
        VisitorRecordActivity records = start(nextStarted(home));
        final ListView list = records.findViewById(R.id.myrecord_refreshableListView);
        // The first page holds ten records; selecting index 9, the last of them, starts the second
        // page.
        waitFor("the first page", () -> list.getCount() >= 10);
        list.setSelection(9);
        waitFor("the second page", () -> list.getCount() > 10);

        VisitorRecord.ListItem first = item(list, 0);
        // The first record's name and conversation id were read before the click, to compare with
        // the details page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VisitorRecordDetailsActivity details = start(nextStarted(records));
        assertEquals(first.getVisitorName(), ((TextView) details.findViewById(R.id.record_item_visitor_name)).getText().toString());
        int sent = 0;
        // Counts the messages the stub holds for the first record's conversation; if none matches,
        // sent stays 0 and the assert below fails.
        for (Object c : JSON.parseObject(stub("state")).getJSONArray("conversations")) {
            if (first.getConverId().equals(((JSONObject) c).getString("converId"))) sent = ((JSONObject) c).getJSONArray("messages").size();
        }
        final RecyclerView messages = details.findViewById(R.id.record_details);
        // The adapter is set only once the messages arrive, so both a non-null adapter and at
        // least one child are awaited.
        waitFor("the messages shown", () -> messages.getAdapter() != null && messages.getChildCount() > 0);
        assertTrue(sent > 0);
        assertEquals(sent, messages.getAdapter().getItemCount());

        records.findViewById(R.id.myrecord_search).performClick();
        VisitorRecordSearchActivity page = start(nextStarted(records));
        final ListView found = page.findViewById(R.id.job_refreshableListView);
        search(page, "刘先生");
        // Only the first hit is checked for the name.
        waitFor("刘先生 found", () -> found.getCount() > 0 && "刘先生".equals(item(found, 0).getVisitorName()));
        search(page, "融云");
        waitFor("融云 found", () -> found.getCount() > 0 && "融云".equals(item(found, 0).getChannel()));
        // For the channel search every hit must be of channel 融云, not just the first.
        for (int i = 0; i < found.getCount(); i++) assertEquals("融云", item(found, i).getChannel());
    }

    /** A footer load that fails (no network) is asked for again by the next pull, so its records are not skipped. */
    @Test
    public void failedPageLoadedAgain() throws Exception {
        MeTest.me();
        VisitorRecordActivity records = Robolectric.buildActivity(VisitorRecordActivity.class).setup().get();
        final ListView list = records.findViewById(R.id.myrecord_refreshableListView);
        final RefreshableLayout layout = records.findViewById(R.id.myrecord_refreshLayout);
        // Exactly ten here, so a count above ten later can only come from the second page.
        waitFor("the first page", () -> list.getCount() == 10);
        footerLoadFails(list, layout);
        // Reports a drag past the end; after the failure this must ask for the failed page again
        // rather than the one after it.
        layout.onOverScroll(1);
        waitFor("the second page", () -> list.getCount() > 10);
        List<JSONObject> ended = new ArrayList<>();
        for (Object c : JSON.parseObject(stub("state")).getJSONArray("conversations")) {
            if ("ended".equals(((JSONObject) c).getString("status"))) ended.add((JSONObject) c);
        }
        // Ended conversations are sorted by their end string, newest first. With ten a page, index
        // 10 is the first record of page two, so a skipped page would put a later record at
        // position 10.
        ended.sort((a, b) -> b.getString("end").compareTo(a.getString("end")));
        assertEquals(ended.get(10).getString("converId"), item(list, 10).getConverId());
    }

    /** Rules: an empty further page is told in the footer; a search without hits clears the list and says so. */
    @Test
    public void endOfListAndNoHits() throws Exception {
        MeTest.me();
        VisitorRecordSearchActivity page = Robolectric.buildActivity(VisitorRecordSearchActivity.class).setup().get();
        final ListView found = page.findViewById(R.id.job_refreshableListView);
        final TextView footer = footer((ViewGroup) page.findViewById(R.id.job_refreshLayout));
        search(page, "刘先生");
        // Waits for the footer to say 没有更多数据了 once a further page for 刘先生 comes back empty.
        waitFor("no more", () -> found.getCount() > 0 && "没有更多数据了".equals(footer.getText().toString()));
        // A key no record matches; the loading text must change and the previous hits must be
        // cleared.
        search(page, "j15a无此访客");
        final TextView loading = page.findViewById(R.id.loading_text);
        waitFor("no hits", () -> "哎呀~ 没有相关搜索结果哦!".equals(loading.getText().toString()));
        assertEquals(0, found.getCount());
    }

    /** A row reused for a record without a rating or of another channel shows no icon of the record before. */
    @Test
    public void reusedRowsDropThePreviousIcons() {
        // Record 0 has a rating and channel 网页; record 1 has no rating and channel 电话.
        List<VisitorRecord.ListItem> items = JSON.parseArray("[{\"visitorName\":\"刘先生\",\"commentLevel\":\"满意\",\"channel\":\"网页\"},"
                + "{\"visitorName\":\"陈女士\",\"channel\":\"电话\"}]", VisitorRecord.ListItem.class);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (BaseListViewAdapter<VisitorRecord.ListItem> adapter : Arrays.asList(new VisitorRecordListAdapter(), new VisitorRecordSearchListAdapter())) {
            adapter.setList(items);
            // Passing the row built for position 0 as the convertView of position 1 mimics
            // ListView recycling: the same row shows record 0 first, then record 1.
            View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
            // Both icons must be null after the rebind, for each of the two adapters.
            assertNull(((ImageView) row.findViewById(R.id.iv_myrecord_evaluation)).getDrawable());
            assertNull(((ImageView) row.findViewById(R.id.record_iv_origin)).getDrawable());
        }
    }
}
