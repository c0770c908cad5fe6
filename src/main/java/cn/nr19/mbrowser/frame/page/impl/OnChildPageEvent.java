/*
 * Callback whose methods all do nothing, so subclasses override only the load, progress,
 * header-color or ready events they need.
 */
package cn.nr19.mbrowser.frame.page.impl;

public class OnChildPageEvent {
    public void loadEnd(boolean isEnd,String title) {}
    public void progress(int progress) {}
    public void headColor(int color) {}

    public void ready() {

    }
}
