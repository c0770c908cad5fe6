/*
 * Walks the view tree depth first, calling setTheme on each view that implements ColorUiInterface
 * before descending into it if it is a ViewGroup.
 */
package cn.nr19.u.colorui.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.u.colorui.ColorUiInterface;

/**
 * 换主题：对 rootView 及其全部子视图中的 ColorUiInterface 调用 setTheme
 */
public class ColorUiUtil {

    public static void changeTheme(View rootView, Resources.Theme theme) {
        if (rootView instanceof ColorUiInterface) {
            ((ColorUiInterface) rootView).setTheme(theme);
        }
        // Views that are not ViewGroups end the recursion.
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeTheme(group.getChildAt(i), theme);
            }
        }
    }
}
