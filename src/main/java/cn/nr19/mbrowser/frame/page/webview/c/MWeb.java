/*
 * Common contract for the web engines, so callers can drive either through one type: setup with an
 * event and a config, loading and history, script evaluation and HTML fetch, the resource list,
 * element debug mode, find in page, and the pause, resume, kill and destroy lifecycle.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

import android.view.View;

import java.util.List;

import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.element_debug.OnElementDebugDataListener;
import cn.nr19.u.event.TextListener;

/**
 * 网页内核（系统 WebView 与 X5）共同的接口
 */
public interface MWeb {

    void inin(WebEvent event);

    void ininConfig(WebConfigItem config);

    WebConfigItem getConfig();

    WebManager getManager();

    MWeb getWeb();

    /** 是否允许父级（如 ViewPager）滑动 */
    boolean allowPatentSlide();

    boolean newUrl(String url, Object data);

    void evaluateJavascript(String script);

    /**
     * The HTML arrives through the listener rather than as a return value, so it may come after
     * this call returns.
     */
    void getHtml(TextListener listener);

    List<WebResItem> getResList();

    String getUa();

    void putAppScript();

    boolean ininElementDebugMode();

    void closeElementDebugMode();

    boolean isElementDebugState();

    void setOnElementDebugDataListener(OnElementDebugDataListener listener);

    void kill();

    void onPause();

    void onResume();

    boolean canGoBack();

    void setOnTouchListener(View.OnTouchListener l);

    String getUrl();

    String getTitle();

    void loadUrl(String url);

    void loadData(String data, String mimeType, String encoding);

    boolean canGoForward();

    void goBack();

    void goForward();

    void findAllAsync(String find);

    void findNext(boolean forward);

    void destroy();
}
