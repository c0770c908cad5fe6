/*
 * ElementDebugView calls the five no-argument methods from its buttons, and uses getWeb and getUrl
 * when building rules.
 */
package cn.nr19.mbrowser.frame.page.webview.element_debug;

import cn.nr19.mbrowser.frame.page.webview.c.MWeb;

public interface OnElementDebugEventListener {

    void select();

    void patent();

    void ad();

    void full();

    void exit();

    MWeb getWeb();

    String getUrl();
}
