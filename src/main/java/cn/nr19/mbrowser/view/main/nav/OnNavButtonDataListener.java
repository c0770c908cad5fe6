/*
 * Callback for nav views when the window size changes.
 */
package cn.nr19.mbrowser.view.main.nav;

public interface OnNavButtonDataListener {

    //窗口大小改变
    void curWindowSize();
}
