/*
 * A static entry point that forwards window, page, search, bottom-bar and dialog actions to the
 * BrowserInterface held in nBrowser, which BrowserActivity sets. Most methods return without
 * effect while nBrowser is null. Address strings go through load(String), which chooses a target
 * by the part that UText.Left cuts at ':': an internal m page, a web page through load_web, a
 * dialog through openDia, or otherwise UUrl.open2. Searches go through load(EngineSql, String),
 * which dispatches by engine type. Full-screen state lives in two static fields, so
 * closeFullScreen only acts after startFullScreen has stored a view and a listener.
 */
package cn.nr19.mbrowser.utils;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.fn.old.page.widget.SourcePage;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.browser.BrowserInterface;
import cn.nr19.mbrowser.view.diapage.guide.GlideInfo;
import cn.nr19.mbrowser.view.diapage.menu.MenuDiaFt;
import cn.nr19.mbrowser.view.diapage.qzlist.QmListDialog;
import cn.nr19.mbrowser.view.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.view.diapage.record.HistoryDialog;
import cn.nr19.mbrowser.view.diapage.widget.DlnaDialog;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.bsou.BatchSearchPage;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.pageview.msou.MsouPage;
import cn.nr19.mbrowser.view.main.pageview.qm.QmEditorPage;
import cn.nr19.mbrowser.view.main.pageview.url.UrlPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.window.WindowFt;
import cn.nr19.u.FullScreenTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import org.litepal.LitePal;

/**
 * 管理类
 * -----------------
 *
 * 浏览器（view.activity.BrowserActivity）的全局入口：窗口与页面的操作、页面跳转、搜索层、
 * 底部功能栏、全屏与引导。BrowserActivity 启动时把 nBrowser 交给本类。
 */
public class Manager {

    /** 操作浏览器的入口，由 BrowserActivity 设置 */
    public static BrowserInterface nBrowser;

    public static BrowserInterface getBrowser() {
        return nBrowser;
    }

    /**
     * Gives null when no browser is set. Methods that need the activity, such as showMenu and
     * showGuide, return early on null.
     */
    private static AppCompatActivity ctx() {
        return nBrowser == null ? null : nBrowser.ctx();
    }

    //#region search

    /**
     * 显示搜索层
     * @param key 搜索关键字，可选
     */
    public static void showSearchFrame(String key) {
        showSearchFrame(-1, key);
    }

    /** engine 为 -1 时沿用当前引擎 */
    public static void showSearchFrame(int engine, String key) {
        if (nBrowser == null) return;
        nBrowser.showSearch(engine, key);
    }

    /** 隐藏搜索层 */
    public static void hideSearchFrame() {
        if (nBrowser == null) return;
        nBrowser.hideSearch();
    }

    public static void reloadSearchEngineList() {
        // The search fragment can be null even with a browser set, so both are checked before
        // reload.
        if (nBrowser != null && nBrowser.getSearchFt() != null) {
            nBrowser.getSearchFt().reload();
        }
    }

    //#endregion

    //#region bnr

    /** 重新填充扩展功能列表 */
    public static void reloadBnrFunctionList() {
        // The bottom bar can be absent even with a browser set, so both are checked.
        if (nBrowser != null && nBrowser.getBnr() != null) {
            nBrowser.getBnr().initKeywordList();
        }
    }

    /** 显示底部功能栏 */
    public static void showBnr() {
        if (nBrowser == null) return;
        nBrowser.showBnr();
    }

    /** 隐藏底部功能栏 */
    public static void hideBnr() {
        if (nBrowser == null) return;
        nBrowser.hideBnr();
    }

    //#endregion

    //#region load

    /** 在当前窗口打开页面 */
    public static void load(Page page) {
        load(page, false);
    }

    /** nw 为 true 时在新窗口打开页面 */
    public static void load(Page page, boolean nw) {
        if (nBrowser == null || page == null) return;
        if (nw) nBrowser.addWindow(page);
        else nBrowser.addPage(page);
    }

