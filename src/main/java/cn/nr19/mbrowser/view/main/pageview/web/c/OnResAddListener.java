/*
 * Listener that is told about each added resource item, and about clearing.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

public interface OnResAddListener {
    void add(WebResItem item);
    void clear();
}
