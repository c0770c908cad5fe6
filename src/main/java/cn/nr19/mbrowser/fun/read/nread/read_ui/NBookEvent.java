/*
 * Callbacks the reading view raises to its host: chapter requests, touch interception, menu
 * display, colour changes, chapter switches and closing the reader.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui;

public interface NBookEvent {
    boolean preChapter(int chapter);

    /** 屏幕点击拦截**/
    boolean onTouch();
    /** 点击屏幕中间部分回调 **/
    void showMenu();
    /** 页面背景色改变后回调 **/
    void onPageBackColorChange(int color);
    /** 菜单背景色改变后回调 **/
    void onMenuBackColorChange(int color);
    /** 章节切换通知**/
    void chapterChange(int cid);
    /** 取消阅读界面**/
    void cancel();
}
