/*
 * A window entry: a display name and its WindowView.
 */
package cn.nr19.mbrowser.ui.frame.window;

/**

 windowItem 窗口项目对象

 */
public class WindowItem {


    public String name;

    public WindowView page;

}
