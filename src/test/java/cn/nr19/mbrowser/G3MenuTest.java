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

    /** G3 on its home page, the privacy notice accepted. */
    @Before
    public void starts() throws Exception {
        Start.installProviders();
        Start.bindServices();
        Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        if (Start.findShown("同意") != null) Start.tapShown("同意");
    }

    /** Each menu item opens its sheet, named by its title (翻译 off a web page opens the translate sheet). */
    @Test
    public void menuItemsOpenTheirSheets() throws Exception {
        String[][] items = {{"脚本", "网页脚本"}, {"MLog", "MLOG"}, {"书架", "书架"}, {"翻译", "翻译"},
                {"下载", "下载管理"}, {"设置", "设置"}};
        for (String[] item : items) {
            Start.tapShown("#bt4");
            Start.tapShown(item[0]);
            assertTrue(item[0], Start.findShown(item[1]) != null);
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
        Start.tapShown("#bt4");
        Start.tapShown("历史");
        Start.tapShown("轻站甲");
        assertTrue(Start.findShown("轻站已不存在") != null);
    }

    /** A shared Via script without a url field opens in the script editor, matching every page. */
    @Test
    public void viaScriptWithoutUrlOpens() throws Exception {
        String code = android.util.Base64.encodeToString("// hi".getBytes(), android.util.Base64.NO_WRAP);
        String via = android.util.Base64.encodeToString(("{\"name\":\"shared\",\"code\":\"" + code + "\"}").getBytes(),
                android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        cn.nr19.mbrowser.utils.Manager.load("m:script?via=" + via);
        settle();
        assertTrue(Start.texts().toString(), Start.findShown("是否保存脚本 shared ？\n匹配：*") != null);
    }

    /** 导入书签 of an empty file says the content is empty. */
    @Test
    public void bookmarkImportOfEmptyFile() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "空.html").createNewFile();
        Start.tapShown("#bt4");
        Start.tapShown("书签");
        Start.tapShown("#add");
        Start.tapShown("导入书签");
        Start.tapShown("空.html");
        Start.tapShown("确定");
        assertTrue(Start.findShown("内容为空") != null);
    }

    /** The 多窗口 nav button opens the window list. */
    @Test
    public void windowButtonOpensWindowList() throws Exception {
        Start.tapShown("#bt1");
        assertTrue(Start.findShown("#notrace") != null);
    }
}
