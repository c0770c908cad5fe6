/*
 * Defines the calls the rest of the browser makes on a page's web engine, so callers can drive
 * either engine through one type. It covers setup with an event sink and a config, loading and
 * history navigation, running script and reading the page HTML, and the lists of loaded resources
 * and blocked items. It also covers the user agent, an element-picking debug mode, touch-slide and
 * selection hooks, and pause, resume and teardown.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import android.view.ActionMode;

import java.util.List;

import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.m.OnElementSelectCallbackListener;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.TextListener;

/**
 * 网页内核（系统 WebView 与 X5）共同的接口
 */
public interface MWeb {

    void inin(WebEvent event);

    void ininConfig(WebConfigItem config);

    MWeb getWeb();

    void getHelper(OnWebHelper callback);

    boolean newUrl(String url, Object data);

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void reload();

    void goBack();

    void goForward();

    void evaluateJavascript(String js);

    /**
     * The HTML comes back through the listener rather than as a return value.
     */
    void getHtml(TextListener listener);

    List<WebResItem> getResList();

    List<WebAdblockItem> getAdblockList();

    void setResAddListener(OnResAddListener listener);

    String getScriptMd5();

    String getUa();

    void setUa(String ua);

    boolean ininElementDebugMode();

    void closeElementDebugMode();

    boolean isElementDebugState();

    void setElementSelectCallbackListener(OnElementSelectCallbackListener callback);

    void setOnTouchSlideStateListener(OnBooleanEvent listener);

    ActionMode startActionMode(ActionMode.Callback callback, int type);

    void kill();

    void onPause();

    void onResume();

    String getUrl();

    String getTitle();
}
