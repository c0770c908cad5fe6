/*
 * Integer codes for navigation events, numbered 1 and 2.
 */
package cn.nr19.mbrowser.frame.main.nav;

public interface NavEventType {

    public int 嗅探到视频 = 1;

    public int 打开指定页面 = 2;

}
