/*
 * Robolectric tests that fill the program's lists and views from saved records or URLs and check
 * the rows drawn. They cover the search bar, a results tab rebuilt from its arguments, history
 * rows and their taps, a download row, the menu order page, the code tree and its folding, the
 * card page, the floating player and the E2 radio buttons. Records are saved with LitePal before
 * the page listing them is loaded. find walks the view tree, and laidOut sizes a list and lays it
 * out so getChildAt returns rows.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.item.ChildEng;
import cn.wellalix.config.sql.DownloadSql;
import cn.wellalix.config.sql.HistorySql;
import cn.wellalix.frame.vue.HistoryListView;
import cn.wellalix.page.local.CodeLpage;
import cn.wellalix.page.local.MenuSortLpage;
import cn.wellalix.page.mso.MsoFragment;
import cn.wellalix.utils.FloatPlayerUtils;
import cn.wellalix.utils.Manager;


import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** List rows and views the code fills: the search screen, history, downloads, menu order, code tree, cards, E2 debug. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    private BrowserActivity activity;

    @Before
    public void launch() throws Exception {
        Start.installProviders();
        // setup() takes a fresh activity through create, start and resume before each test touches
        // its views.
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
    }


    private View root() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Depth-first, checking v itself before its children, and returns the first match or null. id
     * 0 accepts any id, so find(v, RecyclerView.class, 0) gives the first list in tree order.
     */
    private static <T extends View> T find(View v, Class<T> type, int id) {
        if (type.isInstance(v) && (id == 0 || v.getId() == id)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row views of the first list under v, laid out. */
    private static RecyclerView laidOut(View v, int id) {
        return laidOut(v, RecyclerView.class, id);
    }

    private static RecyclerView laidOut(View v, Class<? extends RecyclerView> type, int id) {
        RecyclerView list = find(v, type, id);
        // Fails with the message list shown when no list of that type and id is in the tree.
        assertNotNull("list shown", list);
        // A RecyclerView creates row views only when laid out, so the list gets an exact 1080 by
        // 4000 pixel box and getChildAt(0) becomes its first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typingAUrlInTheSearchBarOpensIt() throws Exception {
        // navName opens the search bar whose keyword field and send button are used next.
        root().findViewById(R.id.navName).performClick();
        settle();
        EditText keyword = find(root(), EditText.class, R.id.tdKeyword);
        keyword.setText("http://127.0.0.1:9/typed.html");
        settle();
        root().findViewById(R.id.btnSend).performClick();
        settle();
        // Only a prefix is checked, so the page URL may carry more after the typed address.
        assertTrue(activity.getCurrentPage().getPAGE_URL().startsWith("http://127.0.0.1:9/typed.html"));
    }

    /** A search results tab that the system rebuilds from its saved arguments (after a rotation) shows its list. */
    @Test
    public void searchResultsTabRebuiltFromItsArgumentsShows() throws Exception {
        ArrayList<ChildEng> engs = new ArrayList<>();
        engs.add(new ChildEng("web", "http://127.0.0.1:9/?q=%s"));
        ChildEng site = new ChildEng();
        site.setName("site");
        site.setType("q");
        site.setData("nosuchsite");
        engs.add(site);
        // Built with the no-argument constructor and given only a keyword and an engs bundle, as
        // the system does when it recreates a fragment.
        MsoFragment rebuilt = new MsoFragment();
        Bundle args = new Bundle();
        args.putString("keyword", "x");
        args.putSerializable("engs", engs);
        rebuilt.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists after the settle.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rebuilt).commitNow();
        settle();
        assertNotNull(find(rebuilt.getView(), RecyclerView.class, 0));
    }

    @Test
    public void historyPageListsAVisitedPage() throws Exception {
        HistorySql visit = new HistorySql(); // as the web page records a finished load
        visit.setName("A visited page");
        visit.setUrl("http://127.0.0.1:9/v.html");
        visit.setType(2);
        visit.setTime(System.currentTimeMillis());
        visit.save();
        Manager.INSTANCE.loadUrl("m:history");
        settle();
        // For a visit timed now, row 0 is the visit itself, not a date header as in the
        // older-visit test below.
        View row = laidOut(root(), HistoryListView.class, 0).getChildAt(0);
        assertEquals("A visited page", text(row, R.id.name));
        assertEquals("http://127.0.0.1:9/v.html", text(row, R.id.msg));
    }

    @Test
    public void longPressOnAHistoryRowOnlyShowsItsMenu() throws Exception {
        HistorySql visit = new HistorySql();
        visit.setName("A visited page");
        visit.setUrl("http://127.0.0.1:9/v.html");
        visit.setType(2);
        visit.setTime(System.currentTimeMillis());
        visit.save();
        Manager.INSTANCE.loadUrl("m:history");
        settle();
        View row = laidOut(root(), HistoryListView.class, 0).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Holds the finger down and advances the main looper 1000 ms so the long-press timeout
        // passes, then lifts at the same point. The page must still be m:history, so the release
        // did not also open the visit.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)); // a finger held on the row
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertEquals("m:history", activity.getCurrentPage().getPAGE_URL());
    }

    @Test
    public void tapOnAHistoryDateHeaderOpensNothing() throws Exception {
        HistorySql visit = new HistorySql();
        visit.setName("An older page");
        visit.setUrl("http://127.0.0.1:9/o.html");
        visit.setType(2);
        // Three days back is 3 × 86400000 = 259200000 ms before now, which puts a date header at
        // row 0.
        visit.setTime(System.currentTimeMillis() - 3 * 86400000L); // an earlier day gets a date header
        visit.save();
        Manager.INSTANCE.loadUrl("m:history");
        settle();
        // Counts the dialogs shown so far, so the tap can be checked for opening none.
        int shown = ShadowDialog.getShownDialogs().size();
        laidOut(root(), HistoryListView.class, 0).getChildAt(0).performClick();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("m:history", activity.getCurrentPage().getPAGE_URL());
    }

    @Test
    public void downloadListShowsProgressAndResume() throws Exception {
        DownloadSql d = new DownloadSql();
        d.setName("a.zip");
        d.setState(0);
        // 1024 of 4096 with state 0: the row must offer R.string.resume and show non-empty info
        // text.
        d.setCur(1024);
        d.setTotal(4096);
        d.save();
        Manager.INSTANCE.loadUrl("dia:download");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = laidOut(dialog.getWindow().getDecorView(), R.id.listDownloading).getChildAt(0);
        assertEquals("a.zip", text(row, R.id.name));
        assertEquals(activity.getString(R.string.resume), text(row, R.id.button));
        assertFalse(text(row, R.id.info).isEmpty());
    }

    @Test
    public void menuOrderPageListsTheMenu() throws Exception {
        Manager.INSTANCE.loadUrl("m:menusort");
        settle();
        View row = laidOut(find(root(), MenuSortLpage.class, 0), R.id.listView).getChildAt(0);
        assertFalse(text(row, R.id.name).isEmpty());
    }

    @Test
    public void codePageDrawsTheHtmlTree() throws Exception {
        // The HTML given in the text parameter is drawn as a tree; row 0 must have text and an
        // icon.
        Manager.INSTANCE.loadUrl("m:code?text=<div><p>x</p></div>");
        settle();
        View row = laidOut(root(), R.id.codeformatView).getChildAt(0);
        assertFalse(text(row, R.id.text).isEmpty());
        assertNotNull(row.findViewById(R.id.icon));
    }

    @Test
    public void foldingACodeTreeEntryKeepsTheNextEntry() throws Exception {
        Manager.INSTANCE.loadUrl("m:code?text=x");
        settle();
        CodeLpage page = find(root(), CodeLpage.class, 0);
        // Sets the code directly and then formats it as JSON, replacing the x the page was opened
        // with.
        page.setCode("{\"a\":{\"x\":1},\"b\":{\"y\":2}}");
        settle();
        page.applyFormatType(2); // JSON, as picked from the format menu
        settle();
        RecyclerView list = laidOut(root(), R.id.codeformatView);
        // Expanded, the tree is a, its child x, then b: 3 entries. Folding a hides x, leaving 2,
        // so the entry at index 1 must be b.
        assertEquals(3, list.getAdapter().getItemCount()); // "a" opened with its "x", then "b"
        list.getChildAt(0).performClick(); // fold "a"
        settle();
        // Lays the list out again so its child views match the folded adapter before index 1 is
        // read.
        laidOut(root(), R.id.codeformatView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(list.getChildAt(1), R.id.text).contains("b"));
    }

    @Test
    public void cardPageOpensWithItsTabs() throws Exception {
        Manager.INSTANCE.loadUrl("m:card");
        settle();
        assertNotNull(root().findViewById(R.id.tab));
        assertNotNull(root().findViewById(R.id.viewPager));
    }

    @Test
    public void longPressOnTheFloatButtonOpensTheFloatingPlayer() throws Exception {
        root().findViewById(R.id.btnFloat).performLongClick();
        settle();
        assertNotNull(FloatPlayerUtils.INSTANCE.getFloatLayout());
    }

    @Test
    public void e2DebugModesAreExclusive() throws Exception {
        Manager.INSTANCE.loadUrl("m:e2");
        settle();
        RadioButton e2 = find(root(), RadioButton.class, R.id.radioE2);
        RadioButton regex = find(root(), RadioButton.class, R.id.radioRegex);
        // E2 is checked when the page opens; each click must clear the other button.
        assertTrue(e2.isChecked());
        regex.performClick();
        assertFalse(e2.isChecked());
        e2.performClick();
        assertFalse(regex.isChecked());
    }
}
