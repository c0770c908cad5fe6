/*
 * Callbacks to reload the element and to request new values.
 */
package cn.nr19.mbrowser.fn.old.page.webview.element_debug;

public interface OnElementDebugListener {
    /** 重新加载元素 */
    void reload();

    /** 索要新数值 */
    void value(String[] pid);
}
