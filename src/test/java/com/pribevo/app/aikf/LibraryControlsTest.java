/*
 * Drives the shared controls from the pribevo libraries under Robolectric: the tab indicator
 * titles on HomeActivity, BackMenuTitle's bar and popup menu, TabIndicatorTitle's page listener,
 * the release of a destroyed activity, RefreshableLayout's header and footer, and the speech
 * dialog and panel. Most tests host one control in a bare Activity, so no app screen is involved;
 * homeTabsTurnTheirPagers is the one that logs in. Time only moves when idle advances the main
 * looper, and touches and recognizer results are injected by touch, heard and recognizer instead
 * of coming from a device.
 */
package com.pribevo.app.aikf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribevo.app.aikf.activity.HomeActivity;
import com.pribevo.refreshableview.RefreshResult;
import com.pribevo.refreshableview.RefreshableLayout;
import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.ui.HLAsrDialog;
import com.pribevo.speechrecgonition.ui.HLAsrPanel;
import com.pribevo.titleset.backmenutitle.BackMenuTitle;
import com.pribevo.titleset.backmenutitle.Function;
import com.pribevo.titleset.backmenutitle.FunctionItem;
import com.pribevo.titleset.tabindicatortitle.TabIndicatorTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The libraries' own controls. */
public class LibraryControlsTest extends AppTest {

