/*
 * Occupies the status-bar strip at the top of a layout: its height comes from the app's stored
 * window info, and its background follows the colour theme through setTheme. When the full-screen
 * setting is on, init hides both this view and the system status bar through reload. onLayout
 * re-reads that setting on every layout pass.
 */
package cn.nr19.mbrowser.frame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.u.colorui.ColorUiInterface;
import cn.nr19.u.colorui.util.ViewAttributeUtil;
import cn.nr19.u.utils.Fun;

public class StateBarView extends View implements ColorUiInterface {

    /**
     * Background attribute id read from the XML attributes. It stays -1 when the view is built in
     * code, and it is handed to applyBackgroundDrawable on each theme change.
     */
    private int attr_background = -1;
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
        nisHideStateBar = MSetupUtils.get(MSetupNames.enableFullScreenMode,false);
    }
    private void init(){
        // 启动时 判断是否要隐藏状态栏
        nisHideStateBar = MSetupUtils.get(MSetupNames.enableFullScreenMode,false);
        reload();
    }

    /**
     * 刷新状态栏效果
     */
    private void reload(){
        // GONE is used so the hidden strip takes no space, and the same flag is passed on to hide
        // or show the system status bar.
        if (nisHideStateBar) {
            this.setVisibility(View.GONE);
        }else {
            this.setVisibility(View.VISIBLE);
        }
        Fun.hideStatusBar(App.getCtx(), nisHideStateBar);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the measure spec and always uses the stored status-bar height.
        final int height = App.getWinInfo().stateBarHeight;
        setMeasuredDimension(widthMeasureSpec,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions thrown by the base drawing are printed rather than thrown on.
        try{
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setTheme(Resources.Theme res) {
        ViewAttributeUtil.applyBackgroundDrawable(this,res,attr_background);
    }

    @Override
    public View getView() {
        return this;
    }
}
