/*
 * Callbacks that the element tool panel fires for its buttons, plus access to the page's WebHelper
 * and current URL.
 */
package cn.nr19.mbrowser.ui.page.web.YstoolsView;

import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;

public interface OnYstoolsListener {
    void full();
    void select();
    void patent();
    void ad();
    void exit();
    WebHelper getHelper();
    String getUrl();
}
