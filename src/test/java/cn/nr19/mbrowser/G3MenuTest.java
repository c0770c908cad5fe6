package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.wellalix.Start;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * G3's screen (view.activity.BrowserActivity) opens the dialogs of its menu and of its history on itself.
 */
@RunWith(RobolectricTestRunner.class)
public class G3MenuTest {

    /** The shown view with this text or "#id", topmost window first. */
    private static View find(String target) throws Exception {
        List<View> roots = Start.sortedRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View hit = Start.find(roots.get(i), target);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Taps the view with this text or "#id" (its clickable parent for a row's text). */
    private static void tap(String target) throws Exception {
        View v = find(target);
        assertTrue(target, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** G3 on its home page, the privacy notice accepted. */
    @Before
    public void starts() throws Exception {
        Start.installProviders();
        Start.bindServices();
        Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        if (find("同意") != null) tap("同意");
    }

    /** Each menu item opens its sheet, named by its title (翻译 off a web page opens the translate sheet). */
    @Test
    public void menuItemsOpenTheirSheets() throws Exception {
        String[][] items = {{"脚本", "网页脚本"}, {"MLog", "MLOG"}, {"书架", "书架"}, {"翻译", "翻译"},
                {"下载", "下载管理"}, {"设置", "设置"}};
        for (String[] item : items) {
            tap("#bt4");
            tap(item[0]);
            assertTrue(item[0], find(item[1]) != null);
        }
    }

    /** A 轻站 row of the history whose 轻站 is gone says so. */
    @Test
    public void historyOpensQmRow() throws Exception {
        HistorySql h = new HistorySql();
        h.setName("轻站甲");
        h.setType(5);
        h.setValueId(999);
        h.setTime(System.currentTimeMillis());
        h.save();
        tap("#bt4");
        tap("历史");
        tap("轻站甲");
        assertTrue(find("轻站已不存在") != null);
    }

    /** 导入书签 of an empty file says the content is empty. */
    @Test
    public void bookmarkImportOfEmptyFile() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "空.html").createNewFile();
        tap("#bt4");
        tap("书签");
        tap("#add");
        tap("导入书签");
        tap("空.html");
        tap("确定");
        assertTrue(find("内容为空") != null);
    }

    /** The 多窗口 nav button opens the window list. */
    @Test
    public void windowButtonOpensWindowList() throws Exception {
        tap("#bt1");
        assertTrue(find("#notrace") != null);
    }
}
