package cn.wellalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.wellalix.Start;
import cn.wellalix.config.AppInfo;
import cn.wellalix.page.Page;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher opens the browser on its home page; a link handed to it opens in a page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static BrowserActivity launch(Intent intent) throws Exception {
        Start.installProviders();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void startsOnTheHomePage() throws Exception {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Page page = activity.getCurrentPage();
        assertNotNull(page);
        assertEquals(AppInfo.INSTANCE.getHomeUrl(), page.getPAGE_URL());
    }

    @Test
    public void openLinkFromAnotherApp() throws Exception {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        Page page = activity.getCurrentPage();
        assertNotNull(page);
        assertTrue(page.getPAGE_URL(), page.getPAGE_URL().startsWith("http://127.0.0.1:9/"));
    }
}