    public static void load(String url) {

        // Empty URLs are ignored, and so is every URL while there is no browser.
        if (J.empty(url) || nBrowser == null) return;

        // Only strings containing ':' are routed by prefix; all others go straight to UUrl.open2.
        if (url.contains(":")) {
            String val = UText.Left(url, ":");
            String txt = UText.Right(url, ":");
            // When J.empty2 reports the prefix as empty, the switch is skipped and the string
            // reaches UUrl.open2.
            if (!J.empty2(val)) {
                switch (val) {
                    case "m":
                        // The whole url, prefix included, goes to UrlPage, as with "m:ext" from
                        // showGetExt.
                        load(UrlPage.newItem(url));
                        return;
                    case "http":
                    case "ftp":
                    case "https":
                    case "file":
                    case "content":
                    case "javascript":
                        // These schemes open as a web page in the current window, though load_web
                        // may still divert a script link.
                        load_web(url, false);
                        return;
                    case "dia":
                        // txt, from UText.Right, is the dialog key, so "dia:bookmark" opens
                        // BookmarkDialog.
                        openDia(txt);
                        return;
                }
            }
        }

        // Unknown prefixes and strings without ':' end here and are handed to UUrl.open2 along
        // with the activity.
        UUrl.open2(ctx(), url);
    }

    /** 网页页面（view.main.pageview.web.WebPage），nw 为 true 时在新窗口打开 */
    public static void load_web(String url, boolean nw) {
        // When kkUrl takes over the url, no WebPage is made.
        if (kkUrl(url)) return;
        cn.nr19.mbrowser.view.main.pageview.web.WebPage page = new cn.nr19.mbrowser.view.main.pageview.web.WebPage();
        Bundle bundle = new Bundle();
        // The address travels in the fragment arguments under the key "url".
        bundle.putString("url", url);
        page.setArguments(bundle);
        load(page, nw);
    }

    /** referer 可为空 */
    public static void load_web(String url, String referer) {
        load_web(url, false);
    }

    /**
     * 加载搜索，根据引擎类型加载不同的页面
     * @param esql 搜索引擎
     * @param key 搜索关键词
     */
    public static void load(EngineSql esql, String key) {

        // A key that UUrl.getType classes as m or dia, such as "dia:history", is opened as an
        // address. This happens before the engine is checked, so it works even with no engine.
        String url = UUrl.getType(key);
        if (!J.empty(url) && (url.equals("m") || url.equals("dia"))) {
            load(key);
            return;
        }

        // Shows a message and stops when no engine is given.
        if (esql == null) {
            App.echo2("\u672a\u6307\u5b9a\u641c\u7d22\u5f15\u64ce");
            return;
        }

        // Engine types: 2 is a web URL template, 3 is msou, 4 is batch search and 5 is a qm (its
        // value is the qm sign). Any other type does nothing.
        switch (esql.getType()) {
            case 2:
                // For a template ending in "q=%s" and the key "cat", v ends in "q=cat". A template
                // with none of the placeholder forms is loaded unchanged.
                String v = esql.getValue();
                //* 替换搜索地址中的关键词占位符
                if (v != null) {
                    // Only the first placeholder form found is replaced, checked in this order.
                    // "***" must be tested before "**". The key is inserted as given.
                    if (v.contains("#KEY#")) {
                        v = v.replace("#KEY#", key);
                    } else if (v.contains("%key%")) {
                        v = v.replace("%key%", key);
                    } else if (v.contains("%s")) {
                        v = v.replace("%s", key);
                    } else if (v.contains("%@")) {
                        v = v.replace("%@", key);
                    } else if (v.contains("***")) {
                        v = v.replace("***", key);
                    } else if (v.contains("**")) {
                        v = v.replace("**", key);
                    }
                }
                // A null value loads nothing, and kkUrl may divert a script link before the web
                // page is made.
                if (v == null || kkUrl(v)) return;
                load_web(v, false);
                break;
            case 3:
                // The page receives the engine id, not its value, together with the key.
                load(MsouPage.newItem(esql.getId(), key));
                break;
            case 4:
                load(BatchSearchPage.newItem(esql.getId(), key));
                break;
            case 5:
                QmManager.loadQm(ctx(), esql.getValue(), key);
                break;
        }
    }

