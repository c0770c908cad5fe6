/*
 * Implementers return themselves from getView so theme helpers can reach the underlying view.
 */
package cn.nr19.u.colorui;

import android.content.res.Resources;
import android.view.View;

/**
 * 跟随主题换色的视图：换主题时 ColorUiUtil.changeTheme 调用 setTheme
 */
public interface ColorUiInterface {

    View getView();

    void setTheme(Resources.Theme theme);
}
