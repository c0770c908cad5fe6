/*
 * Image view that fills the status bar area. Its height is always MyApp.winInfo.StateBarHeight. At
 * construction it hides itself when full-screen mode is on, shows itself otherwise, and passes the
 * same flag to Fun.hideStatusBar.
 */
package cn.nr19.mbrowser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.m.cn.Fun;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;

public class StateBarView extends AppCompatImageView {

    /**
     * Holds the full-screen setting; reload uses it to set visibility and to make the status bar
     * call.
     */
    private boolean nisHideStateBar;

    public StateBarView(Context context) {
        super(context);
        init();
    }

    public StateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Only refreshes the flag; visibility is applied in reload, which runs only from the
        // constructors.
        nisHideStateBar = MSetupUtils.isFullScreenMode();
    }

    private void init(){
        nisHideStateBar = MSetupUtils.isFullScreenMode();
        reload();
    }

    private void reload(){

        if( nisHideStateBar )
            setVisibility(View.GONE);
        else setVisibility(View.VISIBLE);

        Fun.hideStatusBar(App.getCtx(), nisHideStateBar );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height ignores the parent's constraint, and the width argument is passed through as
        // given.
        setMeasuredDimension(widthMeasureSpec, MyApp.winInfo.StateBarHeight );
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A drawing error from the image is printed rather than thrown.
        try {
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
