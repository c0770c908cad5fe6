package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.wellalix.Start;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

    /** 设置 (a DiaPage3) opens over UiActivity and shows its rows. */
    @Test
    public void setupOpens() throws Exception {
        launch(UiActivity.class);
        Start.tapShown("#bt4");
        Start.tapShown("设置");
        Start.tapShown("通用设置");
        assertNotNull(Start.findShown("个性化"));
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

    /** The site page's head moves by its RelativeLayout margin; the reader's sheets are a CoordinatorLayout's. */
    @Test
    public void sitePageAndReaderLayouts() throws Exception {
        Activity a = launch(UiActivity.class);
        LayoutInflater inflater = LayoutInflater.from(a);
        View qn = inflater.inflate(R.layout.qz_qn, null);
        assertTrue(qn.findViewById(R.id.head).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        View read = inflater.inflate(R.layout.read1frame, null);
        for (int id : new int[]{R.id.read1Menu, R.id.read1_chapter, R.id.read1_backsetup}) {
            BottomSheetBehavior.from(read.findViewById(id)).setState(BottomSheetBehavior.STATE_HIDDEN);
        }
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

    /** G1's site editor opens on a layout of its own, with its name field. */
    @Test
    public void firstVersionSiteEditorOpens() throws Exception {
        launch(MainActivity.class);
        cn.nr19.mbrowser.ui.page.core.PageUtils.load_qr(0, null);
        settle();
        assertNotNull(Start.findShown("调试"));
    }

    /** A site's search module sends the typed keyword in its request: #KEY# outlives the site's own variables. */
    @Test
    public void siteSearchSendsKeyword() throws Exception {
        java.util.List<String> asked = new java.util.ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            byte[] b = "<ul><li>书甲</li></ul>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            launch(UiActivity.class);
            Netbug net = new Netbug();
            net.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/s.html?q=#KEY#";
            net.mode = 1;
            QMItem search = new QMItem();
            search.sign = "search";
            search.type = 1;
            search.attr = "{}";
            search.host = new OItem("#爬虫", new Gson().toJson(net));
            search.ins.add(new OItems("list"));
            search.ins.get(0).s.add(new OItem("list", "li"));
            QItem site = new QItem();
            site.mous.add(search);
            QnHost host = new QnHost();
            host.keyword = "abc";
            Manager.load_qz(site, "search", host, false);
            for (int i = 0; i < 50 && asked.isEmpty(); i++) settle();
            assertEquals("[q=abc]", asked.toString());
        } finally {
            server.stop(0);
        }
    }
}
