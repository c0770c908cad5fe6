/*
 * Launches the browser through Start.launch on a 360x640 dp screen and checks the sizes and screen
 * positions of views found by resource id name or by shown text. The find and findText helpers
 * search the window roots from the topmost down, as Start.sortedRoots orders them, and stop at the
 * first hit. An id lookup also descends into views that aren't visible, so gone views can be
 * asserted. A text lookup skips hidden subtrees. swipeLeft drives a ViewPager with synthetic touch
 * events and then settles.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.pages.local.TitledFramePage;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.utils.Manager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The program's screens give their content room on a 360x640 dp screen: frame, menu, sheets, pages, find in page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenRoomTest {

    /**
     * Screen height in px; at mdpi 1 dp is 1 px, so it is compared directly with screen
     * coordinates.
     */
    private static final int H = 640;

    @Test
    public void homeFrameAndMenu() throws Exception {
        Start.launch(new Intent(Intent.ACTION_MAIN));
        // The page frame must be taller than half the screen, 320 px.
        assertTrue("page area", find("browser_pageframe").getHeight() > H / 2);
        View fab = find("btnFloat");
        assertTrue("floating button", fab.isShown() && fab.getWidth() > 0 && fab.getHeight() > 0);
        // An id lookup ignores visibility, so the gone second bar is still found here.
        assertEquals(View.GONE, find("browser_nav2").getVisibility());

        find("bt4").performClick();
        settle();
        // The matched text is lifted to its clickable ancestor, so the bounds checked below are
        // those of the whole row.
        View item = clickable(findText("刷新"));
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        // The row must lie between y 0 and y 640, for example a 48 px row at y 580 ends at 628 and
        // passes.
        assertTrue("menu item on screen", item.isShown() && item.getHeight() > 0 && at[1] >= 0 && at[1] + item.getHeight() <= H);
        ViewPager pages = (ViewPager) find("viewPager");
        swipeLeft(pages);
        assertEquals("second menu page", 1, pages.getCurrentItem());
    }

    @Test
    public void sheetAndTitledPages() throws Exception {
        Start.launch(new Intent(Intent.ACTION_MAIN));
        Manager.INSTANCE.loadUrl("m:bookmark");
        settle();
        // The bookmark page is looked up by its title text, not by id, since other views may share
        // its ids.
        View page = titledPage(R.string.bookmark);
        View add = page.findViewById(R.id.btnAdd);
        assertTrue("bookmark add button", add.isShown() && add.getWidth() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.btnComplete).getVisibility());
        assertTrue("page area", ((View) page.getParent()).getHeight() > H / 2);
        assertTrue("bookmark list", page.findViewById(R.id.frame).getHeight() > 0);

        // find searches from the topmost window, so a frame in a window above the page is found
        // before the bookmark page's own frame.
        Manager.INSTANCE.loadUrl("dia:download");
        settle();
        assertTrue("sheet content", find("frame").getHeight() > 0);
    }

    @Test
    public void findInPage() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        // The cast throws ClassCastException if the current page isn't a WebPage.
        WebUtils.INSTANCE.showTextSearch(activity, (WebPage) activity.getCurrentPage()); // the menu's 页内查询
        settle();
        View input = find("searchtextInputTd");
        int[] at = new int[2];
        input.getLocationOnScreen(at);
        // The input's top must be above a third of the screen, 640 / 3 = 213 px.
        assertTrue("find input at the top", input.isShown() && input.getHeight() > 0 && at[1] < H / 3);
    }



    /**
     * Presses at x 300, moves ten times by 26 px every 10 ms, and lifts at x 40 at 110 ms, a 260
     * px drag to the left.
     */
    private static void swipeLeft(View v) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, since the events are dispatched straight to it.
        int y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 26, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 40, y, 0));
        settle();
    }

    /** The titled page that shows the name (other views, such as a home tile, may show it too). */
    private static View titledPage(int name) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(name);
        // Unlike search, this scans the roots bottom window first and returns the first titled
        // page found.
        for (View root : Start.sortedRoots()) {
            View page = titled(root, text);
            if (page != null) return page;
        }
        throw new AssertionError(text);
    }

    private static View titled(View v, String text) {
        // Returns the outermost TitledFramePage that has a visible descendant showing the text;
        // Start.find skips hidden views.
        if (v instanceof TitledFramePage && Start.find(v, text) != null) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = titled(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static View clickable(View v) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** The shown view with the id name, topmost window first. */
    private static View find(String idName) throws Exception {
        View hit = search(idName, null);
        assertNotNull(idName, hit);
        return hit;
    }

    private static View findText(String text) throws Exception {
        View hit = search(null, text);
        assertNotNull(text, hit);
        return hit;
    }

    private static View search(String idName, String text) throws Exception {
        List<View> roots = Start.sortedRoots();
        // sortedRoots orders the roots by window type, lowest first, so walking backwards checks
        // dialogs before activity windows.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View hit = search(roots.get(i), idName, text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static View search(View v, String idName, String text) {
        // The id is checked before visibility, so gone or invisible views can match.
        if (idName != null && v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that aren't resource ids; such views are
                // skipped.
                if (idName.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (RuntimeException ignored) {
            }
        }
        // In a text search, a view that isn't VISIBLE is skipped together with its subtree.
        if (v.getVisibility() != View.VISIBLE && idName == null) return null;
        // Only an exact match of the whole text counts.
        if (text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = search(g.getChildAt(i), idName, text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
