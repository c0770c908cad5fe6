package cn.wellalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.dialog.MenuDia;
import cn.wellalix.page.Page;
import cn.wellalix.page.web.MWebKt;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;

/** The bottom bar's menu button opens the menu on a page opened from a link. */
@RunWith(RobolectricTestRunner.class)
public class NavButtonsTest {

    @Test
    public void menuButtonOnALinkedPage() throws Exception {
        Start.installProviders();
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get();
        settle();
        // Robolectric's WebView loads nothing, so the linked page reports its load finished as a device's WebView does.
        Page linked = a.getFrame().getCurrentWindow().getBackstagePage();
        for (int i = 0; i < 250 && linked != null && !linked.isAdded(); i++) settle();
        if (linked != null) {
            MWebKt web = Start.find(linked.getView(), MWebKt.class);
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:9/a.html");
        }
        for (int i = 0; i < 250 && a.getFrame().getCurrentWindow().getBackstagePage() != null; i++) settle();
        a.findViewById(R.id.bt4).performClick();
        settle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("menu") instanceof MenuDia);
    }

    /** A link opened in place keeps the page before it in the back history. */
    @Test
    public void linkKeepsTheBackHistory() throws Exception {
        Start.installProviders();
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get();
        settle();
        Page page = a.getFrame().getCurrentWindow().getBackstagePage();
        for (int i = 0; i < 250 && page != null && !page.isAdded(); i++) settle();
        if (page == null) page = a.getCurrentPage();
        MWebKt web = Start.find(page.getView(), MWebKt.class);
        // Robolectric's WebView keeps no history of its own, so each load is recorded as a device's WebView does.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/a.html");
        web.loadUrl("http://127.0.0.1:9/b.html", "http://127.0.0.1:9/a.html", null); // as a tapped link loads
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/b.html");
        settle();
        assertTrue(web.canGoBack());
    }

    /** A page's prompt whose dialog is closed with the back key is answered, so the page's script goes on. */
    @Test
    public void promptClosedWithBackIsAnswered() throws Exception {
        Start.installProviders();
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get();
        settle();
        Page page = a.getFrame().getCurrentWindow().getBackstagePage();
        for (int i = 0; i < 250 && page != null && !page.isAdded(); i++) settle();
        if (page == null) page = a.getCurrentPage();
        MWebKt web = Start.find(page.getView(), MWebKt.class);
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1:9/a.html", "name", "", result);
        settle();
        ShadowDialog.getLatestDialog().cancel(); // as the back key does
        settle();
        assertTrue(((ShadowJsResult) Shadow.extract(result)).wasCancelled());
    }

    /** Lets the main looper and the program's worker threads and timers settle. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
