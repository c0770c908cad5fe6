/*
 * Keeps a direction mode and a finish-animation switch on top of the library layout. Gesture
 * closing is on only while the mode is 1, and startFinishAnim picks between the library's
 * slide-out and a plain Activity.finish.
 */
package cn.nr19.mbrowser.widget.swipebacklib;

import android.app.Activity;
import android.content.Context;

/**
 * 侧滑返回布局：在 me.imid.swipebacklayout 的布局上加了返回动画开关与方向。
 * SwipeBackActivityHelper 建立它，onPostCreate 时 attachToActivity 再 bind。
 */
public class SwipeBackLayout extends me.imid.swipebacklayout.lib.SwipeBackLayout {

    /** 关闭界面时是否播放滑出动画 */
    public boolean finishAnim;

    /** 滑动方向，1 为从左边缘右滑（默认）；其他方向不支持，手势关闭 */
    private int nDirectionMode = 1;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /** 开启手势（方向为 1 时） */
    public void bind() {
        // Reapplies the stored mode, so a mode set before binding still takes effect.
        setEnableGesture(nDirectionMode == 1);
    }

    public void setDirectionMode(int mode) {
        nDirectionMode = mode;
        setEnableGesture(mode == 1);
    }

    /** 关闭界面：finishAnim 时滑出后关闭，否则直接关闭 */
    public void startFinishAnim() {
        if (finishAnim) {
            scrollToFinishActivity();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
