/*
 * Base class for frame processors, whose subclasses override the no-op hooks. The detect method
 * wraps a source in a FrameRequest for the shared DetectorFactory. The send method posts messages
 * to a handler held by weak reference, so the processor does not keep it alive. After release the
 * reference is null and send does nothing.
 */
package app.camera.detect;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.camera.core.scan.DetectorFactory;
import app.camera.core.scan.model.Detection;
import app.camera.core.scan.model.Frame;
import app.camera.core.scan.model.FrameRequest;
import app.camera.core.scan.model.FrameSource;

public abstract class FrameProcessor {
    public DetectorFactory detector = DetectorFactory.getInstance();
    public WeakReference<Handler> handlerRef;

    /**
     * Defaults to false. DispatchTask passes this value into each Job it builds.
     */
    public boolean accepts(boolean direct) {
        return false;
    }

    public void onFrame(byte[] data, int offset, int length, boolean direct) {
    }

    public void onResult(Frame frame, boolean direct) {
    }

    public boolean shouldProcess(boolean direct) {
        return true;
    }

    public void release() {
        this.handlerRef.clear();
        this.handlerRef = null;
    }

    public Detection detect(FrameSource frameSource) {
        return this.detector.create(new FrameRequest(frameSource));
    }

    // Posts a message to the handler while it is still alive
    public void send(int what, Object obj) {
        WeakReference<Handler> weakReference = this.handlerRef;
        if (weakReference != null && weakReference.get() != null) {
            Message.obtain(this.handlerRef.get(), what, obj).sendToTarget();
        }
    }

    public FrameProcessor(Handler handler) {
        this.handlerRef = new WeakReference<>(handler);
    }
}
