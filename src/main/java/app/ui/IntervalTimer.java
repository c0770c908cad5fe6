/*
 * Drives a repeating java.util.Timer that passes a 1-based tick count to the listener's onTick
 * after each delay. Once the count reaches maxCount, it stops and calls onFinish; a maxCount of 0
 * keeps ticking until stop. start and stop share the timer field under the instance lock. Each
 * task compares that field with the Timer it was scheduled on, so tasks from a stopped or
 * restarted run do nothing.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IntervalTimer {
    public int count;
    public IntervalListener listener;
    public int maxCount;
    public Timer timer;

    public IntervalTimer() {
        new ArrayList<>();
    }

    public IntervalTimer(IntervalListener listener) {
        new ArrayList<>();
        this.listener = listener;
    }

    public synchronized void start(int maxCount, int delay) {
        this.maxCount = maxCount;
        this.count = 0;
        stop();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        final Timer t = this.timer;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (IntervalTimer.this) {
                        if (IntervalTimer.this.timer != t) {
                            return;
                        }
                        if (IntervalTimer.this.listener == null) {
                            IntervalTimer.this.stop();
                            return;
                        }
                        IntervalTimer.this.listener.onTick(++IntervalTimer.this.count);
                        // Re-checked because onTick may have called stop or start. With maxCount
                        // 3, the third tick makes count 3 and falls through to finish.
                        if (IntervalTimer.this.timer != t || IntervalTimer.this.maxCount == 0 || IntervalTimer.this.maxCount > IntervalTimer.this.count) {
                            return;
                        }
                        // Stopping before onFinish lets onFinish call start without its new timer
                        // being cancelled.
                        IntervalTimer.this.stop();
                        if (IntervalTimer.this.listener != null) {
                            IntervalTimer.this.listener.onFinish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay, delay);
    }

    public synchronized void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public interface IntervalListener {
        void onFinish();

        void onTick(int i);
    }
}
