/*
 * Declares a single callback that is handed a WebEvent instance.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;

public interface OnGetCallbackListener {
    void getCallback(WebEvent wc);
}
