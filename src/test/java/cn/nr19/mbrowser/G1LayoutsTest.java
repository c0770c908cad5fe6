/*
 * Seeds LitePal rows, launches G1's MainActivity and checks two screens: the script centre reached
 * by searching m:pay, and a row of the download list. Each test saves its rows before start() so
 * the screens find them when first shown. Checks require the label to be laid out on screen, not
 * merely present in the view tree.
 */
package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import cn.nr19.download.DownloadItem;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** G1 screens whose layouts threw: the script centre (m:pay) and a row of 下载管理. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G1LayoutsTest {

    private static void start() throws Exception {
        Start.launch(MainActivity.class, null);
    }

    @Test
    public void scriptCentreShowsItsTitle() throws Exception {
        // An engine row is stored before launch, so an engine exists when the text typed into the
        // search box is submitted with 搜索.
        EngineSql e = new EngineSql();
        e.name = "引擎甲";
        e.type = 2;
        e.value = "http://127.0.0.1:8080/s?q=%s";
        e.save();
        start();
        Start.tapShown("#inputTt");
        ((EditText) Start.findShown("#inputtd")).setText("m:pay");
        Start.tapShown("搜索");
        Start.assertOnScreen("脚本中心", Start.findShown("脚本中心"));
        assertNotNull(Start.findShown("快搜"));
    }

    @Test
    public void downloadRowShowsItsStateAndButton() throws Exception {
        // The item is saved as state 2 with a total size of 2048; its row must then show 暂停, and
        // the view with id button must be an ImageView.
        DownloadItem d = new DownloadItem();
        d.setName("甲.zip");
        d.setUrl("http://127.0.0.1:8080/a.zip");
        d.setState(2);
        d.setTotalSize(2048);
        d.save();
        start();
        Start.tapShown("#btU4");
        Start.tapShown("下载");
        Start.assertOnScreen("甲.zip", Start.findShown("甲.zip"));
        assertNotNull(Start.findShown("暂停"));
        assertTrue(Start.findShown("#button") instanceof ImageView);
    }
}
