/*
 * Robolectric tests that start each older browser generation's main screen on a loopback URL and
 * check that it stays open, makes a web page current and opens a menu showing 书签 and 历史; they also
 * start the sort and reading screens. starts builds an activity and settles pending work. find
 * then walks every attached window from the topmost down for a shown view matched by text or
 * "#id", and tap clicks it and settles again. The grid test reaches the sort screen's drag
 * callback by reflection and reads the reordered list.
 */
package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wellalix.Start;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older versions' main screens, declared in the manifest, start on their own layouts: each opens a given URL
 * in a web page and opens its menu with its items on screen; their sort and reading screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionsStartTest {

    /**
     * Passed as the data of an ACTION_VIEW intent by opensUrl.
     */
    private static final String URL = "http://127.0.0.1:8080/";

    private static Activity starts(Class<? extends Activity> type, Intent intent) throws Exception {
        Start.installProviders();
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() runs the activity through create, start, resume and visible, so its views sit in
        // an attached window that windows() can list.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        // A screen that gives up on its intent during setup fails here.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static Activity opensUrl(Class<? extends Activity> type) throws Exception {
        return starts(type, new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
    }


    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // The platform keeps no public list of window roots, so the private mViews list is read by
        // reflection; it also covers dialogs and popup menus, not just the activity.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
    }

    /** The shown view with this text or "#id" in any window, topmost first. */
    private static View find(String target) throws Exception {
        List<View> roots = windows();
        // Walking from the end checks the newest roots first, so a popup over the activity is
        // searched before the activity itself.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View hit = find(roots.get(i), target);
            if (hit != null) return hit;
        }
        return null;
    }

    private static View find(View v, String target) {
        // Hidden subtrees and views with no visible area are skipped, so text left in a closed
        // menu does not count as found.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        // "#bt4" resolves the id name bt4 in the app package and compares it with the view's id;
        // any other target must equal a TextView's whole text.
        if (target.startsWith("#") ? v.getId() != View.NO_ID && v.getId() == v.getResources()
                .getIdentifier(target.substring(1), "id", "cn.nr19.mbrowser")
                : v instanceof TextView && target.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), target);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void tap(String target) throws Exception {
        View v = find(target);
        // The target is the failure message, so the missing view is named.
        assertTrue(target, v != null);
        v.performClick();
        settle();
    }

    private static void menuShowsItems(String button) throws Exception {
        tap(button);
        // Both entries must be found on screen after the single tap.
        assertTrue(find("书签") != null && find("历史") != null);
    }

    @Test
    public void firstVersion() throws Exception {
        opensUrl(MainActivity.class);
        assertTrue(cn.nr19.browser.core.App.control().cut() instanceof cn.nr19.mbrowser.ui.page.web.EWebPage);
        menuShowsItems("#btU4");
    }

    @Test
    public void secondVersion() throws Exception {
        opensUrl(cn.nr19.mbrowser.frame.main.UiActivity.class);
        assertTrue(cn.nr19.mbrowser.core.Manager.cur() instanceof cn.nr19.mbrowser.frame.page.webview.WebPage);
        // This generation needs #bt3 tapped before its menu button #bt4.
        tap("#bt3");
        menuShowsItems("#bt4");
    }

    @Test
    public void thirdVersion() throws Exception {
        opensUrl(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        // The 同意 button is tapped before the current page is checked.
        tap("同意");
        assertTrue(cn.nr19.mbrowser.utils.Manager.cur() instanceof cn.nr19.mbrowser.view.main.pageview.web.WebPage);
        menuShowsItems("#bt4");
    }

    @Test
    public void sortAndReadingScreens() throws Exception {
        // Each screen gets only these extras; starts fails the test if any of them finishes.
        starts(cn.nr19.mbrowser.activity.SortActivity.class, new Intent()
                .putExtra("rowSize", 1).putExtra("layout", R.layout.item_card_block)
                .putExtra("list", new java.util.ArrayList<>()).putExtra("type", 3));
        starts(cn.nr19.mbrowser.view.activity.ReadActivity.class, new Intent()
                .putExtra("readItem", new cn.nr19.mbrowser.view.main.pageview.novel.ReadItem())
                .putExtra("title", "书").putExtra("desc", false).putExtra("position", 0));
        starts(cn.nr19.mbrowser.view.activity.ComicActivity.class, new Intent()
                .putExtra("item", new cn.nr19.mbrowser.view.main.pageview.comic.ComicItem())
                .putExtra("title", "书").putExtra("desc", false).putExtra("position", 0));
    }

    /** The sort screen as a grid of two: dragging the first tile one row down puts it after the next two. */
    @Test
    public void sortGridDragMovesTile() throws Exception {
        // With two columns the five items sit as A B / C D / E, so position 2 (C) is one row below
        // A; moving A from 0 to 2 shifts B and C up, giving BCADE.
        java.util.ArrayList<cn.nr19.u.view_list.i_list.ItemList> list = new java.util.ArrayList<>();
        for (String name : new String[]{"A", "B", "C", "D", "E"}) list.add(new cn.nr19.u.view_list.i_list.ItemList(name));
        Activity sort = starts(cn.nr19.mbrowser.activity.SortActivity.class, new Intent()
                .putExtra("rowSize", 2).putExtra("layout", R.layout.item_card_block)
                .putExtra("list", list).putExtra("type", 3));
        cn.nr19.u.view_list.i_list.IListView rows = sort.findViewById(R.id.list);
        // The activity's private helper and then that helper's private callback are read so onMove
        // can be called directly without simulated touches.
        Field helper = sort.getClass().getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        androidx.recyclerview.widget.ItemTouchHelper.Callback drag =
                (androidx.recyclerview.widget.ItemTouchHelper.Callback) callback.get(helper.get(sort));
        // onMove must return true, meaning the move was accepted.
        assertTrue(drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(2)));
        StringBuilder order = new StringBuilder();
        for (cn.nr19.u.view_list.i_list.ItemList item : rows.getList()) order.append(item.name);
        org.junit.Assert.assertEquals("BCADE", order.toString());
    }
}
