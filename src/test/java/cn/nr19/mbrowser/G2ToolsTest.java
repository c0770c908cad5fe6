package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.sql.SearchHistorySql;
import cn.nr19.mbrowser.frame.function.read.ui.ReadUtils;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.mbrowser.frame.page.webview.c.WebResItem;
import cn.wellalix.Start;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G2's page tools, search screen and window lists (G2 and G3), tried on a page of chapter one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G2ToolsTest {

    private static final String URL = "http://127.0.0.1:8080/";
    private static final String PAGE = "<html><head><title>甲页</title></head><body><h1>第一章 起程</h1>"
            + "<div id=\"content\">甲章正文</div><a href=\"b.html\">下一章</a></body></html>";

    private static Activity opens(Class<? extends Activity> type) throws Exception {
        return Start.launch(type, URL + "a.html");
    }

    private static int shown(View v, String id) {
        if (!v.isShown()) return 0;
        int n = id.equals(v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId())) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    private static int rows() throws Exception {
        java.util.List<View> roots = Start.sortedRoots();
        return shown(roots.get(roots.size() - 1), "button");
    }

    /** #bt1: 新建窗口 adds a window, its row switches to it (the nav names its page), a row's close button closes one. */
    private static void windowsAddSwitchClose(Class<? extends Activity> type) throws Exception {
        opens(type);
        Start.tapShown("#bt1");
        Start.assertOnScreen("新建窗口", Start.findShown("新建窗口"));
        Start.tapShown("新建窗口");
        Start.tapShown("#bt1");
        assertEquals(2, rows());
        Start.tapShown("#name");
        Start.assertOnScreen("the nav names the page switched to", Start.findShown(URL + "a.html"));
        Start.tapShown("#bt1");
        Start.tapShown("#button");
        Start.tapShown("#bt1");
        assertEquals(1, rows());
    }

    @Test
    public void secondVersionWindowList() throws Exception {
        windowsAddSwitchClose(cn.nr19.mbrowser.frame.main.UiActivity.class);
    }

    @Test
    public void thirdVersionWindowList() throws Exception {
        windowsAddSwitchClose(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
    }

    /** The search screen: history under the field, cleared by 清除记录; the engine menu's 添加 on screen. */
    @Test
    public void searchHistoryAndEngineMenu() throws Exception {
        opens(cn.nr19.mbrowser.frame.main.UiActivity.class);
        for (String s : new String[]{"甲", "乙"}) {
            SearchHistorySql h = new SearchHistorySql();
            h.value = s;
            h.save();
        }
        Manager.showSearchFrame("");
        settle();
        View clear = Start.findShown("清除记录");
        Start.assertOnScreen("清除记录", clear);
        int[] at = new int[2], field = new int[2];
        clear.getLocationOnScreen(at);
        Start.findShown("#inputEdit").getLocationOnScreen(field);
        assertTrue(at[1] > field[1]);
        Start.tapShown("清除记录");
        Start.tapShown("确定");
        assertEquals(0, LitePal.count(SearchHistorySql.class));
        Start.tapShown("#engineImage");
        Start.assertOnScreen("添加", Start.findShown("添加"));
        Start.tapShown("添加");
        assertTrue(Start.texts().contains("创建网页引擎"));
    }

    /** The page's videos are listed with their URLs and play buttons. */
    @Test
    public void videoListShowsUrls() throws Exception {
        videoList("mp4", URL + "v1.mp4", URL + "v2.mp4");
        Start.assertOnScreen("v2", Start.findShown(URL + "v2.mp4"));
        Start.assertOnScreen("play", Start.findShown("#webVideoPlay"));
    }

    /** A video-list entry that is neither a video nor a web address opens the link dialog (链接管理) on it. */
    @Test
    public void videoListLinkDialog() throws Exception {
        String link = "magnet:?xt=urn:btih:c9e15763f722f23e98a29decdfae341b98d53056";
        videoList("", link);
        Start.tapShown("#webVideoPlay");
        Start.assertOnScreen("链接管理", Start.findShown("链接管理"));
        Start.assertOnScreen("the link", Start.findShown(link));
        Start.assertOnScreen("复制链接", Start.findShown("复制链接"));
    }

    /** G2's page with these videos (of one type) in its video list, shown as the page shows it. */
    private static void videoList(String type, String... urls) throws Exception {
        opens(cn.nr19.mbrowser.frame.main.UiActivity.class);
        WebPage page = (WebPage) Manager.cur();
        java.lang.reflect.Field list = WebPage.class.getDeclaredField("nVideoList");
        list.setAccessible(true);
        list.set(page, new ArrayList<>());
        Method add = WebPage.class.getDeclaredMethod("addVideoItem", String.class, String.class);
        add.setAccessible(true);
        for (String url : urls) add.invoke(page, type, url);
        page.showVideoList();
        settle();
    }

    /** 保存图片's confirm dialog shows the file's name and its labelled buttons. */
    @Test
    public void saveImageConfirm() throws Exception {
        Activity a = opens(cn.nr19.mbrowser.frame.main.UiActivity.class);
        WebUtils.download(a, URL + "one.png", null, null, "image/png", 0);
        settle();
        Start.assertOnScreen("name", Start.findShown("one.png"));
        Start.assertOnScreen("下载", Start.findShown("下载"));
    }

    /** 资源记录 lists each resource by its kind and URL. */
    @Test
    public void resourceRowsShowUrls() throws Exception {
        opens(cn.nr19.mbrowser.frame.main.UiActivity.class);
        WebResItem js = new WebResItem();
        js.url = URL + "app.js";
        js.ext = "js";
        ((WebPage) Manager.cur()).getResList().add(js);
        Manager.load("dia:reslist");
        settle();
        assertTrue(Start.texts().toString(), Start.texts().toString().contains(js.url));
    }

    /** 审查元素's controls are labelled and on screen. */
    @Test
    public void elementDebugLabelled() throws Exception {
        opens(cn.nr19.mbrowser.frame.main.UiActivity.class);
        ((WebPage) Manager.cur()).openElementDebugTools();
        settle();
        for (String b : new String[]{"选择", "父级", "屏蔽", "退出"}) Start.assertOnScreen(b, Start.findShown(b));
    }

    /** The default read rules pick a chapter's title, its text and its next chapter's link. */
    @Test
    public void readRulesPickTitleTextNext() {
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        assertEquals("第一章 起程", ReadUtils.parseReadContent(PAGE, r.getString(R.string.read_rule_title)));
        assertEquals("甲章正文", ReadUtils.parseReadContent(PAGE, r.getString(R.string.read_rule_content)));
        assertEquals("b.html", ReadUtils.parseReadContentE2(PAGE, r.getString(R.string.read_rule_next)));
    }

    /** A page whose next link reads 下一页 gets it from the second default next rule. */
    @Test
    public void readRuleNextFallsBackToNextPageLink() {
        String page = PAGE.replace("下一章", "下一页");
        String rule = RuntimeEnvironment.getApplication().getResources().getString(R.string.read_rule_next);
        assertEquals("b.html", ReadUtils.parseReadContentE2(page, rule));
    }

    /** A request url whose hash route holds a dot between two '#' marks is filled in and returned. */
    @Test
    public void hashRouteUrlVariablesReturn() throws Exception {
        String url = URL + "#/list.html#top";
        String[] out = new String[1];
        Thread t = new Thread(() -> out[0] = cn.nr19.mbrowser.core.e2script.varsiable.VarUtils.parserContent(url, new ArrayList<>()));
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertEquals(url, out[0]);
    }

    /** Two variables written back to back in a request url are both filled in. */
    @Test
    public void adjacentUrlVariablesFilled() {
        java.util.List<cn.nr19.u.item.OItem> vars = new ArrayList<>();
        vars.add(new cn.nr19.u.item.OItem("dir", "book"));
        vars.add(new cn.nr19.u.item.OItem("name", "a"));
        assertEquals(URL + "booka.html", cn.nr19.mbrowser.core.net.NetUtils.parserVarsionValue(URL + "#dir##name#.html", vars));
    }
}
