package cn.wellalix;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.ExtensionsSql;
import cn.wellalix.config.sql.QmCatalogSql;
import cn.wellalix.config.sql.QmSql;
import cn.wellalix.exten.nrz.NrzItem;
import cn.wellalix.page.extensions_fq.ExtensionsEditPage;
import cn.wellalix.utils.Manager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Multi-search editor's engine list, the extension variable editor and the extension list's Create. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorsTest {

    /** m:mso → add → Nrz rule: the rule NrzActivity hands back shows whole in the sub-engine list. */
    @Test
    public void addedNrzRuleShows() throws Exception {
        BrowserActivity a = open("m:mso");
        tapShown("#btnAddEngine");
        tapShown("添加小虫引擎");
        Intent asked = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        NrzItem rule = new NrzItem();
        rule.setName("Books rule");
        Shadows.shadowOf(a).receiveResult(asked, 13, new Intent().putExtra("result", rule)); // NrzActivity.finish()
        settle();
        View list = findShown("#listEngine"), row = findShown("Books rule");
        assertTrue("engine list room " + list.getHeight(), list.getHeight() > 100);
        assertNotNull("row shown", row);
        int[] l = new int[2], r = new int[2];
        list.getLocationOnScreen(l);
        row.getLocationOnScreen(r);
        assertTrue("row inside the list", r[1] + row.getHeight() <= l[1] + list.getHeight());
    }

    /** m:mso → add → URL engine: its row shows the URL under the name. */
    @Test
    public void addedUrlEngineShowsItsUrl() throws Exception {
        open("m:mso");
        tapShown("#btnAddEngine");
        tapShown("添加网页引擎");
        ((EditText) findShown("名称")).setText("Alpha");
        ((EditText) findShown("网址")).setText("https://a.example/s?q=%s");
        tapShown("确定");
        assertNotNull(Start.texts().toString(), findShown("https://a.example/s?q=%s"));
    }

    /** Variable → Add: a Text variable keeps its typed value; Text array hides the value field. */
    @Test
    public void variableEditorValueAndType() throws Exception {
        open("m:extensions-editing");
        tapShown("#btnVarAdd");
        assertEquals("文本", ((TextView) findShown("#ttType")).getText().toString());
        ((EditText) findShown("#tdName")).setText("city");
        ((EditText) findShown("#tdValue")).setText("Paris");
        tapShown("添加");
        tapShown("保存");
        String sign = LitePal.findFirst(ExtensionsSql.class).getSign();
        String json = new String(Files.readAllBytes(new File(AppInfo.extensionsPath + sign + "/start.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("\"a\":\"city\"") && json.contains("\"v\":\"Paris\""));

        tapShown("#btnVarAdd");
        tapShown("文本");
        tapShown("文本数组");
        assertEquals("文本数组", ((TextView) findShown("#ttType")).getText().toString());
        assertNull("value field hidden", findShown("#tdValue"));
    }

    /** Extension list → 更多 → Create opens the editor on a new extension. */
    @Test
    public void createOpensTheEditor() throws Exception {
        BrowserActivity a = open("m:extensions");
        tapShown("更多");
        tapShown("创建");
        assertTrue(a.getCurrentPage() instanceof ExtensionsEditPage);
        assertEquals(1, LitePal.count(ExtensionsSql.class));
    }


    /** Light sites → + → 新建轻站 opens the editor; 菜单 opens its left drawer with the site's lists. */
    @Test
    public void lightSiteEditorMenuOpensTheDrawer() throws Exception {
        newSite();
        DrawerLayout drawer = (DrawerLayout) findShown("#qm_editor_drawer");
        drawer.closeDrawer(GravityCompat.START, false); // swiped shut
        tapShown("菜单");
        View root = drawer.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888))); // the slide's frame
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        int[] at = new int[2];
        findShown("添加模块").getLocationOnScreen(at);
        assertTrue("drawer list at " + at[0], at[0] >= 0 && findShown("信息") != null);
    }

    /** New site → 添加模块 "news" → 保存: the saved main.json keeps the module. */
    @Test
    public void lightSiteKeepsAddedModule() throws Exception {
        newSiteWithModule("news");
        tapShown("保存");
        String sign = LitePal.findFirst(QmSql.class).getSign();
        String json = new String(Files.readAllBytes(new File(AppInfo.qmPath + sign + "/main.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("\"mou\":{\"news\":0}"));
    }

    /** 轻站 editor → 添加模块: the module editor shows each of its buttons once, on the 640 px screen. */
    @Test
    public void moduleEditorShowsEachButtonOnce() throws Exception {
        newSiteWithModule("m1");
        ((DrawerLayout) findShown("#qm_editor_drawer")).closeDrawer(GravityCompat.START, false);
        settle();
        for (String b : new String[]{"信息", "标识", "类型", "数据源", "属性", "添加", "元素", "隐藏"}) {
            java.util.List<View> hits = new java.util.ArrayList<>();
            collect(findShown("#frameContent"), b, hits);
            assertEquals(b, 1, hits.size());
            assertTrue(b + " on screen", hits.get(0).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    private static void collect(View v, String text, java.util.List<View> hits) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) hits.add(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            collect(((android.view.ViewGroup) v).getChildAt(i), text, hits);
    }

    /** 轻站 → + → 新建轻站, then 添加模块 with the given module name. */
    private static void newSiteWithModule(String name) throws Exception {
        newSite();
        tapShown("添加模块");
        ((EditText) findShown("模块名称")).setText(name);
        tapShown("确定");
    }

    /** Light sites → + → 新建轻站, named and saved, then back: the list shows the new site. */
    @Test
    public void savedLightSiteListedOnComingBack() throws Exception {
        BrowserActivity a = newSite();
        tapShown("名称：");
        java.util.List<View> roots = Start.sortedRoots();
        Start.find(roots.get(roots.size() - 1), EditText.class).setText("Atlas");
        tapShown("确定");
        tapShown("保存");
        Manager.INSTANCE.goBack();
        settle();
        assertNotNull(Start.texts().toString(), Start.find(a.getCurrentPage().getView(), "Atlas"));
    }

    /** 轻站 → + → 添加分类 春; a site's 分类 → its catalog button → 春 → 确定: the site is saved under 春. */
    @Test
    public void lightSiteMovedIntoCatalog() throws Exception {
        newSite();
        tapShown("保存");
        Manager.INSTANCE.goBack();
        settle();
        tapShown("#btnAdd");
        tapShown("添加分类");
        ((EditText) findShown("标题")).setText("春");
        tapShown("确定");
        for (String s : new String[]{"未分类", "#button", "分类", "未分类", "春", "确定"}) tapShown(s);
        assertEquals("春", LitePal.findFirst(QmSql.class).getCatalogName());
    }

    /** Light sites → a site's menu → 克隆 with the title cleared: no nameless copy is made. */
    @Test
    public void cloneWithEmptyTitleIsRefused() throws Exception {
        newSite();
        tapShown("保存");
        Manager.INSTANCE.goBack();
        settle();
        tapShown("#button");
        tapShown("克隆");
        ((EditText) findShown("名称")).setText("");
        tapShown("确定");
        assertEquals(1, LitePal.count(QmSql.class));
    }

    /** Light sites → long-press a catalog's tab → 重命名 with only spaces: the catalog keeps its name. */
    @Test
    public void catalogRenamedToSpacesKeepsItsName() throws Exception {
        open("m:qm");
        tapShown("#btnAdd");
        tapShown("添加分类");
        ((EditText) findShown("标题")).setText("春");
        tapShown("确定");
        View tab = findShown("春");
        while (!tab.isLongClickable() && tab.getParent() instanceof View) tab = (View) tab.getParent();
        tab.performLongClick();
        settle();
        tapShown("重命名");
        ((EditText) findShown("春")).setText("  ");
        tapShown("确定");
        assertEquals("春", LitePal.findFirst(QmCatalogSql.class).getName());
    }

    /** A Web module stored with no attributes: its panel opens on the defaults instead of crashing. */
    @Test
    public void webModuleWithEmptyAttrOpens() throws Exception {
        BrowserActivity a = open("m:qm");
        cn.wellalix.exten.qm.mou.funs.web.QmrWeb web = new cn.wellalix.exten.qm.mou.funs.web.QmrWeb(a, new PlainEditor());
        web.onAttrChanged("");
        assertEquals("false", web.getListView().getItem(0).getValue());
    }

    /** A sub-list module stored with no attributes: its panel opens with no child module instead of crashing. */
    @Test
    public void subListModuleWithEmptyAttrOpens() throws Exception {
        BrowserActivity a = open("m:qm");
        cn.wellalix.exten.qm.mou.list.slist.QmrSList list = new cn.wellalix.exten.qm.mou.list.slist.QmrSList(a, new PlainEditor());
        list.onAttrChanged("");
        assertEquals("", list.getListView().getItem(0).getValue());
    }

    /** A search panel module stored with no input-view or button entry: its panel opens with empty lists. */
    @Test
    public void searchPanelWithoutEntriesOpens() throws Exception {
        BrowserActivity a = open("m:qm");
        cn.wellalix.exten.qm.mou.panel.search.QmrSearchPanel panel = new cn.wellalix.exten.qm.mou.panel.search.QmrSearchPanel(a, new PlainEditor());
        panel.onItemsChanged(new java.util.ArrayList<>());
        assertEquals(0, panel.getListEditr().getList().size());
        assertEquals(0, panel.getListBtn().getList().size());
    }

    /** A search panel run with a host variable named like its first field: the field keeps its variable name. */
    @Test
    public void searchPanelHostVariableKeepsFieldName() throws Exception {
        BrowserActivity a = open("m:qm");
        cn.wellalix.exten.qm.mou.panel.search.QmvSearchPanel panel = new cn.wellalix.exten.qm.mou.panel.search.QmvSearchPanel(a);
        cn.wellalix.exten.qm.item.QmouItem item = new cn.wellalix.exten.qm.item.QmouItem();
        item.setOrs(new java.util.ArrayList<>(java.util.Arrays.asList(
                new cn.wellalix.config.item.OItem("er", "[{\"a\":\"词\",\"v\":\"key\"},{\"a\":\"页\",\"v\":\"page\"}]"),
                new cn.wellalix.config.item.OItem("btn", "[{\"a\":\"搜\",\"v\":\"list\"}]"))));
        panel.setNItem(item);
        cn.wellalix.exten.qm.item.QrunHostItem host = new cn.wellalix.exten.qm.item.QrunHostItem();
        host.getVars().add(new cn.wellalix.config.item.OItem("key", "猫"));
        panel.setNHost(host);
        assertEquals("", panel.getTitle());
        assertEquals("key", panel.getEditerVars().get(0).getA());
        assertEquals("猫", panel.getEditerVars().get(0).getV());
    }

    /** The module editor's side as a panel sees it: takes the views, names no modules. */
    private static class PlainEditor implements app.list.ui.ListEditor {
        @Override public void addViews(View... view) {}
        @Override public void setEditable(boolean b) {}
        @Override public void setData(app.list.ui.ListData... datas) {}
        @Override public void bindView(View v) {}
        @Override public java.util.List<String> getNames(int... index) { return new java.util.ArrayList<>(); }
    }

    /** Light sites (m:qm) → + → 新建轻站: the editor of a new site. */
    private static BrowserActivity newSite() throws Exception {
        BrowserActivity a = open("m:qm");
        tapShown("#btnAdd");
        tapShown("新建轻站");
        return a;
    }

    /** Launches the browser and opens the page at url. */
    private static BrowserActivity open(String url) throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        Manager.INSTANCE.loadUrl(url);
        settle();
        return a;
    }
}
