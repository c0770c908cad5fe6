/*
 * Robolectric tests that start the browser activity and check that routes reach their targets.
 * They cover menu items after the saved order is rewritten, a search through the selected engine,
 * and search tips. They also cover custom and subscribed ad rules, the element inspector's
 * buttons, and user scripts run at their document phase. menu opens the bottom-bar menu and clicks
 * the item with a label, lastPage gives the view of the last DiaVueFragment, and find matches a
 * visible TextView by exact text.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ad.filter.AdFilterManager;
import app.touch.MenuConfigKt;
import app.ui.AppUtils2;
import app.util.text.StringHelper;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.utils.Fun;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.sql.Engine;
import cn.wellalix.config.sql.SearchHistorySql;
import cn.wellalix.dialog.DiaDownload;
import cn.wellalix.dialog.DiaVueFragment;
import cn.wellalix.frame.SearchFt;
import cn.wellalix.frame.vue.setup.VueSetupAdblock;
import cn.wellalix.frame.vue.setup.VueSetupScript;
import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.c.WebScriptPutState;
import cn.wellalix.utils.NavUtils;
import cn.wellalix.utils.ScriptUtils;
import cn.wellalix.widget.listview.ListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Menu items, the search bar, ad rules, the element inspector and user scripts reach what they name. */
@RunWith(RobolectricTestRunner.class)
public class MenuRoutesTest {

    @Test
    public void menuItemsOpenTheirPagesAfterReorder() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        // the order the menu sort page saves
        StringHelper.saveValue("menuList", new Gson().toJson(MenuConfigKt.getMenuTitles()));

