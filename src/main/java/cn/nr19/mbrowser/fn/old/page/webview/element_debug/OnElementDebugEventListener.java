/*
 * Callbacks the element debug panel uses to reach its host page and web view.
 */
package cn.nr19.mbrowser.fn.old.page.webview.element_debug;

import cn.nr19.mbrowser.view.main.pageview.web.c.MWeb;

public interface OnElementDebugEventListener {
    void select();
    void exit();
    void full();
    MWeb getWeb();
    String getUrl();
    void ad();
    void patent();
}
