/*
 * Event kinds stored in NavEventItem.type; NavUtils matches items on this value plus the button
 * id.
 */
package cn.nr19.mbrowser.view.main.nav;

public interface NavEventType {
    /** 当视频嗅探到视频时*/
    int 嗅探到视频 = 1;

    /** 打开指定页面 */
    int 打开指定页面 = 2;

}
