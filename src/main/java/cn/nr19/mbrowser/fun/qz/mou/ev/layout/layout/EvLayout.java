/*
 * Holds the computed values for one view. EvLayoutParseImpl fills them from EvXml and
 * EvLayoutParse applies them; subclasses add type-specific fields.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout;

import android.graphics.Bitmap;

public class EvLayout {

    public static final int FRAMETYPE_实线 = 1;
    public static final int FRAMETYPE_虚线 = 2;
    public static final int FRAMETYPE_长虚线 = 3;

    public int width,height;
    public String t;
    public int w;
    /**
     * Read by setMargins as left j[0], top j[2], right j[1], bottom j[3]; nj uses the same order
     * for padding.
     */
    public int[] j = new int[4];
    public int[] nj = new int[4];
    public int backColor;
    public int weight;
    public Bitmap backImg;
    public int nw;
    public int frame_type;
    public int frame_color;
    public int frame_size;
    public int round;

}
