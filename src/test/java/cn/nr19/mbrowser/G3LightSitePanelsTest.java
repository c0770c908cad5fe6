package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.wellalix.Start;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** G3's light sites with a player module (type 11) behind a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G3LightSitePanelsTest {

    private HttpServer server;
    private String base;
    private BrowserActivity activity;

    /** G3 on its home page; a local server gives a film at / and its two episodes at /v.html. */
    @Before
    public void starts() throws Exception {
        server = Start.serve((home, path) -> path.equals("/v.html")
                ? "<a href=\"" + home + "1.mp4\">第一集</a><a href=\"" + home + "2.mp4\">第二集</a>"
                : "<a href=\"" + home + "v.html\">某片</a>");
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = (BrowserActivity) Start.launch(BrowserActivity.class, null);
    }

    @After
    public void stops() {
        server.stop(0);
    }

    private static final String LINKS = "\"ins\":[{\"a\":\"list\",\"s\":[{\"a\":\"list\",\"v\":\".get(a)\"},{\"a\":\"name\",\"v\":\".t()\"},{\"a\":\"url\",\"v\":\".href()\"}]}]";

    /** Installs the site (m:qzin → 安装) and opens it. */
    private void install(String name, String sign, String mous) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), sign + ".mqz");
        Files.write(f.toPath(), ("{\"name\":\"" + name + "\",\"sign\":\"" + sign + "\",\"version\":1,\"inq\":\"home\",\"mous\":[" + mous + "]}")
                .getBytes(StandardCharsets.UTF_8));
        Manager.load("m:qzin");
        settle();
        Start.tapShown("[mqz] " + name);
        Start.tapShown("安装");
        QmManager.loadQm(activity, sign);
    }

    /** A list whose items open a player module: once its play list is read, the player asks for an episode. */
    @Test
    public void playerListRead() throws Exception {
        install("影站", "ying01", "{\"sign\":\"home\",\"type\":1,\"attr\":\"{type:0,row:1,itemtarget:'播放'}\","
                + "\"host\":{\"a\":\"#爬虫\",\"v\":\"{url:'" + base + "'}\"}," + LINKS + "},"
                + "{\"sign\":\"播放\",\"type\":11,\"attr\":\"{m_list:'集'}\",\"host\":{\"a\":\"#读上级地址\"}},"
                + "{\"sign\":\"集\",\"type\":1,\"attr\":\"{type:0,row:1}\",\"host\":{\"a\":\"#取上级源码\"}," + LINKS + "}");
        for (int i = 0; i < 10 && Start.findShown("某片") == null; i++) settle();
        Start.tapShown("某片");
        for (int i = 0; i < 10 && Start.findShown("第二集") == null; i++) settle();
        settle();
        String shown = Start.texts().toString();
        assertTrue(shown, shown.contains("未选择播放项目"));
        assertFalse(shown, shown.contains("读取播放列表"));
    }

    /** A site unpacked to a folder with its main.json is installed from that folder: its row is stored and its files copied. */
    @Test
    public void installsFromUnpackedFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "jia02");
        dir.mkdirs();
        Files.write(new File(dir, "main.json").toPath(),
                "{\"name\":\"夹站\",\"sign\":\"jia02\",\"version\":1}".getBytes(StandardCharsets.UTF_8));
        cn.nr19.mbrowser.utils.qm.QmUtils.install(activity, dir, cn.nr19.u.event.InstallMode.替换, s -> { });
        settle();
        assertTrue(org.litepal.LitePal.where("sign=?", "jia02").findFirst(cn.nr19.mbrowser.core.sql.QmSql.class) != null);
        assertTrue(new File(cn.nr19.mbrowser.core.AppConfig.qmPath + "jia02/main.json").exists());
    }
}
