/*
 * Layout record for an image element, adding the image address to EvLayout.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;

public class EvTpLayout extends EvLayout {
    public String img;  //图片地址
}
