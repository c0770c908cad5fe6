/*
 * Layout record that adds an orientation value to the fields inherited from EvLayout.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;

public class EvMmLayout extends EvLayout {
    public int orientation;


}
