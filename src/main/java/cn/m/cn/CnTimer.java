package cn.m.cn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 计时器，回调都在主线程
 *
 * new CnTimer().start(5, 1000, listener)   每秒 count(1)…count(5)，然后 finish()
 * new CnTimer().start(0, 1000, listener)   次数为 0 时一直 count，直到 stop()
 * timer.inin(ctx).setOnListener(listener); timer.start(100);   每 100 毫秒 count，直到 stop()
 *
 * 再次 start 会从头计起；stop() 只停下，不回调 finish()
 */
public class CnTimer {

    public interface OnListener {
        /**
         * 第 i 次计时，从 1 起
         */
        void count(int i);

        /**
         * 计满次数
         */
        void finish();
    }

    private Handler nHandler;
    private OnListener nListener;

    private int nTimes;      // 总次数，0 不限
    private long nInterval;  // 间隔，毫秒
    private int nCount;      // 已计次数
    private Runnable nTask;  // 本轮计时的任务，stop 或重新 start 后作废

    public CnTimer() {
        nHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 在 ctx 所在的主线程上计时
     */
    public CnTimer inin(Context ctx) {
        if (ctx != null) nHandler = new Handler(ctx.getMainLooper());
        return this;
    }

    public void setOnListener(OnListener listener) {
        nListener = listener;
    }

    /**
     * 每 interval 毫秒计一次，不限次数
     */
    public void start(long interval) {
        start(0, interval);
    }

    /**
     * 每 interval 毫秒计一次，共 times 次（0 不限）
     */
    public void start(int times, long interval) {
        stop();
        nTimes = times;
        nInterval = interval < 0 ? 0 : interval;
        nCount = 0;
        nTask = new Runnable() {
            @Override
            public void run() {
                if (nTask != this) return;
                nCount++;
                if (nListener != null) nListener.count(nCount);
                // count 里可能已 stop 或重新 start
                if (nTask != this) return;
                if (nTimes > 0 && nCount >= nTimes) {
                    nTask = null;
                    if (nListener != null) nListener.finish();
                } else {
                    nHandler.postDelayed(this, nInterval);
                }
            }
        };
        nHandler.postDelayed(nTask, nInterval);
    }

    public void start(int times, long interval, OnListener listener) {
        setOnListener(listener);
        start(times, interval);
    }

    /**
     * 停止计时
     */
    public void stop() {
        if (nTask != null) {
            nHandler.removeCallbacks(nTask);
            nTask = null;
        }
    }

}
