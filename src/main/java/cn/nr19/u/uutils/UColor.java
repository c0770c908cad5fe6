/*
 * Decides whether a color is light enough for dark text; zero counts as white, and the RGB average
 * must exceed 180.
 */
package cn.nr19.u.uutils;

import android.graphics.Color;

public class UColor {

    public static boolean isDarkFont(int color) {
        if (color == 0)color = Color.WHITE;
        int colorInt = Color.red(color) +
                Color.green(color) +
                Color.blue(color);

        return colorInt / 3 > 180;
    }

}
