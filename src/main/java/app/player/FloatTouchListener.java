/*
 * Touch handler for a resize handle on the floating player. A press records the pointer's screen
 * position and turns off window dragging. Each move changes the width by the horizontal distance
 * since the last event, derives a height, and reports both to the controller's size listener.
 * Release turns dragging back on. All position and size state lives on the shared VmController.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;

import cn.wellalix.utils.FloatPlayerUtils;
import cn.nr19.dkplayer.VmController;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;
import com.lzf.easyfloat.EasyFloat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Resizes the floating player while the touched view is dragged.
public final class FloatTouchListener implements View.OnTouchListener {

    public final VmController controller;

    public FloatTouchListener(VmController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Other actions, such as cancel,
        // change nothing but are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-relative, so they stay comparable even if the touched
                // view moves or resizes.
                this.controller.setDX(event.getRawX());
                this.controller.setDY(event.getRawY());
                controller.setLashening(true);
                // the floating window stops following drags while resizing
                FloatPlayerUtils floatPlayerUtils = FloatPlayerUtils.INSTANCE;
                EasyFloat.appFloatDragEnable(false, "floatplayer");
                break;
            case MotionEvent.ACTION_UP:
                controller.setLashening(false);
                floatPlayerUtils = FloatPlayerUtils.INSTANCE;
                EasyFloat.appFloatDragEnable(true, "floatplayer");
                break;
            case MotionEvent.ACTION_MOVE:
                // Width grows by the rightward movement since the last event: width 600, last x
                // 500, now 540 gives 600 - (500 - 540) = 640.
                int realW = this.controller.getWidth() - (int)(this.controller.getDX() - event.getRawX());
                if (realW < this.controller.getMinWidth()) {
                    realW = this.controller.getMinWidth();
                }

                // The maximum is checked after the minimum, so if the minimum exceeds the maximum,
                // the maximum wins.
                if (realW > this.controller.getMaxWidth()) {
                    realW = this.controller.getMaxWidth();
                }

                // height follows the video's aspect ratio once its size is known
                int realH = this.controller.getMinWidth();
                // The controller's wrapper is protected; the player it wraps gives the same video size.
                MediaPlayerControl controller = this.controller.getVmPlayer();
                // A zero video width means no size is known yet; the check also keeps the division
                // below from dividing by zero.
                if (controller.getVideoSize()[0] != 0) {
                    controller = this.controller.getVmPlayer();
                    double videoH = controller.getVideoSize()[1];
                    controller = this.controller.getVmPlayer();
                    // The ratio is height over width: a 1920x1080 video gives 0.5625, so a 640
                    // width yields height 360. Without a known size, the height stays equal to the
                    // minimum width.
                    double videoRad = videoH / controller.getVideoSize()[0];
                    realH = (int)(videoRad * realW);
                }

                Function2<Integer, Integer, Unit> sizeListener = this.controller.getWindowSizeChangeListener();
                if (sizeListener != null) {

                    // This only reports the size; this handler does not resize the window itself.
                    sizeListener.invoke(realW, realH);
                }

                // Resetting the reference point makes each move incremental rather than measured
                // from the press.
                this.controller.setDX(event.getRawX());
                this.controller.setDY(event.getRawY());
                break;
        }
        return true;
    }
}
