package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.function.msou.index.MSouwebView;
import cn.nr19.mbrowser.frame.function.qfloat.QFloatUtils;
import cn.nr19.mbrowser.frame.function.qfloat.QFlostErDialog;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.read.read1.Read1Frame;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.wellalix.Start;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * G2's screens: its dialogs on DiaPage3 attach to UiActivity, each page sits in a FrameLayout of the window's pager,
 * a site's page and the reader have the parents their code casts, the site editor opens, and a search request keeps
 * #KEY# for the keyword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G2ScreensTest {

    private static <T extends Activity> T launch(Class<T> type) throws Exception {
        Start.installProviders();
        T a = Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/"))
                .setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return a;
    }

    /** 设置 (a DiaPage3) opens over UiActivity with its rows; 清理缓存 clears what is ticked. */
    @Test
    public void setupOpens() throws Exception {
        launch(UiActivity.class);
        Start.tapShown("#bt4");
        Start.tapShown("设置");
        Start.tapShown("通用设置");
        assertNotNull(Start.findShown("个性化"));
        Start.tapShown("清理缓存");
        Start.tapShown("确定");
        assertNull(Start.findShown("表单数据"));
        Start.tapShown("广告拦截");
        Start.tapShown("添加规则"); // its rule buttons were blank, beside an unbound "Check"
        assertNull(Start.findShown("Check"));
    }

    /** 导入轻站 (m:qzin) is held by a FrameLayout in the window's pager, as ViewPager2 holds its pages, and back leaves it. */
    @Test
    public void pagesSitInFrames() throws Exception {
        UiActivity a = launch(UiActivity.class);
        Manager.load("m:qzin");
        settle();
        View page = Manager.cur().getView();
        assertTrue(page.getParent() instanceof FrameLayout);
        assertEquals(Manager.win().mViewPager, page.getParent().getParent());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(Manager.cur() instanceof cn.nr19.mbrowser.frame.page.webview.WebPage);
    }

    /** G2's site editor (创建轻站) takes a name and a module from its drawer menu and saves them. */
    @Test
    public void siteEditorSaves() throws Exception {
        launch(UiActivity.class);
        Manager.load_qz_edit(0);
        settle();
        ((androidx.drawerlayout.widget.DrawerLayout) Start.findShown("#qzer_drawer")).openDrawer(Gravity.END, false);
        settle();
        for (String[] step : new String[][]{{"名称：", "站甲"}, {"添加模块", "home"}}) {
            Start.tapShown(step[0]);
            ((EditText) Start.findShown("#td0")).setText(step[1]);
            Start.tapShown("确定");
        }
        assertNotNull(Start.findShown("home"));
        Start.tapShown("保存");
        QSql saved = LitePal.where("name=?", "站甲").findFirst(QSql.class);
        assertTrue(saved.getMou().contains("home"));
    }

    /** 搜索's 选择 offers the modules a search can use: a 阅读器② module (only 首页 takes it) is not offered. */
    @Test
    public void searchEntryOffersSearchModules() throws Exception {
        launch(UiActivity.class);
        Manager.load_qz_edit(0);
        settle();
        DrawerLayout drawer = (DrawerLayout) Start.findShown("#qzer_drawer");
        drawer.openDrawer(Gravity.END, false);
        settle();
        Start.tapShown("添加模块");
        ((EditText) Start.findShown("#td0")).setText("home");
        Start.tapShown("确定");
        for (String t : new String[]{"home", "#type", "功能模块", "阅读器②"}) Start.tapShown(t);
        drawer.openDrawer(Gravity.END, false);
        settle();
        Start.tapShown("#in_searchbt");
        assertNotNull(Start.findShown("没有可选择的模块，请先添加模块！"));
    }

    /** A site list row reused for an item whose name is only spaces no longer shows the previous item's name. */
    @Test
    public void reusedListRowClearsBlankName() throws Exception {
        java.util.List<cn.nr19.mbrowser.frame.function.qz.qlist.QListItem> items = new ArrayList<>();
        for (String name : new String[]{"甲", " "}) {
            cn.nr19.mbrowser.frame.function.qz.qlist.QListItem item = new cn.nr19.mbrowser.frame.function.qz.qlist.QListItem();
            item.item = new ArrayList<>(Arrays.asList(new OItem("name", name)));
            items.add(item);
        }
        cn.nr19.mbrowser.frame.function.qz.qlist.QListAdapter adapter = new cn.nr19.mbrowser.frame.function.qz.qlist.QListAdapter(items);
        com.chad.library.adapter.base.BaseViewHolder row = adapter.onCreateViewHolder(
                new FrameLayout(launch(UiActivity.class)), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((android.widget.TextView) row.getView(R.id.name)).getText().toString());
    }

    /** G1's site editor opens on a layout of its own, with its name field. */
    @Test
    public void firstVersionSiteEditorOpens() throws Exception {
        launch(MainActivity.class);
        cn.nr19.mbrowser.ui.page.core.PageUtils.load_qr(0, null);
        settle();
        assertNotNull(Start.findShown("调试"));
    }

    /** In G1's site editor too, 搜索's 选择 does not offer a 阅读器② module. */
    @Test
    public void firstVersionSearchEntryOffersSearchModules() throws Exception {
        launch(MainActivity.class);
        cn.nr19.mbrowser.ui.page.core.PageUtils.load_qr(0, null);
        settle();
        DrawerLayout drawer = (DrawerLayout) Start.findShown("#qzer_drawer");
        drawer.openDrawer(Gravity.END, false);
        settle();
        Start.tapShown("添加模块");
        ((EditText) Start.findShown("#td0")).setText("home");
        Start.tapShown("#enter");
        for (String t : new String[]{"#type", "功能模块", "阅读器②"}) Start.tapShown(t);
        drawer.openDrawer(Gravity.END, false);
        settle();
        Start.tapShown("#in_searchbt");
        assertNotNull(Start.findShown("没有可选择的模块，请先添加模块！"));
    }

    private final java.util.List<String> asked = new java.util.ArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves a list of two chapter links on 127.0.0.1 and keeps each request's query; returns the address. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            byte[] b = "<ul><li><a href='c1.html'>第一章</a></li><li><a href='c2.html'>第二章</a></li></ul>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static Netbug net(String url) {
        Netbug net = new Netbug();
        net.url = url;
        net.mode = 1;
        return net;
    }

    /** A site's search module, run with a typed keyword, sends it in its request (#KEY# outlives the site's variables); its page's head moves in a RelativeLayout. */
    @Test
    public void siteSearchSendsKeyword() throws Exception {
        String at = serve();
        launch(UiActivity.class);
        QMItem search = new QMItem();
        search.sign = "search";
        search.type = 1;
        search.attr = "{}";
        search.host = new OItem("#爬虫", new Gson().toJson(net(at + "s.html?q=#KEY#")));
        search.ins.add(new OItems("list"));
        search.ins.get(0).s.add(new OItem("list", ".get(li)"));
        QItem site = new QItem();
        site.mous.add(search);
        QnHost host = new QnHost();
        host.keyword = "abc";
        Manager.load_qz(site, "search", host, false);
        for (int i = 0; i < 50 && asked.isEmpty(); i++) settle();
        assertEquals("[q=abc]", asked.toString());
        assertTrue(Manager.cur().getView().findViewById(R.id.head).getLayoutParams() instanceof RelativeLayout.LayoutParams);
    }

    /** A book from a site opens in the reader, whose chapter sheet lists its chapters. */
    @Test
    public void bookOpensWithChapterSheet() throws Exception {
        String at = serve();
        launch(UiActivity.class);
        Read1HostItem book = new Read1HostItem();
        book.name = "书甲";
        book.url = at + "book.html";
        book.host = new OItem("#爬虫", new Gson().toJson(net(book.url)));
        book.r_sort_list = ".get(a)";
        book.r_sort_name = ".text()";
        Manager.load_read(book);
        for (int i = 0; i < 10 && Start.findShown("第二章") == null; i++) settle();
        ((Read1Frame) Manager.cur()).showChapter();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(Start.findShown("#read1_chapter")).getState());
        assertNotNull(Start.findShown("第二章"));
    }

    /** A site whose list items open a player module (type 11): once its play list is read, the player asks for an episode. */
    @Test
    public void sitePlayerListRead() throws Exception {
        server = Start.serve((home, path) -> path.equals("/v.html")
                ? "<a href=\"" + home + "1.mp4\">第一集</a><a href=\"" + home + "2.mp4\">第二集</a>"
                : "<a href=\"" + home + "v.html\">某片</a>");
        String links = "\"ins\":[{\"a\":\"list\",\"s\":[{\"a\":\"list\",\"v\":\".get(a)\"},{\"a\":\"name\",\"v\":\".t()\"},{\"a\":\"url\",\"v\":\".href()\"}]}]";
        String site = "{\"name\":\"影站\",\"sign\":\"ying02\",\"version\":1,\"inq\":\"home\",\"mous\":["
                + "{\"sign\":\"home\",\"type\":1,\"attr\":\"{type:0,row:1,itemtarget:'播放'}\",\"host\":{\"a\":\"#爬虫\",\"v\":\"{url:'http://127.0.0.1:"
                + server.getAddress().getPort() + "/'}\"}," + links + "},"
                + "{\"sign\":\"播放\",\"type\":11,\"attr\":\"{m_list:'集'}\",\"host\":{\"a\":\"#读上级地址\"}},"
                + "{\"sign\":\"集\",\"type\":1,\"attr\":\"{type:0,row:1}\",\"host\":{\"a\":\"#取上级源码\"}," + links + "}]}";
        launch(UiActivity.class);
        assertTrue(cn.nr19.mbrowser.frame.function.qz.core.QUtils.install(site)); // as 轻站导入's 安装 does with a file's text
        Manager.load_qz(LitePal.where("sign=?", "ying02").findFirst(QSql.class).getId());
        for (int i = 0; i < 10 && Start.findShown("某片") == null; i++) settle();
        Start.tapShown("某片");
        for (int i = 0; i < 10 && Start.findShown("第二集") == null; i++) settle();
        settle();
        String shown = Start.texts().toString();
        assertTrue(shown, shown.contains("未选择播放项目") && !shown.contains("正在解析列表"));
    }

    /** A site made under core 3 or 4 is stored at the current core version once installed, so saves don't upgrade it again. */
    @Test
    public void olderSiteReachesCurrentCore() throws Exception {
        launch(UiActivity.class);
        for (int core : new int[]{3, 4}) {
            assertTrue(cn.nr19.mbrowser.frame.function.qz.core.QUtils.install("{\"name\":\"旧站\",\"sign\":\"old" + core + "\",\"coreVersion\":" + core + "}"));
            assertEquals(cn.nr19.mbrowser.frame.function.qz.core.QCore.version, LitePal.where("sign=?", "old" + core).findFirst(QSql.class).getCoreVersion());
        }
    }

    /** A stored quick button keeps its trigger addresses when its editor is completed unchanged. */
    @Test
    public void quickButtonKeepsAddresses() throws Exception {
        launch(UiActivity.class);
        QFloatItem item = new QFloatItem();
        item.setName("快捷");
        item.setInType(1);
        item.setInv(new ArrayList<>(Arrays.asList("example.com")));
        item.setOrType(10);
        item.setOrv("http://127.0.0.1:8080/");
        item.save();
        QFlostErDialog dia = new QFlostErDialog(newItem -> { });
        dia.show();
        dia.inin(item.getId());
        settle();
        Start.tapShown("#complete");
        settle();
        assertEquals(Arrays.asList("example.com"), LitePal.find(QFloatItem.class, item.getId()).getInv());
    }

    /** A quick button for video pages is listed on a video page and not on the light-site edit page. */
    @Test
    public void quickButtonForVideoNotOnSiteEditPage() throws Exception {
        launch(UiActivity.class);
        cn.nr19.mbrowser.core.data.setup.MSetupUtils.set("enableFloatButton", true);
        QFloatItem item = new QFloatItem();
        item.setName("视频键");
        item.setInType(QFloatUtils.valueInType("视频"));
        item.save();
        assertEquals(1, QFloatUtils.getFunList(new cn.nr19.mbrowser.frame.function.video.VideoPage()).size());
        assertEquals(0, QFloatUtils.getFunList(new cn.nr19.mbrowser.frame.function.qz.edit.QRPage()).size());
    }

    /** A web-type quick search whose engines hold no web engine opens with no tab instead of crashing. */
    @Test
    public void webQuickSearchWithoutWebEngines() throws Exception {
        Activity a = launch(UiActivity.class);
        MSouItem item = new MSouItem();
        item.type = 1;
        NrzItem engine = new NrzItem();
        engine.type = 0;
        engine.name = "虫";
        item.engines.add(engine);
        PageItem page = new PageItem();
        page.keyword = "书";
        MSouwebView view = new MSouwebView(a);
        view.inin(item, page, new OnChildPageEvent());
        settle();
        assertNull(view.getCurView());
    }

    /** A search-tag item is parsed (its listener hears that the keyword is missing); a plain list item is not parsed as search tags. */
    @Test
    public void searchTagItemIsParsed() throws Exception {
        Activity a = launch(UiActivity.class);
        java.util.List<String> heard = new ArrayList<>();
        for (int type : new int[]{cn.nr19.mbrowser.core.nrz.NrzType.list, cn.nr19.mbrowser.core.nrz.NrzType.searchtag}) {
            NrzItem item = new NrzItem();
            item.type = type;
            item.net = net("http://127.0.0.1:8080/s?q=#KEY#");
            cn.nr19.mbrowser.core.nrz.NrzUtils.parserView(a, item, false, (view, time, msg) -> heard.add(type + ":" + msg));
        }
        assertEquals("[7:需要键入关键词]", heard.toString());
    }

    /** 目录 in the reader's menu swaps the menu for the chapter sheet, which keeps the dimming backdrop under it. */
    @Test
    public void chapterSheetFromMenuKeepsBackdrop() throws Exception {
        String at = serve();
        launch(UiActivity.class);
        Read1HostItem book = new Read1HostItem();
        book.name = "书甲";
        book.url = at + "book.html";
        book.host = new OItem("#爬虫", new Gson().toJson(net(book.url)));
        book.r_sort_list = ".get(a)";
        book.r_sort_name = ".text()";
        Manager.load_read(book);
        for (int i = 0; i < 10 && Start.findShown("第二章") == null; i++) settle();
        java.lang.reflect.Method showMenu = Read1Frame.class.getDeclaredMethod("showMenu");
        showMenu.setAccessible(true);
        showMenu.invoke(Manager.cur());
        settle();
        Start.tapShown("目录");
        settle();
        assertNotNull(Start.findShown("#dialogBack"));
    }

    /** A book with neither a source nor a request still opens the reader; its chapter list fails to load. */
    @Test
    public void bookWithoutSourceOpensReader() throws Exception {
        launch(UiActivity.class);
        Read1HostItem book = new Read1HostItem();
        book.name = "书乙";
        book.url = "http://127.0.0.1:8080/book.html";
        Manager.load_read(book);
        settle();
        assertTrue(Manager.cur() instanceof Read1Frame);
    }

    /** Closing the first of three windows while the third is current leaves the third shown. */
    @Test
    public void closingAnEarlierWindowKeepsTheCurrentOne() throws Exception {
        UiActivity a = launch(UiActivity.class);
        a.addDefaultWindow(false);
        settle();
        a.addDefaultWindow(false);
        settle();
        Object cur = a.win();
        a.delWindow(0);
        settle();
        assertTrue(cur == a.win());
    }
}