    /**
     * Advances the paused main looper's clock by ms and runs every task due in that span, which
     * lets layout passes, animations and delayed callbacks happen.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a title of a TabIndicatorTitle and checks the pager, the title colours and the indicator. */
    private static void tap(View tabs, final ViewPager pager, final int position) throws Exception {
        final ViewGroup titles = tabs.findViewById(R.id.tabindicator_item_container);
        final View indicator = tabs.findViewById(R.id.tabindicator_indicator_containner);
        // Titles have width 0 until laid out; clicking earlier would compare the indicator against
        // an offset of 0 and the left > 0 check could never pass.
        waitFor("the titles on screen", () -> titles.getChildAt(0).getWidth() > 0);
        titles.getChildAt(position).performClick();
        // The expected offset is the summed width of the titles before the tapped one: titles 120
        // and 150 wide, tapping position 2 gives left 270, so the indicator must be scrolled to
        // -270. Because left must be above 0, tap only works for position 1 or later.
        waitFor("the indicator under title " + position, () -> {
            pager.computeScroll(); // a frame: Robolectric does not draw, which advances the pager's scroll
            int left = 0;
            for (int i = 0; i < position; i++) left += titles.getChildAt(i).getWidth();
            return pager.getCurrentItem() == position && left > 0 && indicator.getScrollX() == -left;
        });
        // Only the tapped title may carry the first colour; every other title must carry the
        // second.
        for (int i = 0; i < titles.getChildCount(); i++) {
            assertEquals(i == position ? 0xFFE9636F : 0xFF595757, ((TextView) titles.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void homeTabsTurnTheirPagers() throws Exception {
        HomeActivity home = login("liuyang", "ly12345");
        tap(home.findViewById(R.id.conversation_tabindicator), (ViewPager) home.findViewById(R.id.conversation_pager), 1);
        home.findViewById(R.id.home_order).performClick();
        tap(home.findViewById(R.id.job_tabindicator), (ViewPager) home.findViewById(R.id.job_viewpager), 2);
        settle();
    }

    /**
     * Builds a Function labelled with name that appends name to clicks on each click, so a test
     * reads the order of clicks from one list.
     */
    private static Function function(final String name, final List<String> clicks) {
        return new Function() {
            @Override
            public void initFunction(FunctionItem functionItem) {
                functionItem.setFunctionText(name);
            }

            @Override
            public void onClick(FunctionItem functionItem) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void backMenuTitleBarAndMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        BackMenuTitle title = new BackMenuTitle(activity);
        title.setTitle("标题");
        // Separate images and menu images get different sizes (55 and 40) so the later assertions
        // can tell which size reached which view.
        title.setFunctionImageSizeWhenSeparate(55, 55);
        title.setFunctionImageSize(40, 40);
        // Only search is marked showSeparate, so the bar holds search and a menu button while
        // share and delete go into the popup.
        title.addFunction(function("search", clicks).showSeparate());
        title.addFunction(function("share", clicks));
        title.addFunction(function("delete", clicks));
        title.setOnBackClickListener(() -> clicks.add("back"));
        activity.setContentView(title);
        // Lets the bar lay out before its children are counted.
        idle(100);
        ViewGroup bar = title.findViewById(R.id.backmenu_menu_root);
        assertEquals(2, bar.getChildCount()); // search, then the menu button
        assertEquals(55, ((FunctionItem) bar.getChildAt(0)).getFunctionImageView().getLayoutParams().width);
        // Clicking search records "search"; clicking the menu button after it opens the popup and
        // records nothing.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        // getLatestPopupWindow gives the last popup shown by the application, here the menu opened
        // just before.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView list = (ListView) menu.getContentView();
        // Two rows, share and delete, in the order they were added.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is delete, built fresh with no view to reuse; its image must have the menu size,
        // not the separate one.
        FunctionItem row = (FunctionItem) list.getAdapter().getView(1, null, list);
        assertEquals(40, row.getFunctionImageView().getLayoutParams().height);
        row.performClick();
        title.getBackButton().performClick();
        // The order proves that the menu button added nothing and that the back listener ran last.
        assertEquals("[search, delete, back]", clicks.toString());
    }

    @Test
    public void backMenuTitleMenuSetEarlyAndFunctionsReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        BackMenuTitle title = new BackMenuTitle(activity);
        List<Function> functions = Arrays.asList(function("search", clicks).showSeparate(),
                function("share", clicks), function("delete", clicks));
        title.setFunctions(functions);
        // The listener appends "menu", yet the final assertion expects an empty list, so neither
        // the menu-button clicks nor a reset of the functions may run it.
        title.showSlidingMenu(() -> clicks.add("menu"));
        activity.setContentView(title);
        idle(100);
        ViewGroup bar = title.findViewById(R.id.backmenu_menu_root);
        bar.getChildAt(1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        menu.dismiss();
        // Setting the same three functions again must not duplicate rows: after reopening, the
        // list still holds only the two that are not separate.
        title.setFunctions(functions);
        bar.getChildAt(1).performClick();
        assertEquals(2, ((ListView) menu.getContentView()).getAdapter().getCount());
        assertEquals("[]", clicks.toString());
    }

    @Test
    public void tabTitlesKeepOnePageListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ViewPager.OnPageChangeListener> listeners = new ArrayList<>();
        // Tracks page listeners through the pager's add and remove calls, so the list holds only
        // those still attached.
        ViewPager pager = new ViewPager(activity) {
            @Override
            public void addOnPageChangeListener(OnPageChangeListener listener) {
                listeners.add(listener);
                super.addOnPageChangeListener(listener);
            }

            @Override
            public void removeOnPageChangeListener(OnPageChangeListener listener) {
                listeners.remove(listener);
                super.removeOnPageChangeListener(listener);
            }
        };
        // Three pages whose titles the tab strip reads from getPageTitle.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public CharSequence getPageTitle(int position) { return "page" + position; }
        });
        TabIndicatorTitle tabs = new TabIndicatorTitle(activity);
        tabs.setViewPager(pager);
        // Notifying after setViewPager must leave exactly one listener attached, so a repeated
        // setup may not add a second.
        tabs.notifyDataSetChanged();
        assertEquals(1, listeners.size());
    }

    /** The title bars' themes keep no activity once it is destroyed. */
    @Test
    public void titlesLetTheirActivityGo() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new BackMenuTitle(controller.get());
        new TabIndicatorTitle(controller.get());
        // Only a weak reference is kept from here on, so the activity becomes collectable once the
        // controller goes.
        WeakReference<Activity> activity = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        // Drops the test's own strong path to the activity.
        controller = null;
        // Up to 20 rounds of gc and a 50 ms sleep, about a second in all, ending early once the
        // reference clears; the assertion fails if any title still holds the activity.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(activity.get());
    }

    /**
     * Sends one MotionEvent at x 100 with meta state 0 through the view's touch dispatch, so the
     * layout's own touch handling sees it as it would see a real gesture.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void refreshableLayoutHeaderAndFooter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's job detail layout supplies the RefreshableLayout and its ListView already
        // wired together.
        activity.setContentView(R.layout.frag_job_detail);
        RefreshableLayout layout = activity.findViewById(R.id.job_refreshLayout);
        ListView list = activity.findViewById(R.id.job_refreshableListView);
        TextView headerText = layout.findViewById(R.id.header_text_1);
        // The header is taken to be the layout's first child.
        View header = layout.getChildAt(0);
        final List<String> calls = new ArrayList<>();
        layout.setOnRefreshListener(new RefreshableLayout.OnRefreshListener() {
            public void onHeaderRefresh() { calls.add("header"); }
            public void onFooterRefresh() { calls.add("footer"); }
        });
        // Auto refresh is on while the header is still off, and nothing may fire in the next 100
        // ms.
        layout.setAutoRefresh(true);
        idle(100);
        assertEquals("closed header", 0, calls.size());
        layout.setHeaderEnable();
        layout.setFooterEnable();

        // Pulled down past the header's height and released.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 400);
        assertEquals("松开刷新", headerText.getText().toString());
        // Releasing past the threshold calls onHeaderRefresh exactly once.
        touch(layout, MotionEvent.ACTION_UP, 400);
        assertEquals("[header]", calls.toString());
        assertEquals("正在刷新...", headerText.getText().toString());
        layout.notifyHeaderRefreshFinished(new RefreshResult(true, "刷新成功"));
        assertEquals("刷新成功", headerText.getText().toString());
        // After the finish message, a second of animation must leave the header fully hidden: its
        // top equals minus its height.
        idle(1000);
        assertEquals(-header.getHeight(), header.getTop());

        // A short list shows its end: the footer loads the next page, once per item count.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        idle(100);
        assertEquals("[header, footer]", calls.toString());
        // The footer is the layout's last child and is a TextView.
        TextView footer = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("正在加载...", footer.getText().toString());
        // A header refresh started while the footer is loading must not reach the listener, as the
        // final list shows.
        layout.startHeaderRefresh(); // one refresh at a time
        layout.notifyFooterRefreshFinished(new RefreshResult(true, "没有更多数据了"));
        assertEquals("没有更多数据了", footer.getText().toString());
        idle(1000);
        // A new layout pass with the same two items must keep the footer hidden and must not call
        // onFooterRefresh a second time.
        list.requestLayout();
        idle(100);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("[header, footer]", calls.toString());
    }

    /**
     * Two candidates, with text first; the final list holds only the first strings, so only the
     * first candidate is delivered.
     */
    private static Bundle heard(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text, "x")));
        return b;
    }

    /**
     * Each show creates a recognizer, so tests fetch the latest one after every show to drive the
     * current one.
     */
    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void speechDialogAndPanelDeliverResults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        AsrListenerAdapter listener = new AsrListenerAdapter() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        };
        HLAsrDialog dialog = new HLAsrDialog(activity);
        // The second value comes back as the complete-silence length extra of the recognizer
        // intent, 8000 ms.
        dialog.setBosAndEos("10000", "8000");
        dialog.show(listener);
        assertEquals(8000L, recognizer().getLastRecognizerIntent()
                .getLongExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
        // Results after stopListening reach the listener and close the dialog.
        dialog.stopListening();
        recognizer().triggerOnResults(heard("你好"));
        assertFalse(dialog.isShowing());
        dialog.show(listener);
        // The shadow is held before cancel so results can still be injected into the cancelled
        // recognizer; they must not reach the listener.
        ShadowSpeechRecognizer cancelled = recognizer();
        dialog.cancel();
        cancelled.triggerOnResults(heard("取消"));

        HLAsrPanel panel = new HLAsrPanel(activity);
        panel.showPanel(listener);
        // The panel's speech button starts listening; its results arrive and close the panel.
        panel.findViewById(com.pribevo.speechrecgonition.R.id.sr_speech_btn).performClick();
        recognizer().triggerOnResults(heard("面板"));
        assertFalse(panel.isShowing());
        panel.showPanel(listener);
        cancelled = recognizer();
        panel.cancel();
        cancelled.triggerOnResults(heard("取消"));
        // Only the two results from the recognizers that were not cancelled arrived, in the order
        // they were sent.
        assertEquals("[你好, 面板]", results.toString());
    }
}
