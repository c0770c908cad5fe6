/*
 * Repeats a callback on a java.util.Timer and reposts each tick to the main looper, where it
 * counts ticks and stops once the total is reached. Starting again cancels the previous timer, and
 * ticks from a replaced timer are dropped.
 */
package cn.nr19.u;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器：count/finish 在UI线程回调（后台线程回调的版本见 UTimerChildThread）
 */
public class UTimer {

    private Timer timer;
    private int TOTAL, COUNT;
    private OnListener listener;
    private Context ctx;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 界面关闭后自动停止，不再回调 */
    public boolean autoKill;

    /**
     * Stores the context checked by autoKill; without it the timer is never treated as killed.
     */
    public UTimer inin(Context ctx) {
        this.ctx = ctx;
        return this;
    }

    public void setOnListener(OnListener listener) {
        this.listener = listener;
    }

    /** 不限次数，每 second 毫秒回调一次，直到 stop() */
    public void start(int second) {
        start(0, second);
    }

    /** total 为 0 时不限次数；second 为间隔（毫秒） */
    public void start(int total, int second) {
        TOTAL = total;
        COUNT = 0;
        stop();
        timer = new Timer();
        final Timer cur = timer;
        // The first tick comes one interval after start, then every interval.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // A tick queued before stop or a restart belongs to an old timer and is
                    // ignored.
                    if (timer != cur) return;
                    // No listener, or a finishing activity with autoKill set, stops the timer.
                    if (listener == null || (autoKill && isKilled())) {
                        stop();
                        return;
                    }
                    COUNT++;
                    listener.count(COUNT);
                    // Example: total 3 gives counts 1, 2 and 3, then finish after the third count.
                    if (TOTAL != 0 && TOTAL <= COUNT) {
                        stop();
                        if (listener != null) listener.finish();
                    }
                });
            }
        }, second, second);
    }

    public void start(int total, int second, OnListener listener) {
        this.listener = listener;
        start(total, second);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 停止计时，不再回调 */
    public void kill() {
        stop();
    }

    private boolean isKilled() {
        return ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed());
    }

    public interface OnListener {
        void count(int times);
        void finish();
    }
}
