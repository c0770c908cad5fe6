package cn.nr19.mbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.view.main.pageview.web.mweb.MWebView;
import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * G3 from its start (a class of its own: the app's static state, the ad rules among it, is as a new process has it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G3SearchAdTest {

    /** A word sent with a web engine made in the search screen loads the engine's URL in a web page, and a rule added
     *  in 设置 → 广告拦截 is counted and refuses that page's matching request; a ## rule is counted and hides on that page. */
    @Test
    public void webEngineSearchAndAdRule() throws Exception {
        new G3MenuTest().starts();
        for (int i = 0; i < 1000 && Adg.nAdg == null; i++) Thread.sleep(20);
        for (String s : new String[]{"搜索或输入网址", "了解", "#input_icon", "添加", "创建网页引擎"}) Start.tapShown(s);
        ((EditText) Start.findShown("名称")).setText("本机搜");
        ((EditText) Start.findShown("地址：(关键词标识 %s)")).setText("http://127.0.0.1:8080/s?q=%s");
        Start.tapShown("添加");
        ((EditText) Start.findShown("#input_edit")).setText("春天");
        Start.tapShown("本机搜");
        MWebView web = Start.find(Start.findShown("#bt4").getRootView(), MWebView.class);
        assertEquals("http://127.0.0.1:8080/s?q=春天", web.getUrl());
        for (String s : new String[]{"#bt4", "设置", "广告拦截", "#addrule"}) Start.tapShown(s);
        ((EditText) Start.findShown("#td")).setText("ad.js");
        Start.tapShown("完成");
        assertTrue(Start.findShown("1") != null && web.isIntercept("http://127.0.0.1:8080/x/ad.js"));
        Start.tapShown("#addrule");
        ((EditText) Start.findShown("#td")).setText("##.banner"); // a hide rule for every page
        Start.tapShown("完成");
        assertTrue(Start.findShown("2") != null && ".banner".equals(Adg.eqHideElementRule(web.getUrl()).get(0).et));
    }
}
