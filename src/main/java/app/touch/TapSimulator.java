/*
 * Injects a synthetic press at fixed screen coordinates: run builds down, move and up events at
 * (x, y), sends the first two through Instrumentation, waits 610 ms and sends the up.
 * Instrumentation's sendPointerSync cannot be used from the main thread, so run has to execute on
 * a worker thread.
 */
package app.touch;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

public class TapSimulator implements Runnable {
    public int x;
    public int y;

    public TapSimulator(int x, int y, boolean b) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        int x = this.x;
        int y = this.y;
        Instrumentation inst = new Instrumentation();
        try {
            long start = SystemClock.uptimeMillis();
            // All three events share one down time and event time, both read before anything is
            // sent.
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(start, eventTime, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent mott = MotionEvent.obtain(start, eventTime, MotionEvent.ACTION_MOVE, (float) x, (float) y, 0);
            mott.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent upEvent = MotionEvent.obtain(start, eventTime, MotionEvent.ACTION_UP, (float) x, (float) y, 0);
            upEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            inst.sendPointerSync(event);
            inst.sendPointerSync(mott);
            // Hold the press before releasing
            try {
                Thread.sleep(610);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            inst.sendPointerSync(upEvent);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
