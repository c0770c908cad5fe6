package cn.nr19.mbrowser;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.read.view_book.BookView;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.u.item.OItem;
import cn.wellalix.Start;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.QmSql;
import cn.wellalix.utils.Manager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The light-site editors of G3 and of the current version, built-in pages after Back, the reader's style cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LightSiteEditorsTest {

    /** G3 → #bt4 → 轻站 → 了解 → + → 创建轻站 → 菜单: the editor's menu shows the site's info, modules, values and assets. */
    @Test
    public void g3CreateOpensEditorWithMenu() throws Exception {
        g3Editor();
        for (String s : new String[]{"版本：", "主页：", "添加模块", "添加常量", "添加资源"}) assertNotNull(s, findShown(s));
    }

    /** G3 editor: a named site's module given a type (列表模块 → 普通列表) and a variable, 保存: its file keeps both, the site is listed and reopens with them. */
    @Test
    public void g3ModuleTypeAndVariableSaved() throws Exception {
        g3Editor();
        name("名称：", "甲站");
        type("添加模块", "模块标识(标题)", "甲");
        tapShown("类型");
        tapShown("列表模块");
        tapShown("普通列表");
        tapShown("添加");
        type(null, "变量名", "page");
        tapShown("保存");
        String sign = LitePal.findFirst(cn.nr19.mbrowser.core.sql.QmSql.class).sign;
        String json = read(cn.nr19.mbrowser.core.AppConfig.qmPath + sign + "/mou/甲.json");
        assertTrue(json, json.contains("\"type\":1") && json.contains("page"));
        for (String t : new String[]{"返回", "#bt4", "轻站"}) tapShown(t);
        longPress("甲站");
        tapShown("编辑");
        tapShown("菜单");
        draw();
        tapShown("甲");
        assertNotNull(Start.texts().toString(), findShown("普通列表"));
        assertNotNull(findShown("page："));
    }

    /** G3 editor opened for a site whose folder is gone: it says so, and its menu opens on an empty site of that sign. */
    @Test
    public void g3EditorOfMissingSiteOpensMenu() throws Exception {
        Start.installProviders();
        Start.bindServices();
        Robolectric.buildActivity(cn.nr19.mbrowser.view.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        if (findShown("同意") != null) tapShown("同意");
        cn.nr19.mbrowser.utils.Manager.load_qm_editor("gone01");
        settle();
        tapShown("确定"); // 对应的轻站已不存在
        tapShown("菜单");
        draw();
        assertNotNull(Start.texts().toString(), findShown("添加模块"));
    }

    /** Current editor: a module's variable and type are in mou/<sign>.json after Save and shown when the site is edited again; a module without a type keeps type 0. */
    @Test
    public void moduleVariableAndTypeSaved() throws Exception {
        newSite();
        name("名称：", "乙站");
        type("添加模块", "模块名称", "bare");
        type("添加模块", "模块名称", "news");
        ((DrawerLayout) findShown("#qm_editor_drawer")).closeDrawer(GravityCompat.START, false);
        settle();
        tapShown("类型");
        tapShown("列表模块");
        tapShown("普通列表");
        tapShown("添加");
        type(null, "变量名", "page");
        tapShown("保存");
        String dir = AppInfo.qmPath + LitePal.findFirst(QmSql.class).getSign() + "/mou/";
        String json = read(dir + "news.json");
        assertTrue(json, json.contains("\"type\":1") && json.contains("page"));
        assertTrue(read(dir + "bare.json").contains("\"type\":0"));
        Manager.INSTANCE.goBack();
        settle();
        longPress("乙站");
        tapShown("编辑");
        tapShown("news");
        assertNotNull(findShown("普通列表"));
        assertNotNull(findShown("page："));
    }

    /** Current editor → 添加资源: the file picker lists the storage, a picked file asks for its name. */
    @Test
    public void addAssetsRunsItsFlow() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newSite();
        new File(AppInfo.INSTANCE.getSdPath(), "logo.png").createNewFile();
        tapShown("添加资源");
        tapShown("logo.png");
        tapShown("确定");
        assertNotNull(Start.texts().toString(), findShown("重命名"));
    }

    /** Current editor → 添加资源 → logo.png → 确定 → 确定 → 保存: the file is copied into the site and main.json lists it. */
    @Test
    public void addedAssetSaved() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newSite();
        new File(AppInfo.INSTANCE.getSdPath(), "logo.png").createNewFile();
        for (String s : new String[]{"添加资源", "logo.png", "确定", "确定", "保存"}) tapShown(s);
        String dir = AppInfo.qmPath + LitePal.findFirst(QmSql.class).getSign() + "/";
        assertTrue(read(dir + "main.json"), read(dir + "main.json").contains("\"assets\":[\"logo.png\"]"));
        assertTrue(new File(dir + "assets/logo.png").exists());
    }

    /** A built-in page (m:mso) is drawn on the pages' background, so the page under it is hidden. */
    @Test
    public void builtInPageHasBackground() throws Exception {
        cn.wellalix.activity.BrowserActivity a = open("m:mso");
        View v = a.getCurrentPage().getView();
        assertTrue(v.getBackground() instanceof ColorDrawable);
        assertEquals(a.getResources().getColor(R.color.back), ((ColorDrawable) v.getBackground()).getColor());
    }

    /** Reader → night card then day card: the text colour follows the card just tapped, dark on light and light on dark. */
    @Test
    public void readerStyleCardsReadable() throws Exception {
        ReadItem item = new ReadItem();
        item.host = new OItem("#取上级源码", null);
        item.qnHost = new QmHost();
        item.qnHost.vars.add(new OItem("CODE", "<p>正文</p>"));
        android.app.Activity read = Robolectric.buildActivity(cn.nr19.mbrowser.view.activity.ReadActivity.class, new Intent()
                .setClass(RuntimeEnvironment.getApplication(), cn.nr19.mbrowser.view.activity.ReadActivity.class)
                .putExtra("readItem", item).putExtra("title", "书").putExtra("desc", false).putExtra("position", 0)).setup().get();
        settle();
        BookView book = read.findViewById(R.id.read_content);
        for (int card : new int[]{R.id.read_setup_style3, R.id.read_setup_style0, R.id.read_setup_style3}) {
            read.findViewById(card).performClick();
            int text = ((Paint) field(book, "nPaint")).getColor(), back = (Integer) field(book, "nBackColor");
            assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(back), Math.abs(light(text) - light(back)) > 100);
        }
    }

    private static int light(int c) {
        return ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** G3's own screen → #bt4 → 轻站 → 了解 → + → 创建轻站 → 菜单. */
    private static void g3Editor() throws Exception {
        Start.installProviders();
        Start.bindServices();
        Robolectric.buildActivity(cn.nr19.mbrowser.view.activity.BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        if (findShown("同意") != null) tapShown("同意");
        for (String t : new String[]{"#bt4", "轻站", "了解", "#add", "创建轻站", "菜单"}) if (!t.equals("了解") || findShown(t) != null) tapShown(t);
        draw();
    }

    /** Draws one frame, which moves the editor's drawer on its slide. */
    private static void draw() throws Exception {
        View root = findShown("#qm_editor_drawer").getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        settle();
    }

    /** Current version: m:qm → + → 新建轻站, the editor's drawer open. */
    private static void newSite() throws Exception {
        open("m:qm");
        tapShown("#btnAdd");
        tapShown("新建轻站");
    }

    /** Taps the row with this label and types the text into the dialog's field. */
    private static void name(String row, String text) throws Exception {
        tapShown(row);
        List<View> roots = Start.sortedRoots();
        Start.find(roots.get(roots.size() - 1), EditText.class).setText(text);
        tapShown("确定");
    }

    private static void longPress(String text) throws Exception {
        View row = findShown(text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        settle();
    }

    /** Taps the button (if any), types the text into the field with this hint and confirms. */
    private static void type(String button, String hint, String text) throws Exception {
        if (button != null) tapShown(button);
        ((EditText) findShown(hint)).setText(text);
        tapShown(findShown("确定") != null ? "确定" : "添加");
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static cn.wellalix.activity.BrowserActivity open(String url) throws Exception {
        cn.wellalix.activity.BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        Manager.INSTANCE.loadUrl(url);
        settle();
        return a;
    }
}
