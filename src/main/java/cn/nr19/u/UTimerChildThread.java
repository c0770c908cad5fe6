/*
 * Runs a repeating java.util.Timer task that counts ticks, reports each one to a listener, and
 * finishes after an optional total. Each start cancels the running timer and schedules on a new
 * one. Each task keeps its own Timer, so when an older task stops itself, a newer timer is left
 * alone. start, stop and stopOwn are synchronized on this object.
 */
package cn.nr19.u;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检查计时
 */
public class UTimerChildThread {

    private Timer timer;
    /**
     * TOTAL is the tick limit, where 0 means no limit. COUNT is the number of ticks since the last
     * start.
     */
    private int TOTAL, COUNT;
    private OnListener listener;
    private List<Integer> timestamps = new ArrayList<>();

    public UTimerChildThread() {
    }

    public UTimerChildThread(OnListener listener) {
        this.listener = listener;
    }

    public void setOnListener(OnListener listener) {
        this.listener = listener;
    }

    public void start(int second) {
        try {
            // With a total of 0, it ticks until stopped.
            start(0, second);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void start(int total, int second) {
        TOTAL = total;
        COUNT = 0;
        // A cancelled Timer cannot schedule again, so a new one is created after stopping.
        stop();
        if (timer == null) {
            timer = new Timer();
        }
        final Timer own = timer;
        // second is both the first delay and the period, in milliseconds as Timer.schedule takes
        // them.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no listener, the task cancels its timer on its first tick.
                if (listener == null){
                    stopOwn(own);
                }else {
                    COUNT++;
                    listener.count(COUNT);
                    // Example: start(3, 1000) calls count with 1, 2 and 3, then cancels and calls
                    // finish.
                    if (TOTAL != 0 && TOTAL <= COUNT) {
                        stopOwn(own);
                        if (listener != null) {
                            listener.finish();
                        }
                    }
                }
            }
        }, second, second);
    }

    public void start(int total, int second, OnListener listener) {
        this.listener = listener;
        start(total, second);
    }

    public synchronized void stop() {
        if (timer!= null){
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void stopOwn(Timer own) {
        own.cancel();
        // The field is only cleared if it still holds this task's timer and not one from a later
        // start.
        if (timer == own) {
            timer = null;
        }
    }

    public float getTimes() {
        return COUNT;
    }

    public boolean isRunIng(){
        return timer != null;
    }

    public interface OnListener {
        void count(int times);
        void finish();
    }
}
