package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.download.DownloadSql;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.bnr.item.BnrItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.wellalix.Start;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * G3's screens reached from its menu, its 设置 and its search screen open and read as their code uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G3ScreensTest {

    /** G3 on its home page, the privacy notice accepted. */
    @Before
    public void starts() throws Exception {
        new G3MenuTest().starts();
    }

    private static void tap(String... targets) throws Exception {
        for (String t : targets) Start.tapShown(t);
    }

    /** 底部手势按钮配置: a slot takes the function picked for it. */
    @Test
    public void gestureButtonIsSet() throws Exception {
        Manager.load("m:ntb");
        settle();
        tap("#v2", "刷新");
        assertEquals(7, NavUtils.getButtonConfig().v2);
    }

    /** m:ext opens on its source's tabs (a source on this machine that does not answer). */
    @Test
    public void extensionsPageOpens() throws Exception {
        MSetupUtils.set("pluginCode", "[{\"a\":\"本机\",\"v\":\"http://127.0.0.1:9/\"}]");
        Manager.load("m:ext");
        settle();
        assertTrue(Start.findShown("本机") != null);
    }

    /** 脚本 → 文本导入 opens the text editor with its tips. */
    @Test
    public void textImportOpensEditor() throws Exception {
        tap("#bt4", "脚本", "#add", "文本导入");
        assertTrue(Start.findShown("#tips") != null);
    }

    /** 设置 → 清理缓存 shows its boxes, and 确定 clears with what is ticked (its boxes were TextViews). */
    @Test
    public void clearCacheRuns() throws Exception {
        tap("#bt4", "设置", "清理缓存", "RSS", "确定");
        assertTrue(Start.findShown("确定") == null);
    }

    /** A quick button's 轻站编辑页 type keeps its own code and name, apart from the video type. */
    @Test
    public void quickButtonSiteEditTypeKeepsName() throws Exception {
        int code = cn.nr19.mbrowser.fn.old.function.qfloat.QFloatUtils.valueInType("轻站编辑页");
        assertEquals("轻站编辑页", cn.nr19.mbrowser.fn.old.function.qfloat.QFloatUtils.valueInType(code));
    }

    /** 下载 lists a finished download by its name. */
    @Test
    public void downloadsAreListed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new File(dir, "甲.txt").createNewFile();
        DownloadSql d = new DownloadSql();
        d.name = "甲.txt";
        d.parentPath = dir.getPath();
        d.state = 5;
        d.save();
        tap("#bt4", "下载");
        assertTrue(Start.findShown("甲.txt") != null);
    }

    /** 删除所有记录 with files, while a running download's file is gone (its row turns null as pausing reports it), clears the list. */
    @Test
    public void deleteAllWithFilesSkipsGoneRow() throws Exception {
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { try { Thread.sleep(3000); } catch (InterruptedException e) { } x.close(); }); // answers too late
        server.start();
        try {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File file = new File(dir, "乙.bin");
            file.createNewFile();
            DownloadSql d = new DownloadSql();
            d.name = "乙.bin";
            d.parentPath = dir.getPath();
            d.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b.bin";
            d.state = 2;
            d.save();
            tap("#bt4", "下载", "#button"); // resumes: the download runs
            file.delete();
            tap("乙.bin", "删除所有记录", "确认");
            assertTrue(Start.findShown("乙.bin") == null);
        } finally {
            server.stop(0);
        }
    }

    /** A player view killed and set up again plays the next video in its layout (the new player was never attached). */
    @Test
    public void reusedPlayViewShowsItsPlayer() throws Exception {
        cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.VPlayView v =
                new cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.VPlayView(cn.nr19.mbrowser.App.getAty());
        v.inin(null, null);
        v.kill();
        v.inin(null, null);
        v.start("http://127.0.0.1:9/v.mp4", 0);
        assertTrue(v.getPlayerView() != null && v.getPlayerView().getParent() == v);
    }

    /** The X5 player's page asks for full screen: its video view goes full screen, and the player shows again after. */
    @Test
    public void x5PlayerGoesFullScreen() throws Exception {
        cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.X5PlayView x =
                new cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.X5PlayView(cn.nr19.mbrowser.App.getAty());
        View video = new View(x.getContext());
        org.robolectric.Shadows.shadowOf((android.webkit.WebView) x.getView()).getWebChromeClient().onShowCustomView(video, () -> {});
        assertTrue(Manager.getFullScreenView() == video);
        Manager.closeFullScreen();
        assertEquals(View.VISIBLE, x.getVisibility());
    }

    /** 数据备份's controls read as what they do. */
    @Test
    public void backupControlsAreLabelled() throws Exception {
        tap("#bt4", "设置", "数据备份");
        assertTrue(Start.findShown("备份数据") != null && Start.findShown("恢复数据") != null);
    }

    /** 创建脚本 shows its code field on the screen. */
    @Test
    public void scriptEditorShowsCodeField() throws Exception {
        tap("#bt4", "脚本", "#add", "创建脚本");
        Start.assertOnScreen("code field", Start.findShown("#scirptValue"));
    }

    /** 技能 lists a skill by its name. */
    @Test
    public void skillsAreNamed() throws Exception {
        BnrItem b = new BnrItem();
        b.name = "技能甲";
        b.save();
        tap("#bt4", "小虫", "技能");
        assertTrue(Start.findShown("技能甲") != null);
    }

    /** 创建聚合引擎 opens with its save button, on the sheet's own background. */
    @Test
    public void batchEngineSetupOpens() throws Exception {
        tap("主页", "#input_icon", "#addeng", "创建聚合引擎");
        View sheet = Start.findShown("保存");
        while (!(sheet instanceof androidx.coordinatorlayout.widget.CoordinatorLayout)) sheet = (View) sheet.getParent();
        assertTrue(sheet.getBackground() != null);
    }

    /** A script installed from a web address is saved under its @name as a .js file, the files the script scan loads. */
    @Test
    public void netScriptSavedUnderItsName() throws Exception {
        HttpServer server = Start.serve((home, path) -> "// ==UserScript==\n// @name   网络甲\n// ==/UserScript==\nalert(1);");
        try {
            boolean[] ok = {false};
            WebScriptUtils.downloadNewScript("http://127.0.0.1:" + server.getAddress().getPort() + "/a.js", r -> ok[0] = r);
            for (int i = 0; i < 20 && !ok[0]; i++) settle();
            assertTrue(ok[0] && new File(AppConfig.scriptPath + "网络甲.js").isFile());
        } finally {
            server.stop(0);
        }
    }
}
