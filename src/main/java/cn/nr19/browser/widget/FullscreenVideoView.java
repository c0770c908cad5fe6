/*
 * Black full-screen container for web video that keeps touches from reaching lower views.
 */
package cn.nr19.browser.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/*
    网页全屏视频的容器：黑色背景，拦下触摸不让其落到下层页面
*/
public class FullscreenVideoView extends FrameLayout {

    public FullscreenVideoView(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch its children leave unhandled.
        return true;
    }
}
