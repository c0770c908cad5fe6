package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.view.main.pageview.comic.ComicItem;
import cn.nr19.u.item.OItem;
import cn.wellalix.Start;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The comic reader's chapter pages, loaded from a local server, and G2's search field on one Enter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OlderReadSearchTest {

    private static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        Start.installProviders();
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return a;
    }

    /** A comic whose chapter list links a page of two images: the reader shows both pages once it is loaded. */
    @Test
    public void comicChapterPagesReachReader() throws Exception {
        HttpServer server = comicServer();
        try {
            RecyclerView book = openComic(server, false).findViewById(R.id.read_content);
            assertEquals(2, book.getAdapter().getItemCount());
        } finally {
            server.stop(0);
        }
    }

    /** 下一章 then 上一章: the chapter read again, its images already in memory, shows them, not ic_while. */
    @Test
    public void comicChapterReadAgainShowsItsPages() throws Exception {
        HttpServer server = comicServer();
        try {
            Activity comic = openComic(server, true);
            settle();
            comic.findViewById(R.id.read_next).performClick();
            settle();
            comic.findViewById(R.id.read_prev).performClick();
            settle();
            ImageView img = ((RecyclerView) comic.findViewById(R.id.read_content)).getChildAt(0).findViewById(R.id.img);
            assertEquals(30, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }

    /** A tap on the page shows the head, the 上一章 / 下一章 row and the nav within the 640 px screen, 上一章 on the first
     * chapter stays and 下一章 moves on; 目录 shows the list there. */
    @Test
    public void comicMenuShownOnScreen() throws Exception {
        HttpServer server = comicServer();
        try {
            Activity comic = openComic(server, true);
            ((RecyclerView) comic.findViewById(R.id.read_content)).getChildAt(0).performClick();
            settle();
            for (String s : new String[]{"#read_head", "上一章", "下一章", "#read_nav"}) Start.assertOnScreen(s, Start.findShown(s));
            Start.tapShown("上一章"); // the first chapter: stays
            Start.tapShown("下一章");
            assertEquals("第二话", ((TextView) comic.findViewById(R.id.read_main_name)).getText().toString());
            Start.tapShown("目录");
            for (String s : new String[]{"#read_list", "第二话"}) Start.assertOnScreen(s, Start.findShown(s));
        } finally {
            server.stop(0);
        }
    }

    /** A comic whose host gives neither a request nor code: loading its list fails with the 加载失败 dialog. */
    @Test
    public void comicListWithoutHostShowsFailure() throws Exception {
        ComicItem item = new ComicItem();
        item.host = new OItem("#取上级源码", null);
        item.qnHost = new QmHost(); // no CODE
        launch(cn.nr19.mbrowser.view.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN));
        launch(cn.nr19.mbrowser.view.activity.ComicActivity.class, new Intent()
                .putExtra("item", item).putExtra("title", "漫画").putExtra("desc", false).putExtra("position", 0));
        settle();
        assertTrue(Start.findShown("加载失败\n\n获取链接失败") != null);
    }

    /** Serves each chapter as a page of two images, and each image as a 30×60 PNG. */
    private static HttpServer comicServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/", x -> {
            byte[] b = x.getRequestURI().getPath().endsWith(".png") ? png.toByteArray()
                    : ("<p><img src=\"" + base + "1.png\"><img src=\"" + base + "2.png\"></p>").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        return server;
    }

    /** Opens the reader on a comic whose chapter list links 第一话 (and 第二话), and waits for the first's pages. */
    private static Activity openComic(HttpServer server, boolean two) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ComicItem item = new ComicItem();
        item.host = new OItem("#取上级源码", null);
        item.qnHost = new QmHost();
        item.qnHost.vars.add(new OItem("CODE", "<a href=\"" + base + "c1.html\">第一话</a>" + (two ? "<a href=\"" + base + "c2.html\">第二话</a>" : "")));
        item.r_l_list = ".get(a)";
        item.r_l_name = ".t()";
        item.r_l_url = ".href()";
        item.r_t_list = ".get(img)";
        item.r_t_img = ".src()";
        launch(cn.nr19.mbrowser.view.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN)); // G3, which opens the reader
        Activity comic = launch(cn.nr19.mbrowser.view.activity.ComicActivity.class, new Intent()
                .putExtra("item", item).putExtra("title", "漫画").putExtra("desc", false).putExtra("position", 0));
        RecyclerView book = comic.findViewById(R.id.read_content);
        for (int i = 0; i < 10 && book.getAdapter().getItemCount() == 0; i++) settle();
        return comic;
    }

    /** G2's search → an address and one Enter: the address opens once, with no second search, and the
     * closed sheet's field is left empty (no newline). */
    @Test
    public void secondVersionEnterSearchesOnce() throws Exception {
        launch(cn.nr19.mbrowser.frame.main.UiActivity.class, new Intent(Intent.ACTION_MAIN));
        Start.tapShown("#inputTt");
        EditText input = (EditText) Start.findShown("#inputEdit");
        input.setText("http://127.0.0.1:8080/a");
        int pages = Manager.win().mViewPager.getAdapter().getCount();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(pages + 1, Manager.win().mViewPager.getAdapter().getCount());
        assertEquals("http://127.0.0.1:8080/a", ((WebPage) Manager.cur()).getUrl());
        assertNull(Start.findShown("未指定搜索引擎"));
        assertEquals("", input.getText().toString());
    }
}
