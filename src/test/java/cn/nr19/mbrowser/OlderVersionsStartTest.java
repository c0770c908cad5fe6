package cn.nr19.mbrowser;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import cn.wellalix.Start;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The older versions' main screens, declared in the manifest, start on their own layouts. */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionsStartTest {

    private static void starts(Class<? extends Activity> type) throws Exception {
        Start.installProviders();
        Activity activity = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstVersion() throws Exception {
        starts(MainActivity.class);
    }

    @Test
    public void secondVersion() throws Exception {
        starts(cn.nr19.mbrowser.frame.main.UiActivity.class);
    }

    @Test
    public void thirdVersion() throws Exception {
        starts(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
    }
}
