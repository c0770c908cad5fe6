/*
 * Runs one processor on the direct path. First onFrame gets the raw bytes with offset and length,
 * then onResult gets the frame, both with direct set to true.
 */
package app.camera.detect;

import app.camera.core.scan.model.Frame;

public final class FrameTask implements Runnable {
    public final byte[] data;
    public final FrameProcessor detector;
    public final Frame frame;
    public final int length;
    public final int offset;

    @Override
    public final void run() {
        this.detector.onFrame(this.data, this.offset, this.length, true);
        this.detector.onResult(this.frame, true);
    }

    public FrameTask(FrameProcessor detector, ServerManager serverManager, Frame frame, byte[] data, int offset, int length) {
        this.detector = detector;
        this.frame = frame;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
