package cn.wellalix;

import static cn.wellalix.Start.assertOnScreen;
import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.core.sql.HomeSql;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Home tiles: the current version's tile editor, colour picker, edit mode and E2 route; G3's home page, tile form
 * and RSS page; G2's home page and its add dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTilesTest {

    private static void start(Class<? extends Activity> type, String url) throws Exception {
        Start.launch(type, url);
    }

    private static void longPress(String target) throws Exception {
        View v = findShown(target);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        settle();
    }

    private static void type(String id, String text) throws Exception {
        ((EditText) findShown(id)).setText(text);
    }

    private static int top(String target) throws Exception {
        int[] at = new int[2];
        findShown(target).getLocationOnScreen(at);
        return at[1];
    }

    /** Current version: Complete leaves edit mode and a second long-press enters it again. */
    @Test
    public void completeLeavesTheGridUsable() throws Exception {
        start(cn.wellalix.activity.BrowserActivity.class, null);
        longPress("轻站");
        tapShown("完成");
        longPress("书签");
        assertOnScreen("完成", findShown("完成"));
    }

    /** Current version: the tile editor shows its header over its fields and buttons; 图标 → 背景颜色 shows the picker. */
    @Test
    public void tileEditorAndColourPickerAreLaidOut() throws Exception {
        start(cn.wellalix.activity.BrowserActivity.class, null);
        longPress("轻站");
        tapShown("书签");
        for (String id : new String[]{"#ttTitle", "#tdName", "#tdUrl", "#btnCancel", "#btnComplete"})
            assertOnScreen(id, findShown(id));
        assertTrue(top("#ttTitle") < top("#tdName"));
        tapShown("图标");
        tapShown("背景颜色");
        assertOnScreen("wheel", findShown("#colorPickerView"));
        assertOnScreen("colour", findShown("#vColor"));
    }

    /** Current version: 线路解析's route opens the E2 page holding the row's text. */
    @Test
    public void e2RouteOpensTheRowText() throws Exception {
        start(cn.wellalix.activity.BrowserActivity.class, "m:e2?text=甲1");
        assertNotNull(findShown("#radioRegex"));
        assertNotNull(findShown("甲1"));
    }

    /** G3: the home page shows its search box and the add tile. */
    @Test
    public void g3HomeShowsSearchBoxAndAddTile() throws Exception {
        start(cn.nr19.mbrowser.view.activity.BrowserActivity.class, null);
        assertOnScreen("search box", findShown("搜索或输入网址"));
        assertOnScreen("add tile", findShown("#img"));
    }

    /** G3 with one tile of type 110 (opens its value). */
    private static void g3WithTile(String name, String value) throws Exception {
        Start.installProviders();
        HomeSql tile = new HomeSql(name, value, "");
        tile.type = 110;
        tile.save();
        start(cn.nr19.mbrowser.view.activity.BrowserActivity.class, null);
    }

    /** G3: a tile is renamed through its labelled form. */
    @Test
    public void g3TileIsEditedThroughItsForm() throws Exception {
        g3WithTile("引导", "http://127.0.0.1:9/");
        longPress("引导");
        tapShown("引导");
        tapShown("编辑");
        assertOnScreen("label", findShown("地址"));
        type("#name", "指南");
        tapShown("确定");
        assertEquals(1, LitePal.where("name=?", "指南").count(HomeSql.class));
    }

    /** G3: an RSS tile opens the RSS page; its add tile opens the editor. */
    private static void openRssEditor() throws Exception {
        g3WithTile("RSS", "m:rss");
        tapShown("RSS");
        View list = findShown("#rss_list"), addTile = Start.find(list, "#img");
        while (addTile.getParent() != list) addTile = (View) addTile.getParent();
        addTile.performClick();
        settle();
    }

    /** G3: the RSS editor's fields are on screen. */
    @Test
    public void g3RssEditorFieldsAreOnScreen() throws Exception {
        openRssEditor();
        for (String id : new String[]{"#name", "#url", "#icon"}) assertOnScreen(id, findShown(id));
    }

    /** G3: a feed added through the editor is shown by name on the RSS page and opens with each entry listed once. */
    @Test
    public void g3FeedIsShownByName() throws Exception {
        com.sun.net.httpserver.HttpServer server = Start.serve((home, path) -> "<rss><channel><item><title>条目一</title><link>http://127.0.0.1:9/1</link><pubDate>Tue, 15 Dec 2026 09:00:00 GMT</pubDate></item>"
                + "<item><title>条目二</title><link>http://127.0.0.1:9/2</link><pubDate>Mon, 14 Dec 2026 09:00:00 GMT</pubDate></item></channel></rss>");
        try {
            openRssEditor();
            type("#url", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.xml");
            ((EditText) Start.find(findShown("#frame"), "#name")).setText("订阅甲"); // the sheet's own title is #name too
            tapShown("完成");
            assertOnScreen("feed", findShown("订阅甲"));
            tapShown("订阅甲");
            assertOnScreen("entry", findShown("条目二"));
            assertEquals("the entry is listed once", 1, java.util.Collections.frequency(Start.texts(), "条目一"));
            assertNotNull("the feed page hides the grid beneath", ((View) findShown("#contentFrame").getParent()).getBackground());
        } finally {
            server.stop(0);
        }
    }

    /** G2: the home page shows its search box and the add tile. */
    @Test
    public void g2HomeShowsSearchBoxAndAddTile() throws Exception {
        start(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        tapShown("#bt3");
        assertOnScreen("search box", findShown("搜索或输入网址"));
        assertOnScreen("add tile", findShown("#img"));
    }

    /** G2: two rows' 添加 in AddHomeItemDialog add their tiles. */
    @Test
    public void g2DialogRowAddsATile() throws Exception {
        start(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        tapShown("#bt3");
        tapShown("#img");
        tapShown("#button");
        View row = findShown("书签列表");
        while (Start.find(row, "#button") == null) row = (View) row.getParent();
        Start.find(row, "#button").performClick();
        tapShown("关闭");
        assertEquals(2, LitePal.count(HomeSql.class));
        assertOnScreen("tile", findShown("轻站"));
        assertOnScreen("tile", findShown("书签"));
    }

    /** G2: a swipe up on the home page (a quick one: the page counts each move's step) opens the cards. */
    @Test
    public void g2SwipeUpOpensCards() throws Exception {
        start(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        tapShown("#bt3");
        View page = (View) findShown("#homeRelative").getParent();
        long t = android.os.SystemClock.uptimeMillis();
        int[] ys = {480, 470, 280, 280};
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 180, 480, 0));
        for (int i = 1; i < ys.length; i++)
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, i < 3 ? android.view.MotionEvent.ACTION_MOVE
                    : android.view.MotionEvent.ACTION_UP, 180, ys[i], 0));
        settle();
        assertNotNull(findShown("卡片"));
    }

    /** G2: with ten tiles, editing one in edit mode keeps the add tile after them, so the last tile can be dragged. */
    @Test
    public void g2TenTilesKeepTheAddTileAfterAnEdit() throws Exception {
        Start.installProviders();
        for (int i = 0; i < 10; i++) {
            HomeSql tile = new HomeSql("T" + i, "http://127.0.0.1:9/", "");
            tile.type = 2;
            tile.position = i;
            tile.save();
        }
        start(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        tapShown("#bt3");
        longPress("T0");
        tapShown("T1");
        tapShown("编辑");
        tapShown("确定");
        View grid = findShown("T0");
        while (!(grid instanceof androidx.recyclerview.widget.RecyclerView)) grid = (View) grid.getParent();
        assertEquals(11, ((androidx.recyclerview.widget.RecyclerView) grid).getAdapter().getItemCount());
    }
}
