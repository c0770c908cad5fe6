/*
 * Tracks average frame brightness on the direct path and posts code 1 with TRUE or FALSE when the
 * value crosses the threshold. shouldProcess refuses the indirect path and lets at most one direct
 * call through per interval.
 */
package app.camera.detect;

import android.os.Handler;

import app.camera.util.LuminanceHolder;

public class LuminanceDetector extends FrameProcessor {
    public static int intervalMs = 1000;
    /**
     * Static, so every instance shares this one interval.
     */
    public static long lastCheckTime = System.currentTimeMillis();
    public boolean aboveThreshold;
    public int threshold;

    @Override // app.camera.detect.FrameProcessor
    public boolean shouldProcess(boolean direct) {
        if (!direct) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastCheckTime < intervalMs) {
            return false;
        }
        lastCheckTime = currentTimeMillis;
        return true;
    }

    @Override // app.camera.detect.FrameProcessor
    public boolean accepts(boolean direct) {
        return direct;
    }

    @Override // app.camera.detect.FrameProcessor
    public void onFrame(byte[] data, int offset, int length, boolean direct) {
        int luminance;
        if (!direct) {
            return;
        }
        // An empty frame reuses the last stored luminance, which avoids dividing by a zero count.
        if (data.length == 0) {
            luminance = LuminanceHolder.luminance;
        } else {
            // Average of every 20th byte of the frame
            long sum = 0;
            long count = 0;
            // Example: 100 bytes sample indices 0, 20, 40, 60 and 80, giving a count of 5.
            for (int i = 0; i < data.length; i += 20) {
                sum += (long) (data[i] & 255);
                count++;
            }
            int average = (int) (sum / count);
            LuminanceHolder.luminance = average;
            luminance = average;
        }
        // Messages fire only when the state changes. A value equal to the threshold changes
        // nothing.
        if (luminance > this.threshold && !this.aboveThreshold) {
            this.aboveThreshold = true;
            send(1, Boolean.TRUE);
        }
        if (luminance < this.threshold && this.aboveThreshold) {
            this.aboveThreshold = false;
            send(1, Boolean.FALSE);
        }
    }

    public LuminanceDetector(Handler handler) {
        super(handler);
        this.threshold = 100;
        // Because it starts above, no TRUE message is sent until the value first drops below 100.
        this.aboveThreshold = true;
    }
}
