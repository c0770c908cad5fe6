/*
 * Declares a single callback that is handed a WebHelper instance.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

public interface OnWebHelper {
    void call(WebHelper helper);
}
