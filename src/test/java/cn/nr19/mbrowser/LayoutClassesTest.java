package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Screens whose layout declared a view as another class than their code takes (the lists, tabs and pagers that
 * G1, G2 and G3 each take as their own class) open through their own code; each version's inflate line has a
 * layout with what it takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LayoutClassesTest {

    private static <T extends Activity> T launch(Class<T> type) throws Exception {
        Start.installProviders();
        T a = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return a;
    }

    /** G3's m:nav opens, and a button picked for ② is kept. */
    @Test
    public void thirdVersionNavSetupSetsButtons() throws Exception {
        launch(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        if (Start.findShown("同意") != null) Start.tapShown("同意");
        cn.nr19.mbrowser.utils.Manager.load("m:nav"); // 设置 → 个性化 → 默认导航按钮配置 (below the screen here)
        settle();
        assertTrue(Start.findShown("#u2") instanceof ImageView);
        int before = NavUtils.getButtonConfig().u2;
        Start.tapShown("#u2");
        Start.tapShown("刷新");
        assertNotEquals(before, NavUtils.getButtonConfig().u2);
    }

    /** G2's views that inflate a layout shared with another version build on UiActivity: the skill editor, the
     * batch and multi search tabs, m:nav, the video page and its player. */
    @Test
    public void secondVersionViewsBuild() throws Exception {
        Activity a = launch(cn.nr19.mbrowser.frame.main.UiActivity.class);
        new cn.nr19.mbrowser.frame.function.bnr.bfn.er.BunfunEr(a);
        new cn.nr19.mbrowser.frame.function.batchsearch.index.BatchSearchTabView(a);
        new cn.nr19.mbrowser.frame.function.msou.index.MSouwebView(a);
        new cn.nr19.mbrowser.frame.page.url.setup.NavSetupView(a);
        new cn.nr19.mbrowser.frame.function.video.vplayer.VPlayerRecord(a);
        new cn.nr19.mbrowser.frame.function.video.ijk.NPlayerView(a);
    }

    /** G3's video page (a light site's player module opens it) and its player build. */
    @Test
    public void thirdVersionVideoPageBuilds() throws Exception {
        Activity a = launch(cn.nr19.mbrowser.view.activity.BrowserActivity.class);
        new cn.nr19.mbrowser.view.main.pageview.video.vplayer.VPlayerRecord(a);
        new cn.nr19.mbrowser.view.main.pageview.video.ijk.NPlayerView(a);
    }

    /** Each remaining layout gives its inflate line's code the class it takes. */
    @Test
    public void layoutsDeclareTheClassTheirCodeTakes() throws Exception {
        String[][] views = {
                {"fileselect_g1", "list", "cn.nr19.mbrowser.or.list.i.IListView"},
                {"msou_index_webs_g1", "tab", "cn.wellalix.widget.slidingtab.SlidingTabLayout"},
                {"msou_index_g1", "list", "cn.nr19.mbrowser.ui.page.msou.index.list.MSouListView"},
                {"batchsearch", "tab", "cn.wellalix.widget.slidingtab.SlidingTabLayout"},
                {"card_block_ed_g1", "list1", "cn.nr19.mbrowser.or.list.ed.EdListView"},
                {"card_block_ed_g1", "taglist", "cn.nr19.mbrowser.or.list.i.IListView"},
                {"card_block_ed_g2", "taglist", "cn.nr19.u.view_list.i_list.IListView"},
                {"page__source", "source_tab", "cn.wellalix.widget.slidingtab.SlidingTabLayout"},
                {"page_source_ruledebug_g2", "ruledebug_resultlist", "cn.nr19.u.view_list.i_list.IListView"},
                {"setup_website_g2", "rulelist", "cn.nr19.u.view_list.i_list.IListView"},
                {"setup_adg_g2", "rulelist", "cn.nr19.u.view_list.i_list.IListView"},
                {"dialog_link_g2", "list", "cn.nr19.u.view_list.i_list.IListView"},
                {"qz_n_panel_tab_g1", "tab", "com.flyco.tablayout.SlidingTabLayout"},
                {"qz_n_panel_tab_g1", "pager", "cn.nr19.mbrowser.or.viewpager.MViewPager"},
                {"qz_n_panel_tab_g2", "qn_pager", "cn.nr19.mbrowser.widget.MViewPager"},
                {"elweb_elementnew_dialog_g1", "ylist", "cn.nr19.mbrowser.or.list.YListView"},
                {"elweb_elementnew_dialog_g2", "ylist", "cn.nr19.u.view_list.i_list.YListView"},
                {"elweb_elementnew_dialog_g3", "ylist", "cn.nr19.u.view_list.i.YListView"},
                {"elweb_g1", "elementList", "cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListView"},
                {"elweb", "elementList", "cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListView"},
                {"read2_g2", "btRefresh", "cn.nr19.mbrowser.widget.RefreshButton"},
                {"read1", "sortTab", "cn.wellalix.widget.slidingtab.SlidingTabLayout"},
                {"bug_fun_editor", "tipslist", "cn.nr19.mbrowser.or.list.YListView"},
                {"nrz_debug_g2", "list", "cn.nr19.u.view_list.i_list.IListView"}};
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.theme_day);
        for (String[] v : views) {
            int layout = R.layout.class.getField(v[0]).getInt(null);
            int id = R.id.class.getField(v[1]).getInt(null);
            Object view = LayoutInflater.from(a).inflate(layout, new FrameLayout(a), false).findViewById(id);
            assertEquals(v[0] + " #" + v[1], v[2], view.getClass().getName());
        }
    }
}
