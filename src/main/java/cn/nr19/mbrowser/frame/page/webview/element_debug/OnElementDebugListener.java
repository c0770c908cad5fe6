/*
 * Declares the same two callbacks as OnElementDebugDataListener: value and reload.
 */
package cn.nr19.mbrowser.frame.page.webview.element_debug;

public interface OnElementDebugListener {

    void value(String[] data);

    void reload();

}
