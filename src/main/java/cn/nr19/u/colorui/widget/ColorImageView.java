/*
 * An image view that ColorUiUtil can retheme: the constructors taking attributes read the
 * background's theme attribute, and setTheme loads that attribute's drawable from the given theme.
 */
package cn.nr19.u.colorui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.nr19.u.colorui.ColorUiInterface;
import cn.nr19.u.colorui.util.ViewAttributeUtil;

/**
 * 背景跟随主题的 AppCompatImageView（布局中 android:background 为 ?attr/xxx 时生效）
 */
public class ColorImageView extends AppCompatImageView implements ColorUiInterface {

    /**
     * Stays -1 when the background is not a theme reference, which makes setTheme do nothing.
     */
    private int attr_background = -1;

    /**
     * Created from code, so it keeps -1.
     */
    public ColorImageView(Context context) {
        super(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        ViewAttributeUtil.applyBackgroundDrawable(this, theme, attr_background);
    }
}
