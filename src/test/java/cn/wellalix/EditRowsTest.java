package cn.wellalix;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.sql.Engine;
import cn.wellalix.config.sql.WebsiteSql;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Edit-list text rows (type 0): a tap on the row's value opens its dialog, and what is entered there is stored. */
@RunWith(RobolectricTestRunner.class)
public class EditRowsTest {

    /** A page → menu → Website setup → UA: the UA entered in its dialog is stored for the site. */
    @Test
    public void siteUaIsStoredThroughItsDialog() throws Exception {
        BrowserActivity a = launch("http://127.0.0.1:9/");
        tapShown("#bt4");
        tapShown(a.getString(R.string.websiteSetup));
        tapShown("#value"); // the UA row's value
        input("TestUA/1.0");
        assertEquals(1, LitePal.where("ua=?", "TestUA/1.0").count(WebsiteSql.class));
    }

    /** m:mso → 名称: the name entered in its dialog is the saved engine's name. */
    @Test
    public void engineNameIsStoredThroughItsDialog() throws Exception {
        launch("m:mso");
        tapShown("#value"); // the 名称 row's value
        input("Multi One");
        tapShown("#btnSave");
        assertEquals(1, LitePal.where("name=?", "Multi One").count(Engine.class));
    }

    /** m:mso → 名称: an empty name shows 不可重名; the saved name, and a renamed one reopened, confirmed unchanged: no 不可重名. */
    @Test
    public void unchangedEngineNameIsKept() throws Exception {
        launch("m:mso");
        tapShown("#value");
        tapShown("确定");
        assertNotNull(findShown("不可重名"));
        tapShown("确定");
        assertEquals("", ((TextView) findShown("#value")).getText().toString());
        tapShown("#value");
        input("Multi One");
        tapShown("#btnSave");
        tapShown("#value");
        tapShown("确定");
        tapShown("#value");
        input("Multi Two");
        tapShown("#value");
        tapShown("确定");
        assertNull(findShown("不可重名"));
        assertEquals("Multi Two", ((TextView) findShown("#value")).getText().toString());
    }

    /** m:mso → 更新地址: the URL entered in its dialog stays when the dialog is opened again and confirmed. */
    @Test
    public void engineUpdateUrlIsKeptOnReconfirm() throws Exception {
        launch("m:mso");
        tapShown("更新地址：");
        input("http://u.example/e");
        tapShown("http://u.example/e");
        tapShown("确定");
        assertNotNull(findShown("http://u.example/e"));
    }

    private static BrowserActivity launch(String url) throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        tapShown("同意"); // the privacy dialog of the first run
        return a;
    }

    /** Types into the topmost dialog's field and confirms it. */
    private static void input(String text) throws Exception {
        List<View> roots = Start.sortedRoots();
        Start.find(roots.get(roots.size() - 1), EditText.class).setText(text);
        tapShown("确定");
    }
}
