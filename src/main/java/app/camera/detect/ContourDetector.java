/*
 * Runs the shared detector on a landmark source built from each frame, and posts a DetectionResult
 * with message code 0 when the detection has non-empty text. The result field gates later calls,
 * so once it holds text no detection runs again.
 */
package app.camera.detect;

import android.graphics.PointF;
import android.os.Handler;

import app.camera.core.DetectionResult;
import app.camera.core.scan.model.Detection;
import app.camera.core.scan.model.Frame;
import app.camera.core.scan.model.source.LandmarkSource;
import app.ui.AppUtils2;

public class ContourDetector extends FrameProcessor {
    /**
     * Last detection. Each run overwrites it, even with null, until one result carries text.
     */
    public Detection result;

    @Override // app.camera.detect.FrameProcessor
    public void onResult(Frame frame, boolean direct) {
        Detection detection = this.result;
        // Once a result with non-empty text is held, every later call
        // returns here without detecting.
        if (detection != null && detection.text != null && !"".equals(detection.text)) {
            return;
        }
        // Built lazily and stored on the frame, so any other processor handed the same frame
        // reuses it.
        if (frame.landmarkSource == null) {
            frame.landmarkSource = new LandmarkSource(frame);
        }
        Detection detected = detect(frame.landmarkSource);
        this.result = detected;
        if (detected != null && detected.text != null && !"".equals(detected.text)) {
            Detection current = this.result;
            DetectionResult detectionResult = new DetectionResult();
            detectionResult.text = current.text;
            // Points are converted to PointF once, and both the list and the array copy come from
            // that conversion. The landmarks use the raw points instead.
            PointF[] pointFArray = AppUtils2.toPointFArray(current.points);
            detectionResult.pointList = AppUtils2.toPointList(pointFArray);
            detectionResult.landmarks = AppUtils2.toLandmarkList(current.points);
            detectionResult.pointArray = AppUtils2.toPointArrayCopy(pointFArray);
            send(0, detectionResult);
        }
    }

    public ContourDetector(Handler handler) {
        super(handler);
    }
}