        // Each label is found in the menu rebuilt from the saved order; 拦截广告 is long-pressed, the
        // others clicked.
        menu(a, "下载", false);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("download") instanceof DiaDownload);
        menu(a, "脚本", false);
        assertTrue(lastPage(a) instanceof VueSetupScript);
        menu(a, "拦截广告", true);
        assertTrue(lastPage(a) instanceof VueSetupAdblock);
        menu(a, "退出", false);
        // 退出 comes last since it finishes the activity the other steps use.
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchBarSearchesAKeyword() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        SearchFt search = a.getSearch();
        // The engine record whose id the search bar has selected; its value becomes the URL
        // template.
        Engine engine = LitePal.find(Engine.class, search.getSelectedId()); // the selected engine, pointed at this machine
        engine.setValue("http://127.0.0.1:9/s?q=%s");
        engine.save();
        search.tdKeyword.setText("hello world");
        search.btnSend.performClick();
        settle();
        // %s is replaced by the keyword as typed, space included, so the URL ends in ?q=hello
        // world.
        assertEquals("http://127.0.0.1:9/s?q=hello world", a.getCurrentPage().getPAGE_URL());
    }

    @Test
    public void searchTipsStayWhenTheSameTextIsSetAgain() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        // With network suggestions off, the tags come from the saved search history.
        AppUtils2.saveBooleanSetting("closeSearchTips", true); // no network suggestions
        SearchHistorySql h = new SearchHistorySql();
        h.setValue("hello world");
        h.setTime(System.currentTimeMillis());
        h.save();
        SearchFt search = a.getSearch();
        search.tdKeyword.setText("hello");
        settle();
        search.tdKeyword.setText("hello"); // the same text again, as a tapped history tag equal to it sets
        settle();
        // The one saved entry matches hello and must be listed once, neither dropped nor
        // duplicated by the repeated set.
        assertEquals(1, search.mHistory.tagListView.getList().size());
    }

    @Test
    public void customRulesAndSubscriptionsBlock() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_MAIN));
        menu(a, "拦截广告", true);
        VueSetupAdblock page = (VueSetupAdblock) lastPage(a);
        // what the page's add-rule input does with the rule typed
        page.getMCustomList().addItem(new ListItem("||ads.example.com^"));
        // The rule is matched right after saving: a script on the ads host is blocked, one on
        // another host is not.
        page.saveCustomRules();
        String site = "http://127.0.0.1/";
        assertNotNull(AdFilterManager.INSTANCE.findMatchingRule("http://ads.example.com/a.js", site));
        assertNull(AdFilterManager.INSTANCE.findMatchingRule("http://example.org/a.js", site));

        // Subscribes list.txt with one rule as its content; it must return true.
        assertTrue(AdFilterManager.INSTANCE.subscribe("list.txt", "", "||sub.example.com^"));
        // After a fresh launch, both the subscribed rule and the custom rule from before still
        // match.
        Start.launch(new Intent(Intent.ACTION_MAIN)); // the program starts again
        assertNotNull(AdFilterManager.INSTANCE.findMatchingRule("http://sub.example.com/a.js", site));
        assertNotNull(AdFilterManager.INSTANCE.findMatchingRule("http://ads.example.com/a.js", site));
    }

    @Test
    public void elementInspectorButtonsAct() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        WebPage page = (WebPage) a.getCurrentPage();
        WebKt web = page.getMWeb();
        web.getWebData().getMWebMx().readyState("scriptEnd"); // the page reports its state script loaded
        menu(a, "审查元素", false);
        assertNotNull(page.getMElementDebugCodeView());
        // The button labelled 全屏 inside the inspector hides the web view itself, leaving it GONE.
        find(page.getMElementDebugCodeView(), "全屏").performClick();
        settle();
        assertEquals(View.GONE, ((View) web).getVisibility());
    }

    @Test
    public void userScriptsRunAtTheirDocumentPhase() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        ScriptUtils.INSTANCE.createScript("// ==UserScript==\n// @name s\n// @run-at document-start\n// ==/UserScript==\nvar s=1", ok -> null);
        ScriptUtils.INSTANCE.createScript("// ==UserScript==\n// @name e\n// @run-at document-end\n// ==/UserScript==\nvar e=1", ok -> null);
        settle();
        WebKt web = ((WebPage) a.getCurrentPage()).getMWeb();
        // onLoadStart and then the state report put the page at document start: s reaches state 3
        // while e stays 0 until onLoadComplete sets it to 3 as well.
        web.onLoadStart();
        web.getWebData().getMWebMx().readyState("scriptEnd"); // the page reports its state script loaded
        settle();
        List<WebScriptPutState> states = WebUtils.INSTANCE.matchScripts(web.getPageSign(), "http://127.0.0.1:9/a.html");
        // Exactly these two scripts match the page.
        assertEquals(2, states.size());
        assertEquals("[s:3, e:0]", ran(states));
        web.onLoadComplete();
        settle();
        assertEquals("[s:3, e:3]", ran(states));
    }

    @Test
    public void aMissingUserScriptDoesNotStopTheOthers() throws Exception {
        BrowserActivity a = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/b.html")));
        ScriptUtils.INSTANCE.createScript("// ==UserScript==\n// @name m1\n// @run-at document-end\n// ==/UserScript==\nvar m1=1", ok -> null);
        ScriptUtils.INSTANCE.createScript("// ==UserScript==\n// @name m2\n// @run-at document-end\n// ==/UserScript==\nvar m2=1", ok -> null);
        settle();
        WebKt web = ((WebPage) a.getCurrentPage()).getMWeb();
        web.onLoadStart();
        web.getWebData().getMWebMx().readyState("scriptEnd"); // the page reports its state script loaded
        settle();
        List<WebScriptPutState> mine = new ArrayList<>();
        for (WebScriptPutState s : WebUtils.INSTANCE.matchScripts(web.getPageSign(), "http://127.0.0.1:9/b.html")) {
            // Keeps this test's two scripts by sign, the MD5 of each @name, so other matched
            // scripts are ignored.
            if (s.getSign().equals(Fun.getMD5("m1")) || s.getSign().equals(Fun.getMD5("m2"))) mine.add(s);
        }
        assertEquals(2, mine.size());
        // the first of the two matched scripts is deleted while the page loads
        ScriptUtils.INSTANCE.delScript(ScriptUtils.INSTANCE.findBySign(mine.get(0).getSign()), ok -> null);
        // The first script was deleted mid-load; load completion must still bring the second to
        // state 3.
        web.onLoadComplete();
        settle();
        // The state is read before the second script is deleted, so the delete cannot change the
        // checked value.
        int ran = mine.get(1).getState();
        ScriptUtils.INSTANCE.delScript(ScriptUtils.INSTANCE.findBySign(mine.get(1).getSign()), ok -> null);
        assertEquals(3, ran);
    }

    private static String ran(List<WebScriptPutState> states) {
        // Collects name:state in the fixed order s then e, whatever order matchScripts returns; a
        // name with no matching state adds nothing. For example, s at 3 and e at 0 give [s:3,
        // e:0].
        List<String> out = new ArrayList<>();
        for (String name : new String[]{"s", "e"}) {
            for (WebScriptPutState s : states) {
                if (s.getSign().equals(Fun.getMD5(name))) out.add(name + ":" + s.getState());
            }
        }
        return out.toString();
    }



    /** Opens the menu from the bottom bar and taps (or long-presses) the item with this label. */
    private static void menu(BrowserActivity a, String label, boolean longPress) throws Exception {
        NavUtils.INSTANCE.open(4); // the bottom bar's menu button
        settle();
        List<View> roots = Start.sortedRoots();
        View hit = null;
        // Searches from the end of the sorted root list toward its start and stops at the first
        // hit. The label view may not be clickable, so the click goes to its nearest clickable
        // ancestor.
        for (int i = roots.size() - 1; i >= 0 && hit == null; i--) hit = find(roots.get(i), label);
        while (!hit.isClickable()) hit = (View) hit.getParent();
        if (longPress) hit.performLongClick(); else hit.performClick();
        settle();
    }

    private static Object lastPage(BrowserActivity a) {
        Object page = null;
        // Keeps the page view of the last DiaVueFragment in the fragment list; null when none is
        // open.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiaVueFragment) page = ((DiaVueFragment) f).getPageView();
        }
        return page;
    }

    private static View find(View v, String text) {
        // A view that is not visible hides its whole subtree, so labels under gone or invisible
        // parents are never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
