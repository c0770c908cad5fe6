package cn.wellalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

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

    /** Lets the main looper and the program's worker threads and timers settle. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
