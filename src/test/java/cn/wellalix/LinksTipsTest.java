package cn.wellalix;

import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Privacy links, typed five-digit ports, a failed translation, mapi:so's tip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LinksTipsTest {

    private static BrowserActivity launch() throws Exception {
        return Start.launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Types into the home search box (搜索或输入网址) and taps its send button, labelled as it expects. */
    private static void typeInSearch(String text, String send) throws Exception {
        tapShown("搜索或输入网址");
        ((EditText) Start.findShown("#tdKeyword")).setText(text);
        settle();
        tapShown(send);
    }

    /** A finger tap on the link text in the privacy dialog's ttTips, as LinkMovementMethod reads it. */
    private static void tapLink(TextView tips, String link) throws Exception {
        Layout layout = tips.getLayout();
        int at = tips.getText().toString().indexOf(link) + 2;
        float x = tips.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = tips.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(at)) + 1;
        long now = SystemClock.uptimeMillis();
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps on 《服务协议》 and 《隐私条款》 show text/fuwu and text/yinsi and send nothing to the system. */
    @Test
    public void privacyLinksShowTheirTexts() throws Exception {
        launch();
        TextView tips = (TextView) Start.findShown("#ttTips");
        tapLink(tips, "《服务协议》");
        assertTrue(Start.texts().toString(), Start.texts().stream().anyMatch(t -> t.startsWith("服务协议")));
        tapLink(tips, "《隐私条款》");
        assertTrue(Start.texts().toString(), Start.texts().stream().anyMatch(t -> t.startsWith("隐私政策")));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 127.0.0.1:41001/page1.html typed in the search box is opened, not searched. */
    @Test
    public void typedIpWithFiveDigitPortOpens() throws Exception {
        launch();
        tapShown("同意");
        typeInSearch("127.0.0.1:41001/page1.html", "打开");
        settle();
        assertTrue(Start.texts().toString(), Start.texts().contains("http://127.0.0.1:41001/page1.html"));
    }

    /** Menu → 翻译 → 翻译 with no network: the button reads 翻译 again and tips_error is shown. */
    @Test
    public void failedTranslationRestoresTheButton() throws Exception {
        BrowserActivity a = launch();
        tapShown("同意");
        tapShown("#bt4");
        tapShown(a.getString(R.string.fanyi));
        ((EditText) Start.findShown("#td")).setText("hello");
        System.setProperty("https.proxyHost", "127.0.0.1"); // no network: the request can't connect
        System.setProperty("https.proxyPort", "1");
        try {
            tapShown("#yi");
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(a.getString(R.string.fanyi), ((TextView) Start.findShown("#yi")).getText().toString());
        assertEquals(a.getString(R.string.tips_error), ShadowToast.getTextOfLatestToast());
    }

    /** mapi:so/<engine> typed in the search box: the tip shows and the engine list holds the new engine. */
    @Test
    public void mapiSoTipsAndRefreshesTheEngineList() throws Exception {
        launch();
        tapShown("同意");
        typeInSearch("mapi:so/{\"name\":\"MyEng\",\"value\":\"https://example.com/s?q=#KEY#\"}", "搜索");
        assertTrue(Start.texts().toString(), Start.texts().contains("引擎安装完毕"));
        tapShown("确定");
        assertEquals(1, LitePal.where("name=?", "MyEng").count(cn.wellalix.config.sql.Engine.class));
        tapShown("搜索或输入网址");
        assertTrue(Start.texts().toString(), Start.texts().contains("MyEng"));
    }
}
