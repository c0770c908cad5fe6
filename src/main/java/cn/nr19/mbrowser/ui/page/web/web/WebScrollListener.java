/*
 * Callback through which a scroll source reports reaching the bottom or the top.
 */
package cn.nr19.mbrowser.ui.page.web.web;

public interface WebScrollListener {
    void isScrollButtom(boolean se);
    void isScrollTop(boolean isTop);
}
