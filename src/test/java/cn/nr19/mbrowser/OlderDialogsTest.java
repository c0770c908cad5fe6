/*
 * Tests the bookmark, history and search dialogs of the older app screens: MainActivity,
 * UiActivity (G2) and BrowserActivity (G3). Database rows are saved through LitePal before the
 * activity is built. opensUrl then starts the screen on URL, and agree dismisses G3's notice. Each
 * test then taps through that screen's menu and checks the result. Depending on the test, it reads
 * the URL of the page now current from that version's own manager, counts the window roots showing
 * a label, or counts the stored BookmarkSql rows.
 */
package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.wellalix.Start;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older versions' record dialogs, reached through their menus: 书签 lists a stored bookmark and opens it,
 * 添加书签 stores one, G3's 历史 lists its rows and G3's search shows its guide.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDialogsTest {

    /**
     * Every launch opens this page, and the stored rows point below it, for example URL +
     * "b.html".
     */
    private static final String URL = "http://127.0.0.1:8080/";

    /**
     * setClass gives the VIEW intent the screen under test as its target; settle runs the work
     * that start-up posted.
     */
    private static void opensUrl(Class<? extends Activity> type) throws Exception {
        Start.installProviders();
        Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(URL))
                .setClass(RuntimeEnvironment.getApplication(), type)).setup();
        settle();
    }

    /** Accepts the privacy notice where it shows (on G3's first start). */
    private static void agree() throws Exception {
        // findShown returns null where no notice is shown, so screens without it go straight on.
        if (Start.findShown("同意") != null) Start.tapShown("同意");
    }

    /**
     * The menu ids are tapped in order to reach 书签, and tapping the stored row should load its
     * address.
     */
    private static void bookmarkListsAndOpens(Class<? extends Activity> type, String... menu) throws Exception {
        BookmarkSql b = new BookmarkSql();
        b.setName("书签甲");
        b.setType(2);
        b.setUrl(URL + "b.html");
        b.save();
        opensUrl(type);
        agree();
        for (String m : menu) Start.tapShown(m);
        Start.tapShown("书签");
        Start.tapShown("书签甲");
    }

    @Test
    public void firstVersionBookmarks() throws Exception {
        // The first version opens its menu with #btU4 and reports its page through
        // App.control().cut().
        bookmarkListsAndOpens(MainActivity.class, "#btU4");
        assertEquals(URL + "b.html", ((cn.nr19.mbrowser.ui.page.web.EWebPage) cn.nr19.browser.core.App.control().cut()).getUrl());
    }

    @Test
    public void secondVersionBookmarks() throws Exception {
        bookmarkListsAndOpens(cn.nr19.mbrowser.frame.main.UiActivity.class, "#bt4");
        assertEquals(URL + "b.html", ((cn.nr19.mbrowser.frame.page.webview.WebPage) cn.nr19.mbrowser.core.Manager.cur()).getUrl());
    }

    @Test
    public void thirdVersionBookmarks() throws Exception {
        bookmarkListsAndOpens(cn.nr19.mbrowser.view.activity.BrowserActivity.class, "#bt4");
        assertEquals(URL + "b.html", ((cn.nr19.mbrowser.view.main.pageview.web.WebPage) cn.nr19.mbrowser.utils.Manager.cur()).getUrl());
    }

    /** A long press on a G3 bookmark row shows its menu and leaves the open page as it is. */
    @Test
    public void thirdVersionBookmarkLongPressOnlyShowsItsMenu() throws Exception {
        BookmarkSql b = new BookmarkSql();
        b.setName("书签甲");
        b.setType(2);
        b.setUrl(URL + "b.html");
        b.save();
        opensUrl(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        agree();
        Start.tapShown("#bt4");
        Start.tapShown("书签");
        // Climbs to the RecyclerView's direct child, the item view that takes the row's touches.
        View row = Start.findShown("书签甲");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the looper for 1000 ms before the up event lets the pending long-press check run,
        // so the touch counts as a long press and not a tap.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        // The open page is still URL, not b.html, so the long press opened nothing.
        assertEquals(URL, ((cn.nr19.mbrowser.view.main.pageview.web.WebPage) cn.nr19.mbrowser.utils.Manager.cur()).getUrl());
        // Exactly one window root holds 删除全部, so the menu was shown once.
        assertEquals(1, Start.sortedRoots().stream().filter(r -> Start.find(r, "删除全部") != null).count());
    }

    /** 添加书签 with an empty title stores nothing; with a title it stores the page's address under it. */
    private static void addBookmarkStores(String... menu) throws Exception {
        int before = LitePal.count(BookmarkSql.class);
        // The empty title must store nothing, so across both rounds the count grows by one. Each
        // round starts again from the menu.
        for (String title : new String[]{"", "页甲"}) {
            for (String m : menu) Start.tapShown(m);
            Start.tapShown("添加书签");
            ((EditText) Start.findShown("#td0")).setText(title);
            Start.tapShown("添加");
        }
        assertEquals(before + 1, LitePal.count(BookmarkSql.class));
        // The stored row takes the address of the page open at launch.
        assertEquals(URL, LitePal.where("name=?", "页甲").find(BookmarkSql.class).get(0).getUrl());
    }

    @Test
    public void secondVersionAddsBookmark() throws Exception {
        opensUrl(cn.nr19.mbrowser.frame.main.UiActivity.class);
        addBookmarkStores("#bt4");
    }

    @Test
    public void thirdVersionAddsBookmark() throws Exception {
        opensUrl(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        agree();
        addBookmarkStores("#bt4");
    }

    @Test
    public void thirdVersionHistory() throws Exception {
        // A history row stamped with the current time, saved before launch.
        HistorySql h = new HistorySql();
        h.setName("历史甲");
        h.setUrl(URL + "h.html");
        h.setTime(System.currentTimeMillis());
        h.save();
        opensUrl(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        agree();
        Start.tapShown("#bt4");
        Start.tapShown("历史");
        assertTrue(Start.findShown("历史甲") != null);
    }

    /** The first search tap shows the search guide; after 了解 it stays closed. */
    @Test
    public void thirdVersionSearchGuide() throws Exception {
        Start.installProviders();
        // A MAIN intent with no address, so the home screen's search field is shown.
        Robolectric.buildActivity(cn.nr19.mbrowser.view.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        agree();
        Start.tapShown("#home_searchdiv_c1");
        assertTrue(Start.findShown("点一条搜索记录即用它搜索，长按记录可删除。") != null);
        // Only one window root shows 了解, so the guide opened once.
        assertEquals(1, Start.sortedRoots().stream().filter(r -> Start.find(r, "了解") != null).count());
        Start.tapShown("了解");
        Start.tapShown("取消");
        Start.tapShown("#home_searchdiv_c1");
        // After 了解 and 取消, a second tap on search shows no guide.
        assertTrue(Start.findShown("了解") == null);
    }
}
