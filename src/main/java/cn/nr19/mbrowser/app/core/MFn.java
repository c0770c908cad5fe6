/*
 * Static shortcuts for the MainActivity screens: load a link or HTML, go back, open or refresh the
 * search input and the bug keywords, and bookmark the current page. Most calls run their work
 * through ctx().runOnUiThread, where ctx() is App.getCtx() typed as MainActivity. That lets them
 * be called from any thread while that activity exists.
 */
package cn.nr19.mbrowser.app.core;

import android.view.View;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.ui.diapage.record.RecordUtils;
import cn.nr19.mbrowser.ui.main.search.index.InputView;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

/*
    常用功能：打开链接、后退、搜索输入框、刷新引擎与小虫技能、添加书签
*/
public class MFn {

    public static MainActivity ctx(){
        return App.getCtx();
    }

    /**
     * 打开链接
     * @param url 网址或 m: 内部地址
     * @param newWindow 以新窗口打开
     */
    public static void loadUrl(String url, boolean newWindow){
        ctx().runOnUiThread(() -> {
            // With newWindow set, an empty window is added first, then the URL is loaded, and the
            // window list is refreshed after the load.
            if (newWindow) App.control().addNullWindows();
            PageUtils.inin_url(url, null);
            if (newWindow) App.control().refreshWindowList();
        });
    }

    public static void load(String url, boolean newWindow){
        loadUrl(url, newWindow);
    }

    // 加载网页内容
    public static void loadHtml(String data, String mimeType, String encoding){
        ctx().runOnUiThread(() -> PageUtils.load_web(data, mimeType, encoding));
    }

    // 后退
    public static void back(){
        ctx().runOnUiThread(() -> App.control().goBack());
    }

    /*
        搜索输入框
    */
    public static void showInputView(){
        showInputView(-1, null);
    }

    public static void showInputView(String keyword){
        showInputView(-1, keyword);
    }

    /**
     * @param engineId 临时使用的搜索引擎，-1 为当前引擎
     * @param keyword  默认文本
     */
    public static void showInputView(int engineId, String keyword){
        ctx().runOnUiThread(() -> {
            InputView input = MUi.ui().mInput;
            // -1 keeps the current engine; any other id is set on the input as a temporary engine.
            if (engineId != -1) input.setEngineTemoporary(engineId);
            input.setVisibility(View.VISIBLE);
            // The root pager is hidden while the input shows. The default text is set after
            // startInput, once input has started.
            MUi.ui().mRootPager.setVisibility(View.GONE);
            input.startInput();
            if (keyword != null) input.setDefaultText(keyword);
        });
    }

    // 以页面所用的搜索引擎打开输入框
    public static void showInputView2(int engineId, String keyword){
        // Does the same as showInputView(int, String).
        showInputView(engineId, keyword);
    }

    /*
        刷新
    */
    public static void refreshEngineList(){
        ctx().runOnUiThread(() -> MUi.ui().mInput.refreshEngine());
    }

    public static void RefreshSearchEngine(){
        ctx().runOnUiThread(() -> MUi.ui().mInput.SearchEngineReload());
    }

    // 刷新小虫技能提示词
    public static void refreshBugfun(){
        ctx().runOnUiThread(() -> MUi.ui().mBug.ininKeyws());
    }

    // 当前页加入书签
    public static void addMarkback(){
        // Runs on the calling thread. With no page info, nothing is saved.
        PageInfo info = App.control().getPageInfo();
        if (info == null) return;
        RecordUtils.addWebBookmark(ctx(), info.name, info.url, null);
    }
}
