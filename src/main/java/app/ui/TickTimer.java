/*
 * Counts ticks on a java.util.Timer thread and posts each count to an Android Handler, so
 * TickListener callbacks run on the handler's thread rather than the timer's. The handler calls
 * onTick while the count is below maxTicks. On the tick that reaches maxTicks, it calls onFinish
 * and stop instead; a maxTicks of 0 keeps ticking until stop. stop cancels the Timer and removes
 * queued tick messages, so no tick is delivered after it.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TickTimer {
    public Timer timer;
    public int maxTicks;
    public TickListener listener = null;
    // ticks are delivered on the thread that created this timer
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                // With maxTicks 3 the listener sees onTick(1), onTick(2) and then onFinish; the
                // third tick gets no onTick.
                if (TickTimer.this.maxTicks == 0 || TickTimer.this.maxTicks > message.arg1) {
                    TickListener tickListener = TickTimer.this.listener;
                    if (tickListener != null) {
                        tickListener.onTick(message.arg1);
                    }
                } else {
                    TickListener tickListener2 = TickTimer.this.listener;
                    if (tickListener2 != null) {
                        tickListener2.onFinish();
                    }
                    TickTimer.this.stop();
                }
            }
            return false;
        }
    });
    public int ticks = 0;

    public TickTimer() {
        new ArrayList<>();
    }

    public interface TickListener {
        void onFinish();

        void onTick(int i);
    }

    public void start(int maxTicks, int interval) {
        this.maxTicks = maxTicks;
        this.ticks = 0;
        // Cancels the previous run and discards its queued ticks before a new Timer is made.
        stop();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    TickTimer.this.ticks++;
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = TickTimer.this.ticks;
                    Handler handler = TickTimer.this.handler;
                    // Without a handler there is nowhere to deliver ticks, so the timer is
                    // cancelled.
                    if (handler == null) {
                        Timer timer = TickTimer.this.timer;
                        if (timer != null) {
                            timer.cancel();
                            return;
                        }
                        return;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, interval, interval);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
    }
}
