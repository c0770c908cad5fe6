package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.fn.qm.QmRunView;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.event.InstallMode;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouCore;
import cn.wellalix.Start;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** G3's light sites (file import, a running site's page, 收藏, 生成口令) and 快搜 engines (m:msouin, a search with one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G3SitesTest {

    private HttpServer server;
    private String base;
    private BrowserActivity activity;

    /** G3 on its home page; a local server answers every path with a page of two links. */
    @Before
    public void starts() throws Exception {
        server = Start.serve((home, path) -> "<a href=\"" + home + "1.html\">第一篇</a><a href=\"" + home + "2.html\">第二篇</a>");
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = (BrowserActivity) Start.launch(BrowserActivity.class, null);
    }

    @After
    public void stops() {
        server.stop(0);
    }

    /** A site whose home module lists the links of the served page. */
    private String site(String name, String sign) {
        return "{\"name\":\"" + name + "\",\"sign\":\"" + sign + "\",\"version\":1,\"inq\":\"home\",\"mous\":[{\"sign\":\"home\",\"type\":1,"
                + "\"attr\":\"{type:0,row:1}\",\"host\":{\"a\":\"#爬虫\",\"v\":\"{url:'" + base + "'}\"},"
                + "\"ins\":[{\"a\":\"list\",\"s\":[{\"a\":\"list\",\"v\":\".get(a)\"},{\"a\":\"name\",\"v\":\".t()\"},{\"a\":\"url\",\"v\":\".href()\"}]}]}]}";
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** 文件导入 (m:qzin), titled over its rows → a .mqz row → 安装: the site is installed (its plain JSON, no token). */
    @Test
    public void mqzFileInstalls() throws Exception {
        write("jia.mqz", site("甲站", "jia01"));
        Manager.load("m:qzin");
        settle();
        assertTrue(above(Start.findShown("轻站导入"), Start.findShown("[mqz] 甲站")));
        Start.tapShown("[mqz] 甲站");
        Start.tapShown("安装");
        assertEquals(1, LitePal.where("sign=?", "jia01").count(QmSql.class));
    }

    /** 文件导入 (m:qzin) → a .mqz row → 删除 → 确定: the listed file is deleted. */
    @Test
    public void mqzFileDeleted() throws Exception {
        File f = write("jia.mqz", site("甲站", "jia01"));
        Manager.load("m:qzin");
        settle();
        Start.tapShown("[mqz] 甲站");
        Start.tapShown("删除");
        Start.tapShown("确定");
        assertTrue(!f.exists());
    }

    private static boolean above(View a, View b) {
        int[] at = new int[2], bt = new int[2];
        a.getLocationOnScreen(at);
        b.getLocationOnScreen(bt);
        return at[1] < bt[1];
    }

    /** Installs the site and runs it: its page. */
    private QmRunView run(String name, String sign) throws Exception {
        write(sign + ".mqz", site(name, sign));
        Manager.load("m:qzin");
        settle();
        Start.tapShown("[mqz] " + name);
        Start.tapShown("安装");
        QmManager.loadQm(activity, sign);
        for (int i = 0; i < 10 && Start.findShown("第二篇") == null; i++) settle();
        return (QmRunView) Start.findShown("#contentFrame").getParent().getParent();
    }

    /** A running site's page: its head row (return, title, 收藏) over the list, on an opaque background. */
    @Test
    public void sitePageHeadOverList() throws Exception {
        QmRunView page = run("甲站", "jia01");
        for (String s : new String[]{"#btReturn", "甲站", "#btBookmark", "第二篇"}) Start.assertOnScreen(s, Start.findShown(s));
        assertTrue(above(Start.findShown("甲站"), Start.findShown("第一篇")));
        assertTrue(((View) Start.findShown("#appbar").getParent()).getBackground() instanceof ColorDrawable);
    }

    /** 收藏 on two sites' pages saves a row for each, by its site's sign; a second tap removes it. */
    @Test
    public void sitesBookmarked() throws Exception {
        run("甲站", "jia01");
        Start.tapShown("#btBookmark");
        Start.tapShown("#btReturn");
        run("乙站", "yi02");
        Start.tapShown("#btBookmark");
        assertEquals(1, LitePal.where("type=5 and sign=?", "jia01").count(BookmarkSql.class));
        assertEquals(1, LitePal.where("type=5 and sign=?", "yi02").count(BookmarkSql.class));
        Start.tapShown("#btBookmark");
        assertEquals(0, LitePal.where("type=5 and sign=?", "yi02").count(BookmarkSql.class));
    }

    /** 轻站 → long-press a site → 生成口令: the token is shown. */
    @Test
    public void tokenMade() throws Exception {
        write("jia.mqz", site("甲站", "jia01"));
        Manager.load("m:qzin");
        settle();
        Start.tapShown("[mqz] 甲站");
        Start.tapShown("安装");
        Start.tapShown("#bt4");
        Start.tapShown("轻站");
        if (Start.findShown("了解") != null) Start.tapShown("了解");
        View row = Start.findShown("甲站");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        settle();
        Start.tapShown("生成口令");
        assertTrue(Start.texts().toString(), Start.findShown("复制") != null);
    }

    /** 快搜编辑 (m:msou): an engine saved, then searched with: its engines' tabs show. */
    @Test
    public void msouSavedAndSearched() throws Exception {
        Manager.load("m:msou");
        settle();
        ((EditText) ((ViewGroup) Start.findShown("保存").getParent()).getChildAt(0)).setText("{\"name\":\"快搜甲\",\"sign\":\"ks01\",\"type\":1,"
                + "\"engines\":[{\"name\":\"页一\",\"value\":\"" + base + "?q=%s\"},{\"name\":\"页二\",\"value\":\"" + base + "?p=%s\"}]}");
        Start.tapShown("保存");
        Manager.load(LitePal.where("sign=?", "ks01").findFirst(EngineSql.class), "词");
        for (int i = 0; i < 5 && Start.findShown("页二") == null; i++) settle();
        for (String s : new String[]{"页一", "页二"}) Start.assertOnScreen(s, Start.findShown(s));
    }

    /** MSou导入 (m:msouin) → 安装 of a .msou file, none installed yet: the engine is installed. */
    @Test
    public void msouFileInstalls() throws Exception {
        write("k.msou", "{\"name\":\"快搜乙\",\"sign\":\"ks02\",\"type\":1,\"engines\":[]}");
        Manager.load("m:msouin");
        settle();
        Start.tapShown("安装");
        assertEquals(1, LitePal.where("type=3 and sign=?", "ks02").count(EngineSql.class));
    }

    /** An engine stored by a newer version (its coreVersion above MSouCore.version) keeps its stored item when the
     *  engines are brought up to date, as after a restore. */
    @Test
    public void newerMsouKeptOnUpgrade() {
        EngineSql sql = new EngineSql();
        sql.type = 3;
        sql.sign = "ks03";
        sql.value = "{\"name\":\"快搜丙\",\"sign\":\"ks03\",\"coreVersion\":9,\"type\":1,\"engines\":[]}";
        sql.save();
        MSouCore.upAll();
        assertEquals(sql.value, LitePal.find(EngineSql.class, sql.id).value);
    }

    /** An older copy of an installed web engine, installed keeping the newer: the installed version and its category stay. */
    @Test
    public void olderEngineCopyKeepsNewer() {
        EngineSql e = new EngineSql();
        e.type = 2;
        e.name = "网页甲";
        e.value = base + "?q=%s";
        e.version = 5;
        e.sname = "视频";
        e.save();
        EngineSql older = new EngineSql();
        older.type = 2;
        older.name = "网页甲";
        older.value = base + "?q=%s";
        older.version = 3;
        EngineUtils.install(older, InstallMode.留新版, b -> { });
        assertEquals(1, LitePal.where("name=?", "网页甲").count(EngineSql.class));
        EngineSql row = LitePal.where("name=?", "网页甲").findFirst(EngineSql.class);
        assertEquals(5, row.version);
        assertEquals("视频", row.sname);
    }
}
