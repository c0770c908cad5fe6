package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.activity.CssToolsActivity;
import cn.wellalix.activity.NrzActivity;
import cn.wellalix.config.sql.CardSql;
import cn.wellalix.dialog.VideoScreenDialog;
import cn.wellalix.utils.FloatPlayerUtils;
import cn.wellalix.utils.Manager;
import cn.wellalix.widget.listview.ListItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Float referer, cards (rename, import) and the Nrz host editor. */
@RunWith(RobolectricTestRunner.class)
public class CardsNrzTest {

    private static final String CARD = "{\"name\":\"Weather\",\"value\":\"base64:W3siYSI6IlNpdGUiLCJ2IjoiaHR0cDovLzEyNy4wLjAuMTo5LyJ9XQ==\"}";

    /** A web page's video list → 悬浮播放: the float player gets the page as its Referer. */
    @Test
    public void floatPlayerKeepsTheReferer() throws Exception {
        BrowserActivity a = launch();
        ArrayList<ListItem> list = new ArrayList<>();
        ListItem v = new ListItem("v.mp4");
        v.setUrl("http://127.0.0.1:9/v.mp4");
        list.add(v);
        VideoScreenDialog d = new VideoScreenDialog(); // as WebPage.sendSign("showVidoes") opens it
        d.setArguments(new Bundle());
        d.getArguments().putString("name", "Page");
        d.getArguments().putString("sign", "s");
        d.getArguments().putString("referer", "http://127.0.0.1:9/page.html");
        d.getArguments().putSerializable("listObj", list);
        d.show(a.getSupportFragmentManager(), null);
        settle();
        Start.tapShown("#btnFloat");
        Field f = com.dueeeke.videoplayer.player.VideoView.class.getDeclaredField("mHeaders");
        f.setAccessible(true);
        assertEquals("http://127.0.0.1:9/page.html", ((Map<?, ?>) f.get(FloatPlayerUtils.INSTANCE.getFloatView())).get("Referer"));
    }

    /** dia:card → 添加卡片 → 导入 → a card's code: the card is stored in the catalog. */
    @Test
    public void cardImports() throws Exception {
        launch();
        Manager.INSTANCE.loadUrl("dia:card");
        settle();
        importCard();
        assertEquals(1, LitePal.where("name=? and catalogName=?", "Weather", "卡片").count(CardSql.class));
    }

    /** dia:card → long-press the tab → 编辑 → new name, then add a card in that tab: it is under the new name. */
    @Test
    public void cardAfterRenameGoesToTheNewName() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl("dia:card");
        settle();
        View tab = Start.find(top(), "卡片");
        while (!tab.isLongClickable()) tab = (View) tab.getParent();
        tab.performLongClick();
        settle();
        Start.tapShown(a.getString(R.string.编辑));
        input("Daily");
        importCard();
        assertEquals(1, LitePal.where("name=? and catalogName=?", "Weather", "Daily").count(CardSql.class));
    }

    /** dia:card → 更多 → 创建页面 → 书签首页, titled: the new tab shows the bookmarks, not a card page. */
    @Test
    public void newBookmarkPageShowsBookmarks() throws Exception {
        launch();
        Manager.INSTANCE.loadUrl("dia:card");
        settle();
        Start.tapShown("#btnMore");
        Start.tapShown("创建页面");
        Start.tapShown("书签首页");
        input("Marks");
        List<View> roots = Start.sortedRoots();
        cn.wellalix.exten.card.VueCard vue = null;
        for (int i = roots.size() - 1; vue == null && i >= 0; i--) vue = Start.find(roots.get(i), cn.wellalix.exten.card.VueCard.class);
        app.ui.utils.pager.PagerItem page = vue.getNPagerList().get(vue.getNPagerList().size() - 1);
        assertEquals("Marks", page.getTitle());
        assertTrue(String.valueOf(page.getView()), page.getView() instanceof cn.wellalix.frame.vue.BookmarkListView);
    }

    /** NrzActivity → Host (爬虫配置): the URL entered in its row's dialog is kept by the rule on Save. */
    @Test
    public void nrzKeepsTheTypedHostUrl() throws Exception {
        Start.installProviders();
        NrzActivity a = Robolectric.buildActivity(NrzActivity.class, new Intent()).setup().get();
        settle();
        Start.tapShown("#btnHost");
        Start.tapShown("URL：");
        Start.find(top(), EditText.class).setText("http://127.0.0.1:9/s?q=%s");
        Start.tapShown("#btnComplete"); // the URL's input dialog
        Start.tapShown("#btnComplete");
        a.findViewById(R.id.btnSave).performClick();
        settle();
        assertEquals("http://127.0.0.1:9/s?q=%s", a.nrzItem.getNet().getUrl());
    }

    /** Nrz's element tool opened for a rule without fields: confirming the selector dialog keeps the tool open. */
    @Test
    public void elementToolWithoutFieldsTakesTheSelector() throws Exception {
        Start.installProviders();
        CssToolsActivity a = Robolectric.buildActivity(CssToolsActivity.class,
                new Intent().putExtra("url", "").putExtra("data", "[]")).setup().get();
        settle();
        a.findViewById(R.id.btnEdit).performClick();
        settle();
        Start.tapShown("#complete");
        assertFalse(a.isFinishing());
    }

    // --- helpers ---

    private static BrowserActivity launch() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        Start.tapShown("同意"); // the privacy dialog of the first run
        return a;
    }

    /** The card tab's 添加卡片 → 导入, with a card's code typed in. */
    private static void importCard() throws Exception {
        Start.tapShown("添加卡片");
        Start.tapShown("导入");
        input(CARD);
    }

    /** Types into the topmost input dialog and confirms it. */
    private static void input(String text) throws Exception {
        Start.find(top(), EditText.class).setText(text);
        Start.tapShown("确定");
    }

    private static View top() throws Exception {
        List<View> roots = Start.sortedRoots();
        return roots.get(roots.size() - 1);
    }

}
