/*
 * Launches the browser, taps the "同意" button when it shows, and then moves through the settings by
 * tapping texts or "#id" names with Start.tapShown, which settles after each tap. The title and
 * layout tests reach a page through open and then compare its title text or the centre points of
 * its buttons. The cache test puts a file in the cache directory and checks that the clearing flow
 * removes it. The switch test calls UiSetupView's adapter callback directly and reads the stored
 * booleans back.
 */
package cn.wellalix;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The UI settings' navigation-bar and menu-order pages: their titles and the navigation buttons' layout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi") // the start command's screen
public class SettingsPagesTest {

    @Test
    public void eachPageHasItsTitle() throws Exception {
        BrowserActivity a = launch();
        for (String page : new String[]{"自定义导航", "自定义菜单"}) {
            open(page);
            // The page's title bar must show the same text as the row that was tapped.
            assertEquals(page, ((TextView) a.findViewById(R.id.navName)).getText().toString());
        }
    }

    @Test
    public void navButtonsStandAsTheirBars() throws Exception {
        launch();
        open("自定义导航");
        // at returns centre points, so every comparison below uses view centres.
        int[] title = at("#f0");
        int[] last = null;
        for (int i = 1; i <= 4; i++) { // bottom bar: icon u_i over its long press f_i, left to right, under the title box
            int[] u = at("#u" + i), f = at("#f" + i);
            // Each icon must be below the title box, and its long-press view below the icon, with
            // horizontal centres less than 60 px apart.
            assertTrue(u[1] > title[1] && f[1] > u[1] && Math.abs(f[0] - u[0]) < 60);
            // Neighbouring icons must share exactly the same y and move to the right.
            if (last != null) assertTrue(u[1] == last[1] && u[0] > last[0]);
            last = u;
        }
        // The last bottom-bar icon's centre is kept, so the whole second row must lie below it.
        int[] bar = last;
        last = null;
        for (int i = 1; i <= 5; i++) { // second bar: v1-v5 in one row below
            int[] v = at("#v" + i);
            assertTrue(v[1] > bar[1]);
            if (last != null) assertTrue(v[1] == last[1] && v[0] > last[0]);
            last = v;
        }
    }

    @Test
    public void clearCacheClearsTheTickedCache() throws Exception {
        File page = new File(launch().getCacheDir(), "page.tmp");
        assertTrue(page.createNewFile());
        tapShown("#bt4");
        tapShown("设置");
        tapShown("清理缓存");
        tapShown("缓存");
        tapShown("确定");
        // Polls for up to ten more settles until the file is gone.
        for (int i = 0; i < 10 && page.exists(); i++) settle();
        // The confirm dialog must be closed and the file deleted.
        assertTrue(findShown("确定") == null && !page.exists());
    }

    /** The interface settings view's switches (reopen pages, full screen) are kept for the next start. */
    @Test
    public void reopenPagesSwitchIsSaved() throws Exception {
        cn.wellalix.frame.view.UiSetupView v = new cn.wellalix.frame.view.UiSetupView(launch());
        settle();
        int row = 0;
        while (!"自动打开上次未正常关闭页面".equals(v.getName(row))) row++;
        // Calls the adapter's switch callback directly with the state true and the row index,
        // without touching a switch view.
        v.nAdapter.onSwitchChanged.invoke(true, row);
        assertTrue(app.ui.AppUtils2.getBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false));
        while (!"全屏模式".equals(v.getName(row))) row--;
        v.nAdapter.onSwitchChanged.invoke(true, row);
        assertTrue(app.ui.AppUtils2.getBoolean("enableFullMode", false));
    }

    private static BrowserActivity launch() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        // The "同意" button is tapped only when it shows, as Start.launch(Class, String) does.
        if (findShown("同意") != null) tapShown("同意");
        return a;
    }

    /** Menu → Setup → 界面设置 → the page's row. */
    private static void open(String page) throws Exception {
        tapShown("#bt4");
        tapShown("设置");
        tapShown("界面设置");
        tapShown(page);
    }

    /** The view's centre on screen. */
    private static int[] at(String id) throws Exception {
        View v = findShown(id);
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        // Location plus half the size, using integer division; for example, a 41x30 view at (10,
        // 100) gives (30, 115).
        return new int[]{p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2};
    }
}
