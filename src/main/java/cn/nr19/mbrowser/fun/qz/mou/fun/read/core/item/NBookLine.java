/*
 * Serializable single line of book content: its text, a type taken from the TYPE_ constants, an
 * optional bitmap with width and height, and a connect flag; the no-argument constructor leaves
 * type at 0, which equals TYPE_P.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item;

import android.graphics.Bitmap;

import java.io.Serializable;

public class NBookLine implements Serializable {
    public static final int TYPE_W = -1;
    public static final int TYPE_P = 0;
    public static final int TYPE_H = 1;
    public static final int TYPE_IMG = 2;
    public static final int TYPE_T = 3;
    public String text;
    public int type;

    public Bitmap bitmap;

    public int width;
    public int height;

    public boolean connect;
    public NBookLine(){
    }
    public NBookLine(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
