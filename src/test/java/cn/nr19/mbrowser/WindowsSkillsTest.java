package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.frame.window.vp2.Vp;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A G2 window's later pages, G3's 资源记录, the skill editor's events and keywords (G1, G2), and G3's 快搜 and 聚合
 * pages over the page beneath.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WindowsSkillsTest {

    private static final String URL = "http://127.0.0.1:8080/a.html";

    /** The version's main screen, on this URL (or its home page), the privacy notice accepted. */
    private static Activity opens(Class<? extends Activity> type, String url) throws Exception {
        return Start.launch(type, url);
    }

    private static void tap(String... targets) throws Exception {
        for (String t : targets) Start.tapShown(t);
    }

    private static void type(String field, String text) throws Exception {
        View v = Start.findShown(field);
        assertNotNull(field, v);
        ((android.widget.EditText) v).setText(text);
        settle();
    }

    /** Back, then frames drawn while the pager scrolls back (its scroll runs as frames are drawn). */
    private static void back(Activity a) throws Exception {
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            a.getWindow().getDecorView().draw(c);
            settle();
        }
    }

    /** The pager's page in view: the holder at the pager's scroll. */
    private static View pageInView(Activity a) {
        Vp vp = Start.find(a.getWindow().getDecorView(), Vp.class);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
        }
        return null;
    }

    /** G2: a batch search and then 源码 open as a window's third and fourth pages, seen; Back returns through them. */
    @Test
    public void secondVersionShowsLaterPages() throws Exception {
        Activity a = opens(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        tap("搜索或输入网址");
        type("#inputEdit", URL);
        tap("进入", URL, "#engineImage", "添加", "创建网页引擎");
        type("名称", "甲搜");
        type("地址：(关键词标识 %s)", "http://127.0.0.1:8080/a.html?q=%s");
        tap("添加", "添加", "创建网页引擎");
        type("名称", "乙搜");
        type("地址：(关键词标识 %s)", "http://127.0.0.1:8080/b.html?q=%s");
        tap("添加", "添加", "创建聚合引擎", "甲搜", "乙搜", "保存", "确定", "聚合搜索");
        type("#inputEdit", "猫咪");
        tap("搜索");
        View batch = pageInView(a);
        assertEquals(1f, batch.getAlpha(), 0f);
        tap("#bt4", "源码");
        assertEquals(1f, pageInView(a).getAlpha(), 0f);
        back(a);
        assertEquals(batch, pageInView(a));
        assertEquals(1f, batch.getAlpha(), 0f);
    }

    /** G3: the main menu's 资源记录 lists the web page's resources. */
    @Test
    public void thirdVersionListsResources() throws Exception {
        opens(cn.nr19.mbrowser.view.activity.BrowserActivity.class, URL);
        cn.nr19.mbrowser.view.main.pageview.web.c.WebResItem js = new cn.nr19.mbrowser.view.main.pageview.web.c.WebResItem();
        js.url = "http://127.0.0.1:8080/app.js";
        js.ext = "js";
        ((cn.nr19.mbrowser.view.main.pageview.web.WebPage) cn.nr19.mbrowser.utils.Manager.cur()).getResList().add(js);
        tap("#bt4", "资源记录");
        assertTrue(Start.texts().toString(), Start.texts().toString().contains(js.url));
    }

    private static int shown(View v, int id) {
        if (!v.isShown()) return 0;
        int n = v.getId() == id ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    /** 小虫's 菜单 opens its end drawer (it slides in as frames are drawn), whose 技能管理 lists the skills. */
    private static void openSkills(Activity a, String menuButton) throws Exception {
        tap(menuButton, "小虫", "菜单");
        a.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888)));
        settle();
        tap("技能管理");
    }

    /** G2's skill editor: two events (one deleted) and two keywords (an empty one not added), saved and reopened. */
    @Test
    public void skillKeepsEventsAndKeywords() throws Exception {
        Activity a = opens(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        openSkills(a, "#bt4");
        tap("#add", "创建技能");
        type("技能名称", "技能甲");
        for (String k : new String[]{"天气", "你好", ""}) {
            tap("+ ");
            type("#td0", k);
            tap("确定");
        }
        tap("添加事件", "添加事件", "删除", "确定", "保存");
        BfnSql sql = LitePal.findFirst(BfnSql.class);
        assertEquals(java.util.Arrays.asList("天气", "你好"), sql.getKeywords());
        assertEquals(1, sql.getEvs().size());
        openSkills(a, "#bt4");
        tap("技能甲");
        View editor = cn.nr19.mbrowser.core.Manager.cur().getView();
        assertEquals(1, shown(editor, R.id.del));
        assertNotNull(Start.find(editor, "你好"));
    }

    /** G2's skill editor keeps a stored skill's Z when the skill is opened and saved again. */
    @Test
    public void skillKeepsZ() throws Exception {
        Activity a = opens(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        BfnSql sql = new BfnSql();
        sql.setName("技能乙");
        sql.setZ(5);
        sql.setKeywords(java.util.Arrays.asList("天气"));
        sql.setTipskeys(java.util.Arrays.asList("你好"));
        sql.save();
        cn.nr19.mbrowser.frame.function.bnr.bfn.er.BunfunEr er = new cn.nr19.mbrowser.frame.function.bnr.bfn.er.BunfunEr(a);
        er.inin(sql.getId());
        assertNotNull(er.save());
        assertEquals(5, LitePal.find(BfnSql.class, sql.getId()).getZ());
    }

    /** G1's skill editor: 添加事件 adds an event that 删除 removes; a keyword row takes the tap that adds a word. */
    @Test
    public void firstVersionSkillEditor() throws Exception {
        Activity a = opens(MainActivity.class, URL);
        openSkills(a, "#btU4");
        tap("#add", "创建技能", "添加事件", "添加事件", "删除", "确定", "+ ");
        type("#td0", "天气");
        tap("确定");
        View editor = Start.find(a.getWindow().getDecorView(), cn.nr19.mbrowser.fun.bnr.bfn.er.BunfunEr.class);
        assertEquals(1, shown(editor, R.id.del));
        assertNotNull(Start.find(editor, "天气"));
    }

    /** G3: the 快搜 and 聚合 pages cover the page beneath. */
    @Test
    public void thirdVersionSearchPagesCover() throws Exception {
        opens(cn.nr19.mbrowser.view.activity.BrowserActivity.class, null);
        cn.nr19.mbrowser.utils.StartUtils.ininDefaultData(); // the first start's engines (the notice is accepted once a JVM)
        settle();
        tap("主页");
        if (Start.findShown("了解") != null) tap("了解");
        tap("#input_icon", "#addeng", "创建聚合引擎", "必应", "搜狗", "保存", "确定", "聚合搜索");
        type("#input_edit", "猫咪");
        tap("#input_send");
        assertTrue(cn.nr19.mbrowser.utils.Manager.cur() instanceof cn.nr19.mbrowser.view.main.pageview.bsou.BatchSearchPage);
        assertNotNull(cn.nr19.mbrowser.utils.Manager.cur().getView().getBackground());
        cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem item = new cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem();
        item.name = "快搜甲";
        item.type = 1;
        for (String n : new String[]{"快甲", "快乙"}) {
            cn.nr19.mbrowser.fn.nrz.NrzItem e = new cn.nr19.mbrowser.fn.nrz.NrzItem();
            e.name = n;
            item.engines.add(e);
        }
        cn.nr19.mbrowser.core.sql.EngineSql msou = new cn.nr19.mbrowser.core.sql.EngineSql();
        msou.name = item.name;
        msou.type = 3;
        msou.value = new com.google.gson.Gson().toJson(item);
        msou.save();
        cn.nr19.mbrowser.utils.Manager.load(msou, "猫咪");
        settle();
        assertTrue(cn.nr19.mbrowser.utils.Manager.cur() instanceof cn.nr19.mbrowser.view.main.pageview.msou.MsouPage);
        assertNotNull(cn.nr19.mbrowser.utils.Manager.cur().getView().getBackground());
    }
}
