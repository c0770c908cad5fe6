/*
 * Injects a down event and an up event at (x, y) through Instrumentation, holding between them
 * when a long press is wanted.
 */
package cn.nr19.mbrowser.ui.page.web.web;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/*
    在屏幕坐标 (x,y) 模拟一次点击；longPress 时按住超过长按时长再抬起 (用于触发文本选择)
    须在非主线程运行
*/
public class TouchEventRunnable implements Runnable {

    private final int x;
    private final int y;
    private final boolean longPress;

    public TouchEventRunnable(int x, int y, boolean longPress) {
        this.x = x;
        this.y = y;
        this.longPress = longPress;
    }

    @Override
    public void run() {
        try {
            // sendPointerSync blocks until the event is handled, so the caller's thread waits for
            // each event.
            Instrumentation inst = new Instrumentation();
            long down = SystemClock.uptimeMillis();
            inst.sendPointerSync(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The press is held 100 ms past the system long-press timeout, so it registers as a
            // long press.
            if (longPress) Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
            long up = SystemClock.uptimeMillis();
            // Both events carry the same down time, which marks them as one gesture.
            inst.sendPointerSync(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
