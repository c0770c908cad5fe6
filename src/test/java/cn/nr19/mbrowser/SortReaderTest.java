package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.read.view_book.item.BookPage;
import cn.nr19.mbrowser.fn.read.view_book.BookView;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.u.item.OItem;
import cn.wellalix.Start;
import cn.wellalix.config.sql.ExtensionsSql;
import cn.wellalix.utils.Manager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sort screens that save the dragged order, the reader on a code source, and G2's scan button. */
@RunWith(RobolectricTestRunner.class)
public class SortReaderTest {

    private static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        Start.installProviders();
        T a = Robolectric.buildActivity(type, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return a;
    }

    /** The activity that the given one started, as the platform would start it. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** Drags the first row of the sort screen's list onto the second, as ItemTouchHelper reports it. */
    private static void dragFirstOntoSecond(RecyclerView list) throws Exception {
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, first);
        settle();
    }

    private static void extension(String name, int position) {
        ExtensionsSql sql = new ExtensionsSql();
        sql.setName(name);
        sql.setSign(name);
        sql.setPosition(position);
        sql.save();
    }

    /** 扩展 → long-press → 排序 (m:sort/extensions): the current sort screen opens and saves the new order. */
    @Test
    public void currentSortSavesOrder() throws Exception {
        Activity browser = launch(cn.wellalix.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN));
        extension("First", 0);
        extension("Second", 1);
        Manager.INSTANCE.loadUrl("m:sort/extensions");
        settle();
        Activity sort = next(browser);
        dragFirstOntoSecond(sort.findViewById(R.id.list));
        assertEquals("Second", LitePal.order("position asc").findFirst(ExtensionsSql.class).getName());
    }

    /** G2's search → engine list → long-press an engine → 排序: the sort screen shows the engines and saves the new order. */
    @Test
    public void engineSortSavesOrder() throws Exception {
        String[] names = {"AAA", "BBB", "CCC"}; // G1's sort screen keeps the last row in place
        for (int i = 0; i < names.length; i++) {
            EngineSql e = new EngineSql();
            e.name = names[i];
            e.position = i;
            e.save();
        }
        Activity g2 = launch(cn.nr19.mbrowser.frame.main.UiActivity.class, new Intent(Intent.ACTION_MAIN));
        Start.tapShown("#inputTt");
        Start.tapShown("#engineImage");
        ViewGroup engines = (ViewGroup) ((ViewGroup) g2.findViewById(R.id.pager)).getChildAt(0);
        engines.getChildAt(0).performLongClick();
        settle();
        Start.tapShown("排序");
        Activity sort = next(g2);
        RecyclerView list = sort.findViewById(R.id.list);
        assertEquals("AAA", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        dragFirstOntoSecond(list);
        assertEquals("BBB", LitePal.order("position asc").findFirst(EngineSql.class).name);
    }

    /** The reader opened on a code source (host #取上级源码) whose two chapters both read 正文一. */
    private static Activity openReader() throws Exception {
        return openReader(false, 0);
    }

    private static Activity openReader(boolean desc, int position) throws Exception {
        ReadItem item = new ReadItem();
        item.host = new OItem("#取上级源码", null);
        item.qnHost = new QmHost();
        item.qnHost.vars.add(new OItem("CODE", "<ul><li>第一章</li><li>第二章</li></ul><p>正文一</p>"));
        item.r_list = ".get(li)";
        item.r_l_name = ".t()";
        item.r_t_text = ".get(p).t()";
        return launch(cn.nr19.mbrowser.view.activity.ReadActivity.class, new Intent()
                .putExtra("readItem", item).putExtra("title", "书").putExtra("desc", desc).putExtra("position", position));
    }

    /** The reader opened on a code source lists its chapters and shows the first one's text. */
    @Test
    public void readerShowsChapterOfCodeSource() throws Exception {
        Activity read = openReader();
        assertEquals("第一章", ((TextView) read.findViewById(R.id.read_main_name)).getText().toString());
        Field book = BookView.class.getDeclaredField("nBook");
        book.setAccessible(true);
        BookPage page = (BookPage) book.get(read.findViewById(R.id.read_content));
        assertEquals("正文一", page.nContent.get(0).value.get(0));
    }

    /** A tap on the reader's page shows its head, the 上一章 / chapter / 下一章 row and the nav on screen; 下一章 moves on and stays on the last chapter and 设置 shows the setup panel on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void readerMenuAndSetupOnScreen() throws Exception {
        Activity read = openReader();
        View page = read.findViewById(R.id.read_content);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 180, 300, 0));
        settle();
        for (int id : new int[]{R.id.read_head, R.id.read_prev, R.id.read_main_name, R.id.read_next, R.id.read_nav}) Start.assertOnScreen(read.getResources().getResourceEntryName(id), read.findViewById(id));
        assertEquals(read.findViewById(R.id.read_prev), Start.findShown("上一章"));
        Start.tapShown("下一章");
        Start.tapShown("下一章");
        assertEquals("第二章", ((TextView) read.findViewById(R.id.read_main_name)).getText().toString());
        Start.tapShown("#read_bt_set");
        Start.assertOnScreen("read_setup", read.findViewById(R.id.read_setup));
    }

    /** In descending order (list 第二章, 第一章) the reader on 第一章 moves on to 第二章 with 下一章. */
    @Test
    public void readerInDescendingOrderMovesToNextChapter() throws Exception {
        Activity read = openReader(true, 1);
        assertEquals("第一章", ((TextView) read.findViewById(R.id.read_main_name)).getText().toString());
        read.findViewById(R.id.read_next).performClick();
        settle();
        assertEquals("第二章", ((TextView) read.findViewById(R.id.read_main_name)).getText().toString());
    }

    /** G2's home → scan (#erweima): the camera permission is asked on G2's screen and, granted, the scan screen opens. */
    @Test
    public void secondVersionScanOpensScanScreen() throws Exception {
        AppCompatActivity g2 = launch(cn.nr19.mbrowser.frame.main.UiActivity.class, new Intent(Intent.ACTION_MAIN));
        Start.tapShown("#erweima");
        Fragment asked = g2.getSupportFragmentManager().findFragmentByTag("PermissionFragment");
        asked.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(next(g2) instanceof cn.nr19.mbrowser.frame.main.ZbarActivity);
    }
}
