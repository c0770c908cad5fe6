/*
 * A blank view as tall as the system status bar, hidden when the enableFullScreenMode setting read
 * through MSetupUtils is true. The setting is read and applied to visibility at construction, and
 * the flag is read again on every layout. Its background comes from the XML background attribute,
 * re-applied whenever setTheme is called.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.u.ScreenUtils;
import cn.nr19.u.colorui.ColorUiInterface;
import cn.nr19.u.colorui.util.ViewAttributeUtil;

public class StateBarView extends View implements ColorUiInterface {


    /**
     * Background attribute read from XML, or -1 when the view is built without attributes.
     */
    private int attr_background=-1;
    private boolean nisHideStateBar;

    public StateBarView(Context context) {
        super(context);
        init();
    }

    public StateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        nisHideStateBar = MSetupUtils.get(MSetupNames.enableFullScreenMode, false);
    }

    private void init() {
        nisHideStateBar = MSetupUtils.get(MSetupNames.enableFullScreenMode, false);
        reload();
    }

    private void reload() {
        if (nisHideStateBar) {
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec ) {
        // Height comes from ScreenUtils.getStatusHeight, not from the parent's constraints.
        setMeasuredDimension(widthMeasureSpec,ScreenUtils.getStatusHeight(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Any exception while drawing is printed and swallowed, so it does not propagate out
            // of onDraw.
            super.onDraw(canvas);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        // Resolves the background attribute captured in the constructor against the given theme.
        ViewAttributeUtil.applyBackgroundDrawable(StateBarView.this, theme,attr_background);
    }

    @Override
    public View getView() {
        return this;
    }
}