    /**
     * Returns true when it has handled url itself: a js link under the script-site prefix reopens
     * as "m:script?url=" plus the link, which load(String) sends to an m page. Every other url,
     * including other js links, gives false and loads normally.
     */
    private static boolean kkUrl(String url) {
        //* 检查扩展名
        String ext = UUrl.getFileExt(url);
        // A null extension skips the check, so the result is false.
        if (ext != null && ext.equals("js")) {
            if (url.startsWith("https://greasyfork.org/scripts/")) {
                load("m:script?url=" + url);
                return true;
            }
        }
        return false;
    }

    public static void load_video(VideoItem item, boolean nw) {
        // VideoPage.newItem gives null for an item too large to pass, and load skips a null page.
        load(VideoPage.newItem(item), nw);
    }

    public static void load_video(String name, String url) {
        // The address is wrapped as a single VideoItem and opened in the current window.
        VideoItem vdi = new VideoItem();
        vdi.videoType = VideoType.single;
        vdi.url = url;
        vdi.name = name;
        load_video(vdi, false);
    }

    public static SourcePage load_sourceCode() {
        // The new page is returned whether or not load added it, since load returns early when no
        // browser is set.
        SourcePage hp = new SourcePage();
        load(hp);
        return hp;
    }

    /** 运行轻站 */
    public static void loadQm(int id) {
        QmManager.loadQm(ctx(), id);
    }

    /**
     * 轻站编辑器
     * @param id 轻站 id，-1 为新建
     */
    public static void load_qm_editor(int id) {
        String sign = null;
        if (id != -1) {
            // Only the sign column is read. An id with no row leaves sign null and opens an empty
            // editor, just as -1 does.
            QmSql sql = LitePal.select("sign").where("id=?", Integer.toString(id)).findFirst(QmSql.class);
            if (sql != null) sign = sql.sign;
        }
        load_qm_editor(sign);
    }

    /** @param sign 轻站签名，为空时新建 */
    public static void load_qm_editor(String sign) {
        Bundle bundle = new Bundle();
        // An empty sign is left out of the bundle rather than stored as empty text.
        if (!J.empty(sign)) bundle.putString("sign", sign);
        load(QmEditorPage.newItem(bundle));
    }

    //#endregion

    //#region dia

    /**
     * 打开弹出框
     * @param key 唯一名称
     */
    public static void openDia(String key) {
        // Unknown keys fall to default and do nothing unless they carry the ">>" prefix.
        switch (key) {
            case "qz":
                new QmListDialog().show();
                break;
            case "bookmark":
                new BookmarkDialog().show();
                break;
            case "history":
                new HistoryDialog().show();
                break;
            case "reslist":
                // reslist works only on a web page. Any other page type, or no page at all, gets a
                // short message instead.
                if (cur() instanceof cn.nr19.mbrowser.view.main.pageview.web.WebPage) {
                    ((cn.nr19.mbrowser.view.main.pageview.web.WebPage) cur()).showResListDialog();
                } else {
                    App.echo("\u672c\u9875\u9762\u4e0d\u5b58\u5728\u8bb0\u5f55");
                }
                break;
            default:
                // A ">>" prefix shows the rest of the key as a message.
                if (key.length() > 3 && key.startsWith(">>")) {
                    // ">>done", with length 6, shows "done"; ">>a" has length 3, fails the length
                    // test and shows nothing.
                    App.echo2(key.substring(2));
                }
                break;
        }
    }

    /** 扩展商店 */
    public static void showGetExt() {
        // Routed through load(String) as an m address, so it opens a UrlPage.
        load("m:ext");
    }

    /**
     * 首次使用时的引导，看过的（设置中 sign 为 true）不再显示
     * @param sign 引导名称，同为设置键
     */
    public static void showGuide(String sign) {
        // A stored true under the sign marks the guide as seen and skips it; having no activity
        // skips it too.
        if (ctx() == null || MSetupUtils.get(sign, false)) return;
        GlideInfo g = new GlideInfo();
        Bundle bundle = new Bundle();
        // sign is both the argument GlideInfo receives and the fragment tag.
        bundle.putString("sign", sign);
        g.setArguments(bundle);
        g.show(ctx().getSupportFragmentManager(), sign);
    }

