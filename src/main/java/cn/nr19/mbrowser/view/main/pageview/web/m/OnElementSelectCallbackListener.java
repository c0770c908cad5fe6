/*
 * Declares a callback taking an integer type and a message string.
 */
package cn.nr19.mbrowser.view.main.pageview.web.m;

public interface OnElementSelectCallbackListener {
    void select(int type,String msg);
}
