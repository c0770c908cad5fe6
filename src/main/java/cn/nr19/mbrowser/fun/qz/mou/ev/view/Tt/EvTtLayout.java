/*
 * Layout record for a text element, adding text size and color, where zero means unset.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;

public class EvTtLayout extends EvLayout {
    public int textSize;   //文本大小
    public int textColor;  //文本颜色
}
