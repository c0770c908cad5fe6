/*
 * Finds which theme attribute a layout attribute points to, and later resolves that attribute
 * against a theme to set a view's background; -1 marks no usable reference throughout.
 */
package cn.nr19.u.colorui.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.nr19.u.colorui.ColorUiInterface;

/**
 * 读取布局中引用主题属性（?attr/xxx）的背景，并按主题重新取值
 */
public class ViewAttributeUtil {

    /** 布局中 android:background 引用的主题属性 id，不是属性引用时为 -1 */
    public static int getBackgroundAttibute(AttributeSet attrs) {
        return getAttributeValue(attrs, android.R.attr.background);
    }

    public static int getAttributeValue(AttributeSet attrs, int paramInt) {
        if (attrs == null) return -1;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == paramInt) {
                String str = attrs.getAttributeValue(i);
                // A theme reference arrives as a question mark and a decimal id, for example
                // "?123" gives 123; literal values and unparsable text give -1.
                if (str != null && str.startsWith("?")) {
                    try {
                        return Integer.parseInt(str.substring(1));
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
                // Only the first matching attribute is checked.
                return -1;
            }
        }
        return -1;
    }

    /** 以主题中 attr 对应的 drawable 作为背景；attr 为 -1 时不变 */
    public static void applyBackgroundDrawable(ColorUiInterface ci, Resources.Theme theme, int attr) {
        if (attr == -1 || theme == null) return;
        // The TypedArray is recycled once the drawable is read.
        TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
        Drawable drawable = ta.getDrawable(0);
        ta.recycle();
        // A missing drawable leaves the current background.
        if (drawable != null) ci.getView().setBackground(drawable);
    }
}
