/*
 * Drives G1's MainActivity under Robolectric through menu screens, dialogs, light-site import and
 * the readers, and checks the outcome in shown views, LitePal rows or helper fields. start()
 * installs providers, builds the activity with a VIEW or MAIN intent and settles; menu() starts on
 * URL, then taps #btU4 and one item. Tests that fetch pages serve them from a local HTTP server
 * made by Start.serve and stop it in finally. Reader tests poll with repeated settle() calls,
 * because chapter text shows up only after further settling. Private fields and methods are
 * reached by reflection where the code gives no accessor.
 */
package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.diapage.setup.quick.QuickMenuUtils;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.wellalix.Start;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** G1's screens reached from its menu (#btU4): 设置UA, 设置 and its sub-dialogs, 小虫, the text editor, 书签, 脚本. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G1ScreensTest {

    /**
     * Base address: the page opened at launch and the prefix of the engine, bookmark and download
     * addresses built below.
     */
    private static final String URL = "http://127.0.0.1:8080/";

    /**
     * Providers are installed before the activity is built. setClass aims the intent at
     * MainActivity. A null url gives an ACTION_MAIN intent with no data; otherwise an ACTION_VIEW
     * intent carries the address.
     */
    private static MainActivity start(String url) throws Exception {
        Start.installProviders();
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        return a;
    }

    /**
     * Always launches with URL, so every menu test begins with that address handed to the
     * activity.
     */
    private static void menu(String item) throws Exception {
        start(URL);
        Start.tapShown("#btU4");
        Start.tapShown(item);
    }

    /**
     * The cast is unchecked, so the label or id must name an EditText that is on screen.
     */
    private static void type(String field, String text) throws Exception {
        ((EditText) Start.findShown(field)).setText(text);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string. The loop
     * stops at the first hit, so earlier children win, and the result is null when nothing
     * matches.
     */
    private static View text(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        View hit = null;
        for (int i = 0; hit == null && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            hit = text(((android.view.ViewGroup) v).getChildAt(i), text);
        return hit;
    }

    /** Taps the row showing this text (for texts that start with #, which tapShown reads as an id). */
    private static void tapText(String s) throws Exception {
        // Window roots are searched in turn and the first hit is kept. The text must be shown
        // inside some clickable ancestor; otherwise the upward walk reaches a null view.
        View v = null;
        for (View r : Start.windowRoots()) v = v == null ? text(r, s) : v;
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The reader module's menu marks the active page style (覆盖) apart from the others. */
    @Test
    public void readerMenuMarksPageStyle() throws Exception {
        // The menu helper is built on a reader view attached to a fresh activity. Its second
        // argument is a lambda that returns an empty string for any input.
        cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookDiaUtil dia = new cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookDiaUtil(
                new cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView(start(URL)), p -> "");
        dia.setMode(cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookPageStyles.COVER);
        dia.showMenu();
        settle();
        // The backgrounds are compared by their constant state, so the active style's button must
        // draw a different background from an inactive one.
        assertNotEquals(Start.findShown("仿真").getBackground().getConstantState(),
                Start.findShown("覆盖").getBackground().getConstantState());
    }

    @Test
    public void uaListedAndApplied() throws Exception {
        menu("设置UA");
        // The chosen agent is read from the current page, App.control().cut(), which is cast to
        // EWebPage because menu() opened URL in it.
        tapText("#PC");
        assertTrue(((EWebPage) App.control().cut()).getUa().contains("Windows NT 10.0"));
    }

    @Test
    public void setupRowsLabelledAndCacheCleared() throws Exception {
        menu("设置");
        // Each row's label must be laid out on screen. The cache dialog is then confirmed, and two
        // sub-dialogs are opened by their rows and checked for a label of their own.
        for (String s : new String[]{"广告拦截", "清理缓存", "使用帮助", "关于"}) Start.assertOnScreen(s, Start.findShown(s));
        Start.tapShown("清理缓存");
        Start.tapShown("确定");
        Start.tapShown("广告拦截");
        assertNotNull(Start.findShown("启用广告拦截"));
        Start.tapShown("网页设置");
        assertNotNull(Start.findShown("UA设置"));
    }

    @Test
    public void bugPageOpensItsMenu() throws Exception {
        menu("小虫");
        type("#td", "你好");
        Start.tapShown("菜单");
        // The bitmap is 360 by 640 pixels, the w360dp-h640dp size at mdpi, where one dp is one
        // pixel.
        View root = Start.findShown("#bug_drawer").getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888)));
        settle(); // the drawer slides in as frames are drawn
        int[] at = new int[2];
        Start.findShown("技能管理").getLocationOnScreen(at);
        // The menu's item must sit at x 120 or more, a third of the 360-pixel width, after the
        // drawer has moved.
        assertTrue("menu at " + at[0], at[0] >= 120);
    }

    /**
     * Counts shown views with this id anywhere in the subtree; a hidden view with the same id adds
     * nothing.
     */
    private static int count(View v, int id) {
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            n += count(((android.view.ViewGroup) v).getChildAt(i), id);
        return n;
    }

    @Test
    public void textEditorHasOneComplete() throws Exception {
        start(URL);
        TextEditor.show("编辑", "x", s -> { });
        settle();
        int n = 0;
        // The count is summed over every window root, so a complete button in the editor's window
        // and one in any other window both count toward the single one expected.
        for (View r : Start.windowRoots()) n += count(r, R.id.complete);
        assertEquals(1, n);
    }

    @Test
    public void recommendedRowsNamedAndAdded() throws Exception {
        start(null);
        // The dialog is built and shown only after the activity exists; tapping 添加 must then store
        // a HomeSql row named 轻站.
        new cn.nr19.mbrowser.ui.diapage.home.AddHomeItemvV().show();
        settle();
        assertNotNull(Start.findShown("已安装的轻站列表"));
        Start.tapShown("添加");
        assertNotNull(LitePal.where("name=?", "轻站").findFirst(cn.nr19.mbrowser.sql.HomeSql.class));
    }

    @Test
    public void enginesListedAndSearchedWith() throws Exception {
        // The two engines differ only in the e parameter, so the final address shows which engine
        // ran; %s is replaced by the typed query.
        for (String n : new String[]{"A", "B"}) {
            cn.nr19.mbrowser.sql.EngineSql e = new cn.nr19.mbrowser.sql.EngineSql();
            e.name = "引擎" + n;
            e.type = 2;
            e.value = URL + "s?e=" + n + "&q=%s";
            e.save();
        }
        start(URL);
        Start.tapShown(URL);
        Start.tapShown("#engicon");
        Start.tapShown("引擎B");
        type("#inputtd", "cat");
        Start.tapShown("搜索");
        assertEquals(URL + "s?e=B&q=cat", ((EWebPage) App.control().cut()).getUrl());
    }

    @Test
    public void bookmarkAddedIntoFolder() throws Exception {
        // The folder is saved before the bookmark screen opens so it can be chosen after 添加; the
        // new bookmark's sort must equal this folder's id.
        BookmarkSortSql sort = new BookmarkSortSql();
        sort.name = "夹子";
        sort.save();
        menu("书签");
        Start.tapShown("#add");
        Start.tapShown("添加网页书签");
        type("#td0", "书签乙");
        type("#td1", URL + "b.html");
        Start.tapShown("添加");
        Start.tapShown("夹子");
        assertEquals(sort.getId(), LitePal.where("name=?", "书签乙").findFirst(BookmarkSql.class).getSort());
    }

    @Test
    public void floatItemCreated() throws Exception {
        menu("设置");
        Start.tapShown("悬浮按钮");
        Start.tapShown("#addfun");
        Start.tapShown("创建项目");
        type("名称", "浮甲");
        Start.tapShown("完成");
        // The new item is checked in the database by its name, not on screen.
        assertNotNull(LitePal.where("name=?", "浮甲").findFirst(QuickMenuSql.class));
    }

    @Test
    public void scriptHeaderLabelled() throws Exception {
        menu("脚本");
        assertNotNull(Start.findShown("启用网页脚本"));
        // The header must show its Chinese label, and no shown view may carry the text Canplugin.
        assertNull(Start.findShown("Canplugin"));
    }

    @Test
    public void pickedBackgroundShowsOnHome() throws Exception {
        // An 8 by 8 PNG is written to the cache directory so the picker's result can name a real
        // file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        MainActivity a = start(null);
        Start.tapShown("#btU4");
        Start.tapShown("设置");
        Start.tapShown("个性化");
        Start.tapShown("自定义主页背景");
        // The image picker is bypassed: the activity's result listener is called directly with the
        // file's path.
        a.nSelectResultListener.end(png.getPath());
        settle();
        ImageView back = (ImageView) Start.findShown("#backimage");
        // The home background view must exist and hold a drawable once the picked image has been
        // applied.
        assertTrue(back != null && back.getDrawable() != null);
    }

    /** A light site imported by 口令导入 (its JSON keeps its #) lists its books from a server that answers GET only;
     *  a book opens the reader on its chapters, and the second chapter, chosen in 目录, shows its text. */
    @Test
    public void lightSiteImportedByKoulingReadsAChapter() throws Exception {
        // Each server path maps to a small page: a list of two books, the first book's two
        // chapters, and one content div per chapter. Any other path gets an empty body.
        java.util.Map<String, String> pages = new java.util.HashMap<>();
        pages.put("/books.html", "<ul id=\"books\"><li><a href=\"b1.html\">山中来信</a></li><li><a href=\"b2.html\">河边旧事</a></li></ul>");
        pages.put("/b1.html", "<ul id=\"chapters\"><li><a href=\"c1.html\">初雪</a></li><li><a href=\"c2.html\">回信</a></li></ul>");
        pages.put("/c1.html", "<div id=\"content\">雪落在山口</div>");
        pages.put("/c2.html", "<div id=\"content\">春天见</div>");
        // Every request is answered from the map by its path.
        com.sun.net.httpserver.HttpServer server = Start.serve((home, path) -> pages.getOrDefault(path, ""));
        // Shared rules that take each item's name from its link text and its url from its href.
        String rules = "{'a':'name','v':'.get(a).t()'},{'a':'url','v':'.get(a).href()'}";
        // Two modules: home (type 1) crawls books.html and sends its items to book through
        // itemtarget; book (type 25) takes its host from the parent item's address, lists chapters
        // by the sort rules and reads content by the text rule. The server's port is written into
        // the JSON.
        String site = "{'name':'甲书站','sign':'jia','inq':'home','mous':[{'sign':'home','type':1,'attr':\"{'itemtarget':'book'}\","
                + "'host':{'a':'#爬虫','v':\"{'url':'http://127.0.0.1:" + server.getAddress().getPort() + "/books.html'}\"},"
                + "'ins':[{'a':'list','s':[{'a':'list','v':'.get(#books li)'}," + rules + "]}]},"
                + "{'sign':'book','type':25,'host':{'a':'#读上级地址'},'ins':[{'a':'sort','s':[{'a':'list','v':'.get(#chapters li)'},"
                + rules + "]},{'a':'text','s':[{'a':'text','v':'.get(#content).t()'}]}]}]}";
        try {
            // Import opens the site, whose home must list both book titles.
            importAndOpen("甲书站", site);
            assertNotNull(Start.findShown("河边旧事"));
            Start.tapShown("山中来信");
            cn.nr19.mbrowser.fun.read.nread.NReadView read = null;
            // The reader view is looked for in every window; the first match is kept.
            for (View r : Start.windowRoots()) read = read == null ? Start.find(r, cn.nr19.mbrowser.fun.read.nread.NReadView.class) : read;
            // A click on the reader brings up its menu, where 目录 then lists the chapters.
            read.performClick();
            settle();
            Start.tapShown("目录");
            // 回信 is the second chapter, served from c2.html, whose content is 春天见.
            tapText("回信");
            // The current chapter is private in NReadViewData, so it is read by reflection; the
            // reader view must be an instance of that class for get to succeed. Its pages' rows
            // are joined into one string.
            java.lang.reflect.Field f = cn.nr19.mbrowser.fun.read.nread.NReadViewData.class.getDeclaredField("nCurrChapter");
            f.setAccessible(true);
            StringBuilder text = new StringBuilder();
            for (cn.nr19.mbrowser.fun.read.nread.hz.NReadPageItem p : ((cn.nr19.mbrowser.fun.read.nread.hz.NReadChapter) f.get(read)).page)
                for (cn.nr19.mbrowser.fun.read.nread.hz.NReadPageRowItem row : p.row) text.append(row.text);
            assertTrue(text.toString(), text.toString().contains("春天见"));
        } finally {
            // Stopping with zero delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** A site whose home is a tag list (type 2) lists the tags of its served page. */
    @Test
    public void tagListSiteListsItsTags() throws Exception {
        // Every path gets the same page of two links, 春 and 秋.
        com.sun.net.httpserver.HttpServer server = Start.serve((home, path) -> "<a href=\"t1.html\">春</a><a href=\"t2.html\">秋</a>");
        try {
            importAndOpen("乙签站", "{'name':'乙签站','sign':'yi','inq':'home','mous':[{'sign':'home','type':2,'attr':'{}',"
                    + "'host':{'a':'#爬虫','v':\"{'url':'http://127.0.0.1:" + server.getAddress().getPort() + "/'}\"},"
                    + "'ins':[{'a':'list','s':[{'a':'list','v':'.get(a)'},{'a':'name','v':'.t()'},{'a':'url','v':'.href()'}]}]}]}");
            // Polls up to ten settles, because the tags appear only after the crawl completes; the
            // failure message dumps all shown texts.
            for (int i = 0; i < 10 && Start.findShown("秋") == null; i++) settle();
            assertNotNull(Start.texts().toString(), Start.findShown("秋"));
        } finally {
            server.stop(0);
        }
    }

    /** Menu → 轻站 → + → 口令导入 with the site's JSON; the site is then opened from the list. */
    private static void importAndOpen(String name, String site) throws Exception {
        // The pasted text puts the site JSON after the 【轻站】 header and site name, between fixed
        // markers, in the form the import dialog reads.
        menu("轻站");
        Start.tapShown("#add");
        Start.tapShown("口令导入");
        type("#td", "【轻站】" + name + "\nщфΦщ" + site + "ΦΦ");
        Start.tapShown("#complete");
        // The imported site is opened by tapping its name in the list.
        Start.tapShown(name);
    }

    /** A chapter spread over three pages (each linking the next by #next) is read whole in reader ①. */
    @Test
    public void chapterOverThreePagesReadWhole() throws Exception {
        // c1 links to c1b and c1b to c1c through #next, so one chapter spans three pages.
        java.util.Map<String, String> pages = new java.util.HashMap<>();
        pages.put("/books.html", "<ul id=\"books\"><li><a href=\"b1.html\">山中来信</a></li></ul>");
        pages.put("/b1.html", "<ul id=\"chapters\"><li><a href=\"c1.html\">初雪</a></li></ul>");
        pages.put("/c1.html", "<div id=\"content\">雪落在山口</div><a id=\"next\" href=\"c1b.html\">下页</a>");
        pages.put("/c1b.html", "<div id=\"content\">风过了河岸</div><a id=\"next\" href=\"c1c.html\">下页</a>");
        pages.put("/c1c.html", "<div id=\"content\">灯亮在窗前</div>");
        com.sun.net.httpserver.HttpServer server = Start.serve((home, path) -> pages.getOrDefault(path, ""));
        String rules = "{'a':'name','v':'.get(a).t()'},{'a':'url','v':'.get(a).href()'}";
        // The same two-module site as the reader test, plus a next rule on the text step so the
        // reader follows #next.
        String site = "{'name':'丙书站','sign':'bing','inq':'home','mous':[{'sign':'home','type':1,'attr':\"{'itemtarget':'book'}\","
                + "'host':{'a':'#爬虫','v':\"{'url':'http://127.0.0.1:" + server.getAddress().getPort() + "/books.html'}\"},"
                + "'ins':[{'a':'list','s':[{'a':'list','v':'.get(#books li)'}," + rules + "]}]},"
                + "{'sign':'book','type':25,'host':{'a':'#读上级地址'},'ins':[{'a':'sort','s':[{'a':'list','v':'.get(#chapters li)'},"
                + rules + "]},{'a':'text','s':[{'a':'text','v':'.get(#content).t()'},{'a':'next','v':'.get(#next).href()'}]}]}]}";
        try {
            importAndOpen("丙书站", site);
            Start.tapShown("山中来信");
            cn.nr19.mbrowser.fun.read.nread.NReadView read = null;
            for (View r : Start.windowRoots()) read = read == null ? Start.find(r, cn.nr19.mbrowser.fun.read.nread.NReadView.class) : read;
            java.lang.reflect.Field f = cn.nr19.mbrowser.fun.read.nread.NReadViewData.class.getDeclaredField("nCurrChapter");
            f.setAccessible(true);
            StringBuilder text = new StringBuilder();
            // Up to ten settles, rebuilding the joined text from scratch each time, until the last
            // page's line appears.
            for (int i = 0; i < 10 && !text.toString().contains("灯亮在窗前"); i++) {
                settle();
                text.setLength(0);
                for (cn.nr19.mbrowser.fun.read.nread.hz.NReadPageItem p : ((cn.nr19.mbrowser.fun.read.nread.hz.NReadChapter) f.get(read)).page)
                    for (cn.nr19.mbrowser.fun.read.nread.hz.NReadPageRowItem row : p.row) text.append(row.text);
            }
            String all = text.toString();
            assertTrue(all, all.contains("雪落在山口") && all.contains("风过了河岸") && all.contains("灯亮在窗前"));
            // indexOf equal to lastIndexOf means the middle page's text occurs once, so that page
            // was not appended twice; the check above already makes sure it is present.
            assertEquals(all, all.indexOf("风过了河岸"), all.lastIndexOf("风过了河岸"));
        } finally {
            server.stop(0);
        }
    }

    /** The storage permission refused when a page looks up its scripts: the next page's lookup asks again (it was never asked
     *  again), and a refusal doesn't start another ask on its own. */
    @Test
    public void scriptLoadAsksAgainAfterRefusal() throws Exception {
        // The two loop rounds stand for two pages looking up their scripts.
        MainActivity a = start(URL);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(a);
        for (int page = 0; page < 2; page++) {
            // The previous request is remembered so that a new PermissionsRequest can be told
            // apart from it by identity.
            Object before = shadow.getLastRequestedPermission();
            cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils.getPlugin(URL, list -> { });
            settle();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertTrue("asked for page " + page, asked != null && asked != before);
            // The request is refused through the activity's callback, using its own request code
            // and permissions.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            settle();
            // The refusal must not trigger another request, so the last request is still the same
            // object.
            assertTrue(shadow.getLastRequestedPermission() == asked);
        }
    }

    /** A saved home row without a name (added from an unnamed bookmark) doesn't stop the add dialog from opening. */
    @Test
    public void addHomeDialogOpensWithUnnamedRow() throws Exception {
        start(null);
        // An empty HomeSql row, with no name, is stored after launch and before the dialog is
        // built.
        new cn.nr19.mbrowser.sql.HomeSql().save();
        new cn.nr19.mbrowser.ui.diapage.home.AddHomeItemvV().show();
        settle();
        assertNotNull(Start.findShown("已安装的轻站列表"));
    }

    /** A top-level entry that is neither a folder nor a link is skipped; the links after it are imported. */
    @Test
    public void bookmarkImportSkipsEntryWithoutLink() throws Exception {
        start(null);
        // The first dt holds only text and must be skipped; the second holds a link, which must be
        // stored as bookmark 甲.
        cn.nr19.mbrowser.ui.diapage.record.BookmarkUtils.installBookmark(
                "<dl><dt>分隔</dt><dt><a href=\"http://127.0.0.1:8080/a\">甲</a></dt></dl>");
        assertNotNull(LitePal.where("name=?", "甲").findFirst(BookmarkSql.class));
    }

    /** Closing the window just before the current one (of three) leaves the current window shown. */
    @Test
    public void closingAnEarlierWindowKeepsTheCurrentOne() throws Exception {
        start(URL);
        // Two more windows are added to the one from launch, giving three. The current window is
        // remembered by identity.
        App.control().addDefaultWindows();
        App.control().addDefaultWindows();
        settle();
        Object cur = App.control().win();
        // delWindows is private on MFControl and is called by reflection. Index 1 is the middle
        // window, the one just before the current third window.
        java.lang.reflect.Method del = cn.nr19.mbrowser.ui.frame.control.MFControl.class.getDeclaredMethod("delWindows", int.class, boolean.class);
        del.setAccessible(true);
        del.invoke(App.control(), 1, false);
        settle();
        assertTrue(cur == App.control().win());
    }

    /** An ad allow rule limited to one site lets the request through there only; other sites still block it. */
    @Test
    public void allowRuleForOneSiteKeepsBlockingOnOthers() throws Exception {
        start(URL);
        // The rules go into the Abp instance held by the app context.
        cn.nr19.mbrowser.fun.abp.Abp abp = App.getCtx().nAbp;
        abp.addRulel("||ads.com^");
        // An exception rule limited by $domain=site.com to pages on that site.
        abp.addRulel("@@||ads.com^$domain=site.com");
        // eqRes takes the request address and the page address, and null means the request is let
        // through: it passes on site.com, and the same request from other.com still gets a result.
        assertNull(abp.eqRes("http://ads.com/x.js", "http://site.com/"));
        assertNotNull(abp.eqRes("http://ads.com/x.js", "http://other.com/"));
    }

    /** A light site whose JSON has no sign is installed by 口令导入 and listed. */
    @Test
    public void lightSiteWithoutSignIsListed() throws Exception {
        menu("轻站");
        Start.tapShown("#add");
        Start.tapShown("口令导入");
        // JSON with a name and an empty mous list but no sign.
        type("#td", "【轻站】丙站\nщфΦщ{'name':'丙站','mous':[]}ΦΦ");
        Start.tapShown("#complete");
        assertNotNull(Start.texts().toString(), Start.findShown("丙站"));
    }

    /** A download whose file name is longer than the dialog's label is stored under its whole name when started without renaming. */
    @Test
    public void longDownloadNameKeptWhole() throws Exception {
        MainActivity a = start(URL);
        // A file name long enough not to fit the dialog's label; the stored item must carry all of
        // it.
        String name = "chapter-one-of-the-long-report-2024.zip";
        // Called with a null third argument, a Content-Disposition header naming the file, the zip
        // MIME type and a length of 10.
        cn.nr19.mbrowser.ui.page.web.web.core.WebUtils.Download_Default(a, URL + "f", null,
                "attachment; filename=\"" + name + "\"", "application/zip", 10);
        settle();
        // The download is started from the dialog without touching the name field.
        Start.tapShown("#downStart");
        assertEquals(name, LitePal.findFirst(cn.nr19.download.DownloadItem.class).getName());
    }

    /** With 启用第三方Cookie on and SSL errors not ignored, the page's web view is set to accept third-party cookies
     *  (the helper's flag is what it hands CookieManager; Robolectric's CookieManager keeps no such flag). */
    @Test
    public void thirdPartyCookiesFollowTheirOwnSetting() throws Exception {
        Start.installProviders();
        // The setting is written before the activity is built, so the first page's helper reads it
        // on creation.
        cn.nr19.mbrowser.app.data.config.MSetupUtils.set(cn.nr19.mbrowser.app.data.config.setup.MSetupKeys.WebViewAcceptThirdPartyCookies, true);
        start(URL);
        assertTrue(((EWebPage) App.control().cut()).getWeb1().nHelper.nAcceptThirdPartyCookies);
    }

    /** A site whose home is a reader (type 13) in picture style (attr type 1) opens and takes its page's text. */
    @Test
    public void pictureStyleReaderTakesItsText() throws Exception {
        // Every path serves one content div holding 图一.
        com.sun.net.httpserver.HttpServer server = Start.serve((home, path) -> "<div id=\"content\">图一</div>");
        try {
            importAndOpen("丁图站", "{'name':'丁图站','sign':'ding','inq':'home','mous':[{'sign':'home','type':13,'attr':\"{'type':1}\","
                    + "'host':{'a':'#爬虫','v':\"{'url':'http://127.0.0.1:" + server.getAddress().getPort() + "/'}\"},"
                    + "'ins':[{'a':'con','s':[{'a':'cont','v':'.get(#content).t()'}]}]}]}");
            cn.nr19.mbrowser.fun.read.read2.content.Read2Pic pic = null;
            for (View r : Start.windowRoots()) pic = pic == null ? Start.find(r, cn.nr19.mbrowser.fun.read.read2.content.Read2Pic.class) : pic;
            // nCurChapter is private in Read2ContentImpl, so the picture view must be an instance
            // of that class for get to succeed; it holds the chapter's list of ReadBook pages.
            java.lang.reflect.Field f = cn.nr19.mbrowser.fun.read.read2.content.Read2ContentImpl.class.getDeclaredField("nCurChapter");
            f.setAccessible(true);
            java.util.List<?> pages = (java.util.List<?>) f.get(pic);
            // Polls up to ten settles until the first page arrives, re-reading the field each
            // time.
            for (int i = 0; i < 10 && pages.isEmpty(); i++) { settle(); pages = (java.util.List<?>) f.get(pic); }
            // The text is trimmed before comparing, so surrounding whitespace from extraction is
            // ignored.
            assertEquals("图一", ((cn.nr19.mbrowser.fun.read.ReadBook) pages.get(0)).text.trim());
        } finally {
            server.stop(0);
        }
    }

    /** With the rogue-ad option on, a script from another domain that the heuristic takes for an ad is blocked. */
    @Test
    public void rogueAdScriptBlocked() throws Exception {
        start(URL);
        // The helper's fields are set directly: ad blocking and the rogue-ad option on, and the
        // page on site.com, so a script from ads.other.com comes from another domain.
        cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper h = ((EWebPage) App.control().cut()).nWebHelper;
        h.nEnableAbp = true;
        h.nEnableAdLm = true;
        h.nUrl = "http://site.com/index.html";
        // A non-null result means the script is blocked.
        assertNotNull(h.eqResAd("http://ads.other.com/s/pop.js"));
    }

    /** A quick-menu entry for video pages shows on a video page and not on the light-site edit page; the edit-page type keeps its own name. */
    @Test
    public void quickEntryTypesVideoAndSiteEditApart() throws Exception {
        MainActivity a = start(URL);
        QuickMenuSql e = new QuickMenuSql();
        // valueInType turns a type name into its stored value. The video type must match a
        // VideoPage and must not match QRPage, the light-site edit page.
        e.setInType(QuickMenuUtils.valueInType("视频"));
        assertTrue(QuickMenuUtils.eqPage(new cn.nr19.mbrowser.ui.page.video.VideoPage(a), e));
        assertFalse(QuickMenuUtils.eqPage(new cn.nr19.mbrowser.fun.qz.er.QRPage(a), e));
        // Turning the name into its value and back must return 轻站编辑页, so that name maps to a value
        // of its own.
        assertEquals("轻站编辑页", QuickMenuUtils.valueInType(QuickMenuUtils.valueInType("轻站编辑页")));
    }
}