    public static void showMenu() {
        if (ctx() == null) return;
        // The dialog needs the activity's fragment manager, hence the null check.
        new MenuDiaFt().show(ctx().getSupportFragmentManager(), "menu");
    }

    public static void showDlna(String type, String url) {
        if (ctx() == null) return;
        DlnaDialog db = new DlnaDialog();
        // The dialog is shown without a tag, and type and url are sent to it right after show.
        db.show(ctx().getSupportFragmentManager(), null);
        db.send(type, url);
    }

    //#endregion

    //#region 快捷使用

    public static Page cur() {
        // Null before a browser is set; goHome, reload and openDia rely on instanceof or null
        // checks for that case.
        return nBrowser == null ? null : nBrowser.cur();
    }

    public static WindowFt win() {
        // Null before a browser is set, which is why goForward checks for it.
        return nBrowser == null ? null : nBrowser.win();
    }

    public static void onPageChange() {
        // Safe to call before the browser is set.
        if (nBrowser == null) return;
        nBrowser.onPageChange();
    }

    public static void onPageChange(Page page) {
        onPageChange();
    }

    /**
     * Hides or shows the status bar of App.getCtx() according to the full-screen setting, then
     * reloads the current page.
     */
    public static void onModeChange() {
        //隐藏状态栏
        Fun.hideStatusBar(App.getCtx(), MSetupUtils.get(MSetupNames.enableFullScreenMode, false));
        reload();
    }

    public static void goHome() {
        // Skipped when the current page is already a HomePage, so repeated calls do not stack home
        // pages.
        if (!(cur() instanceof HomePage)) {
            load(HomePage.newItem());
        }
    }

    public static void goBack() {
        // Does nothing while no browser is set.
        if (nBrowser != null) nBrowser.goBack();
    }

    public static void goBackAndDel() {
        goBack();
    }

    public static void goForward() {
        if (win() != null) win().goForward();
    }

    public static void reload() {
        if (cur() != null) cur().reload();
    }

    //#endregion

    //#region 全屏

    private static OnFullScreenListener nFullScreenListener;
    /**
     * Non-null only between startFullScreen and closeFullScreen; closeFullScreen uses it to tell
     * whether full screen is on.
     */
    private static View nCurFullScreenView;

    /**
     * The view is put on the activity's decor view. horizontal turns the screen to landscape
     * (closeFullScreen turns it back). The listener is kept for closeFullScreen and is called
     * here right away, so it must not be null.
     */
    public static void startFullScreen(View view, boolean horizontal, OnFullScreenListener li) {
        AppCompatActivity aty = ctx();
        // With no activity, nothing changes and the listener is not stored.
        if (aty == null) return;
        nFullScreenListener = li;
        FullScreenTools.startFullScreen(aty);
        if (horizontal) aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        nCurFullScreenView = view;
        // Both the view and the decor view are painted black, so any area the added view leaves
        // uncovered shows black.
        nCurFullScreenView.setBackgroundColor(Color.BLACK);
        final FrameLayout decorview = (FrameLayout) aty.getWindow().getDecorView();
        decorview.setBackgroundColor(Color.BLACK);
        decorview.addView(nCurFullScreenView);

        nFullScreenListener.onChange(true);
    }

    public static void closeFullScreen() {
        AppCompatActivity aty = ctx();
        // Returns before touching the listener when full screen was never started.
        if (nCurFullScreenView == null || aty == null) return;
        FullScreenTools.cancelFullScreen(aty);
        // Orientation goes back to unspecified, whether or not startFullScreen had locked it to
        // landscape.
        aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        FrameLayout decorview = (FrameLayout) aty.getWindow().getDecorView();
        decorview.removeView(nCurFullScreenView);

        // The listener hears false first, then the browser is told of a page change. The view is
        // cleared last, so a second call returns early.
        nFullScreenListener.onChange(false);
        onPageChange();

        nCurFullScreenView = null;
    }

    /**
     * Null when no full-screen view is shown.
     */
    public static View getFullScreenView() {
        return nCurFullScreenView;
    }

    //#endregion

    public interface OnFullScreenListener {
        void onChange(boolean b);
    }

}
