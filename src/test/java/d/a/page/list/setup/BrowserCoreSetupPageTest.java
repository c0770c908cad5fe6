/*
 * Drives the real BrowserActivity under Robolectric. Setup opens the m:setup/ty page through
 * Manager and waits for its EdListView to appear. Each test then finds rows by their shown names
 * and clicks them. It then checks both the AppInfo field and the value stored through AppUtils2.
 */
package d.a.page.list.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import app.ui.AppUtils2;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;
import cn.wellalix.Start;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.App;
import cn.wellalix.config.AppInfo;
import cn.wellalix.utils.Manager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The browser settings page (m:setup/ty): its list shows the settings, and picking or switching one stores it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserCoreSetupPageTest {

    private BrowserActivity activity;
    private EdListView list;

    /**
     * Advances Robolectric's main-looper clock by 100 ms and runs the tasks that fall due, so
     * posted work such as showing a dialog or refreshing the list is done before the next check.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Finds a row by its shown text rather than by a fixed index and gives -1 when the row is
     * absent, which the downloader test uses to see the path row go away.
     */
    private int row(int nameRes) {
        String name = App.Companion.getStringRes(nameRes);
        for (int i = 0; i < list.getList().size(); i++) if (name.equals(list.getName(i))) return i;
        return -1;
    }

    /**
     * Lays the list out 4000 px tall so that holders get bound; a row outside that area has no
     * holder, and reading itemView from null throws.
     */
    private View rowView(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Before
    public void openSettingsPage() throws Exception {
        Start.installProviders();
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (int i = 0; i < 20; i++) idle();
        Manager.INSTANCE.loadUrl("m:setup/ty");
        // Polls up to 200 times, each pass being 50 ms of real sleep plus a looper pass, and finds
        // the list again every pass until it shows the downloader row; the assert below fails if
        // the list never appears.
        for (int i = 0; i < 200 && (list == null || row(R.string.setup_downloader) < 0); i++) {
            Thread.sleep(50);
            idle();
            list = cn.wellalix.Start.find(activity.getWindow().getDecorView(), EdListView.class);
        }
        assertNotNull("settings list shown", list);
    }

    @Test
    public void pickingADownloaderIsStoredAndEditsTheRows() {
        int downloader = row(R.string.setup_downloader);
        // The default downloader starts out with its path row placed directly after it.
        assertEquals("默认", list.getValue(downloader));
        assertEquals(downloader + 1, row(R.string.defaultDownloadPath));

        rowView(downloader).performClick();
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView options = cn.wellalix.Start.find(choice.getWindow().getDecorView(), ListView.class);
        assertEquals(3, options.getCount());
        // Position 1 of the three options is the second downloader, which the checks below expect
        // to be stored as 1 and shown as "IDM".
        options.performItemClick(null, 1, 1);
        idle();

        assertEquals(1, AppInfo.INSTANCE.getDownloaderType());
        assertEquals(1, AppUtils2.getInt("downloaderType", 0));
        assertEquals("IDM", list.getValue(downloader));
        assertEquals("the default path row goes with the default downloader", -1, row(R.string.defaultDownloadPath));
    }

    @Test
    public void switchingARowStoresTheSetting() {
        int thirdApp = row(R.string.setup_web2thridapp);
        // The start value is read from the field, so the test holds whichever way the switch
        // starts.
        boolean before = AppInfo.enableThirdUrl;
        CompoundButton sw = rowView(thirdApp).findViewById(R.id.switch1);
        assertEquals(before, sw.isChecked());
        sw.performClick();
        idle();
        assertNotEquals(before, AppInfo.enableThirdUrl);
        // The default passed in is the old value, so this passes only if the flipped value was
        // really written.
        assertEquals(!before, AppUtils2.getBoolean("enableThirdUrl", before));
    }
}
