package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.CardCatalogSql;
import cn.wellalix.utils.BackupsUtils;
import cn.wellalix.utils.Manager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Values set under one name and read under another, tried from the browser's start. */
@RunWith(RobolectricTestRunner.class)
public class ValuesMeetTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** 脚本设置 → + : the menu shows its labels; installing from a URL a script whose name exists asks first. */
    @Test
    public void scriptMenuAndInstallFromUrl() throws Exception {
        String port = serve("// ==UserScript==\n// @name demo\n// ==/UserScript==\nalert(1)");
        BrowserActivity a = launch();
        File old = new File(AppInfo.INSTANCE.getScriptPath() + "demo.js");
        old.getParentFile().mkdirs();
        write(old, "old");
        Manager.INSTANCE.loadUrl(":setup/jb");
        settle();
        Start.tapShown("#btnAdd");
        assertFalse(Start.texts().toString(), Start.texts().toString().contains("ListItem@"));
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.script_menu_put2net));
        input("http://127.0.0.1:" + port + "/demo.js");
        assertTrue(Start.texts().toString(), Start.texts().contains(a.getString(cn.nr19.mbrowser.R.string.tips_fileExists2Replace)));
    }

    /** A script whose name holds "/" is stored with "%" in its file name; installing it again asks before replacing that file. */
    @Test
    public void scriptNamedWithSlashAsksBeforeReplacing() throws Exception {
        String port = serve("// ==UserScript==\n// @name de/mo\n// ==/UserScript==\nalert(1)");
        BrowserActivity a = launch();
        write(new File(AppInfo.INSTANCE.getScriptPath() + "de%mo.js"), "old");
        Manager.INSTANCE.loadUrl(":setup/jb");
        settle();
        Start.tapShown("#btnAdd");
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.script_menu_put2net));
        input("http://127.0.0.1:" + port + "/demo.js");
        assertTrue(Start.texts().toString(), Start.texts().contains(a.getString(cn.nr19.mbrowser.R.string.tips_fileExists2Replace)));
    }

    /** A file downloaded from a page lands in the download folder. */
    @Test
    public void downloadGoesToTheDownloadFolder() throws Exception {
        String port = serve("hello");
        BrowserActivity a = launch();
        cn.nr19.mbrowser.view.main.pageview.web.WebUtils.INSTANCE.downloadFile("a.txt", "http://127.0.0.1:" + port + "/a.txt", null, null, null, 0);
        grant(a);
        Start.tapShown("#downStart");
        for (int i = 0; i < 5; i++) settle();
        assertTrue(new File(AppInfo.INSTANCE.getDownloadPath() + "a.txt").exists());
    }

    /** A file whose name is too long for the download dialog, which shows it shortened, lands under its whole name. */
    @Test
    public void longNameDownloadsUnderWholeName() throws Exception {
        String port = serve("hello");
        BrowserActivity a = launch();
        String name = "report-" + "x".repeat(80) + ".txt";
        cn.nr19.mbrowser.view.main.pageview.web.WebUtils.INSTANCE.downloadFile(name, "http://127.0.0.1:" + port + "/a.txt", null, null, null, 0);
        grant(a);
        Start.tapShown("#downStart");
        for (int i = 0; i < 5; i++) settle();
        assertTrue(new File(AppInfo.INSTANCE.getDownloadPath() + name).exists());
    }

    /** A download whose header names the file with a bare percent sign ("100%.txt") opens its dialog and lands under that name. */
    @Test
    public void headerNameWithBarePercentDownloads() throws Exception {
        String port = serve("hello");
        BrowserActivity a = launch();
        cn.nr19.mbrowser.view.main.pageview.web.WebUtils.INSTANCE.downloadFile(null, "http://127.0.0.1:" + port + "/a", null, "attachment; filename=\"100%.txt\"", null, 0);
        grant(a);
        Start.tapShown("#downStart");
        for (int i = 0; i < 5; i++) settle();
        assertTrue(new File(AppInfo.INSTANCE.getDownloadPath() + "100%.txt").exists());
    }

    /** A finished m3u8 download whose duration lines carry a title ("#EXTINF:1.0,intro") is merged into one file. */
    @Test
    public void m3u8WithTitledDurationsMerges() throws Exception {
        File tmp = java.nio.file.Files.createTempDirectory("m3u8").toFile();
        cn.wellalix.utils.m3u8.M3u8Utils.INSTANCE.setTmpPath(tmp.getPath() + "/");
        String url = "http://127.0.0.1/v/index.m3u8";
        File dir = new File(tmp, cn.nr19.u.utils.Fun.getMD5(url));
        write(new File(dir, "index.m3u8"), "#EXTM3U\n#EXTINF:1.0,intro\na.ts\n#EXTINF:1.0,end\nb.ts\n");
        write(new File(dir, cn.nr19.u.utils.Fun.getMD5("http://127.0.0.1/v/a.ts") + ".ts"), "A");
        write(new File(dir, cn.nr19.u.utils.Fun.getMD5("http://127.0.0.1/v/b.ts") + ".ts"), "B");
        File out = new File(tmp, "out.ts");
        assertTrue(cn.wellalix.utils.m3u8.M3u8Utils.INSTANCE.merge(url, out));
        assertEquals("AB", new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    /** A download deleted before its queued start is handled: the start is dropped, nothing crashes. */
    @Test
    public void downloadDeletedBeforeItsStartIsDropped() throws Exception {
        launch();
        cn.wellalix.utils.DownloadUtils d = cn.wellalix.utils.DownloadUtils.INSTANCE;
        long id = d.getOrCreateTaskId("c.txt", AppInfo.INSTANCE.getDownloadPath(), "http://127.0.0.1/c.txt", null);
        d.setCurrentTask(null); // nothing running
        d.queueTask(id);
        d.delete(id, false);
        settle();
        assertEquals(null, d.getCurrentTask());
    }

    /** Downloading the same address again under a name with a slash reuses its download row. */
    @Test
    public void sameDownloadWithSlashInNameReusesItsRow() throws Exception {
        launch();
        String dir = AppInfo.INSTANCE.getDownloadPath();
        long first = cn.wellalix.utils.DownloadUtils.INSTANCE.getOrCreateTaskId("a/b.txt", dir, "http://127.0.0.1/b.txt", null);
        assertEquals(first, cn.wellalix.utils.DownloadUtils.INSTANCE.getOrCreateTaskId("a/b.txt", dir, "http://127.0.0.1/b.txt", null));
    }

    /** Bookmarks → + → export html writes into the export folder. */
    @Test
    public void bookmarkExportGoesToTheExportFolder() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl(":setup/bookmark");
        settle();
        find(Start.windowRoots(), cn.wellalix.frame.vue.VueBookmark.class).getMBookList().echoHtml(); // its + menu's "export html"
        grant(a);
        String[] out = new File(AppInfo.INSTANCE.getExportDir()).list();
        assertNotNull(out);
        assertTrue(out[0], out[0].startsWith("bookmark_"));
    }

    /** Restoring a local backup lists the .mzip files of the folder. */
    @Test
    public void restoreListsBackupFiles() throws Exception {
        BrowserActivity a = launch();
        write(new File(AppInfo.INSTANCE.getSdcardPath(), "b.mzip"), "x");
        BackupsUtils.INSTANCE.inin(false); // Setup → backups → restore, after its confirmation
        grant(a);
        assertTrue(Start.texts().toString(), Start.texts().contains("b.mzip"));
    }

    /** Installing a light site from its code and answering "open" opens that site. */
    @Test
    public void lightSiteOpensAfterInstall() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl("mapi:qm/{\"name\":\"Site\",\"sign\":\"site-sign-01\"}");
        settle();
        if (Start.texts().contains("同意")) Start.tapShown("同意"); // the light-site agreement
        Start.tapShown("确定"); // its catalog
        Start.tapShown("确定");
        assertTrue(Start.texts().toString(), Start.texts().contains("未设定首页模块")); // the site's own main.json was read
    }

    /** Home cards → more → 创建 → 自由卡片 → title: the catalog is created. */
    @Test
    public void newCardCatalog() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl(":setup/card");
        settle();
        Start.tapShown("#btnMore");
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.createPage));
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.自由卡片));
        input("My cards");
        assertEquals(1, LitePal.where("name=?", "My cards").count(CardCatalogSql.class));
    }

    /** Light sites → + → 导入文件 (m:qmin): the scan lists the .mqz files of the storage. */
    @Test
    public void lightSiteScanListsFiles() throws Exception {
        launch();
        write(new File(Environment.getExternalStorageDirectory(), "s.mqz"), "{\"name\":\"Scanned\",\"sign\":\"scan-sign-01\"}");
        Manager.INSTANCE.loadUrl(":setup/qmin");
        for (int i = 0; i < 3; i++) settle();
        assertTrue(Start.texts().toString(), Start.texts().contains("[mqz] Scanned"));
    }

    /** The start clears Glide's disk cache on its worker thread. */
    @Test
    public void startClearsTheImageDiskCache() throws Exception {
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/x.0");
        cached.getParentFile().mkdirs();
        write(cached, "x");
        com.bumptech.glide.Glide.tearDown(); // a fresh process: Glide not yet made for this app
        launch();
        settle();
        assertFalse(cached.exists());
    }

    /** Ad rule manager → + → 网络文件: a subscription; Update from its row's popup, several times, shows its new size. */
    @Test
    public void ruleListUpdateRefreshesItsRow() throws Exception {
        int[] asked = {0};
        String port = serve(() -> { // one rule more at each download
            StringBuilder rules = new StringBuilder();
            for (int i = 0; i <= asked[0]; i++) rules.append("||ad").append(i).append(".example.com^\n");
            asked[0]++;
            return rules.toString();
        });
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl(":setup/adrule");
        settle();
        Start.tapShown("#btnAdd");
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.netFile));
        input("http://127.0.0.1:" + port + "/rules.txt");
        for (int k = 0; k < 100; k++) // a user with many rule lists, added as 本地文件 adds them; the list is rebuilt at each Update
            app.ad.filter.AdFilterManager.INSTANCE.subscribe("r" + k + ".txt", "", "||x" + k + ".example^");
        for (int n = 1; n <= 3; n++) {
            Start.tapShown("rules.txt (" + n + ")");
            Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.update));
            settle();
            assertTrue(Start.texts().toString(), Start.texts().containsAll(java.util.Arrays.asList("rules.txt (" + (n + 1) + ")", "上次更新：刚刚")));
        }
    }

    /** An old light site (QSql) filed under category 2 while its own row id is 1: its new rule gets category 2's name. */
    @Test
    public void oldLightSiteGetsItsCategoryName() throws Exception {
        launch();
        cn.wellalix.config.sql.old.QzSortSql news = new cn.wellalix.config.sql.old.QzSortSql();
        news.name = "新闻";
        news.save();
        cn.wellalix.config.sql.old.QzSortSql novels = new cn.wellalix.config.sql.old.QzSortSql();
        novels.name = "小说";
        novels.save();
        cn.wellalix.config.sql.old.QSql old = new cn.wellalix.config.sql.old.QSql();
        old.setSort(novels.id);
        old.save();
        cn.wellalix.config.sql.QmSql qm = new cn.wellalix.config.sql.QmSql();
        qm.setSign("old-site-01");
        qm.save();
        new cn.wellalix.config.CatalogNameSetter(old).invoke("old-site-01");
        assertEquals("小说", LitePal.where("sign=?", "old-site-01").findFirst(cn.wellalix.config.sql.QmSql.class).getCatalogName());
    }

    /** Ad rule list (the setup dialog's page) → a subscription's row → Update, whose download is refused: the row shows its last update time again. */
    @Test
    public void failedRuleUpdateRestoresItsRow() throws Exception {
        BrowserActivity a = launch();
        app.ad.filter.AdFilterManager.INSTANCE.subscribe("refused.txt", "http://127.0.0.1:1/refused.txt", "||ad.example.com^\n");
        android.app.Dialog d = new android.app.Dialog(a); // its host, SetupDialogFragment, is left out of the build
        d.setContentView(new cn.wellalix.page.local.setup.VueSetupAdblockFileRule(a));
        d.show();
        settle();
        Start.tapShown("refused.txt (1)");
        Start.tapShown(a.getString(cn.nr19.mbrowser.R.string.update));
        for (int i = 0; i < 3; i++) settle();
        assertTrue(Start.texts().toString(), Start.texts().contains("上次更新：刚刚"));
    }

    // --- helpers ---

    private String serve(String body) throws Exception {
        return serve(() -> body);
    }

    private String serve(java.util.function.Supplier<String> body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = body.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        return String.valueOf(server.getAddress().getPort());
    }

    private static BrowserActivity launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device whose storage is mounted
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        Start.tapShown("同意"); // the privacy dialog of the first run
        return activity;
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(text.getBytes(StandardCharsets.UTF_8)); }
    }

    /** The platform's answer to the program's storage permission request: granted. */
    private static void grant(BrowserActivity a) throws Exception {
        settle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("PermissionFragment");
        f.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
    }

    /** Types into the topmost input dialog and confirms it. */
    private static void input(String text) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Start.find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static <T extends View> T find(List<View> roots, Class<T> type) {
        for (View r : roots) {
            T hit = Start.find(r, type);
            if (hit != null) return hit;
        }
        return null;
    }

}
