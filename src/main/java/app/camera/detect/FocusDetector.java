/*
 * Runs detection on a luma source cached on the frame until a result with text is held. When text
 * appears, it posts the points with code 3 and a DetectionResult with code 0. When the held result
 * has points but null text, it measures the target's size from those points and posts them. Every
 * 500 ms it also adjusts the shared CameraSettings zoom and posts the new value as a string with
 * code 2. The fields lastTime and lastValue carry the previous zoom step between calls.
 */
package app.camera.detect;

import android.graphics.PointF;
import android.os.Handler;

import app.camera.core.CameraSettings;
import app.camera.core.DetectionResult;
import app.camera.core.scan.ZoomParams;
import app.camera.core.scan.model.Detection;
import app.camera.core.scan.model.Frame;
import app.camera.core.scan.model.Point2;
import app.camera.core.scan.model.source.LumaSource;
import app.ui.AppUtils2;

public class FocusDetector extends FrameProcessor {
    /**
     * Starts at 0, so the 500 ms wait never holds back the first zoom step.
     */
    public long lastTime = 0;
    public int lastValue = 0;
    public Detection result;

    @Override // app.camera.detect.FrameProcessor
    public void onResult(Frame frame, boolean direct) {
        Detection detection = this.result;
        // Detection only runs while no result with non-empty text is held; a held text result
        // skips both blocks.
        if (detection == null || detection.text == null || "".equals(detection.text)) {
            if (frame.lumaSource == null) {
                frame.lumaSource = new LumaSource(frame);
            }
            this.result = detect(frame.lumaSource);
            if (this.result != null && this.result.text != null && !"".equals(this.result.text)) {
                send(3, AppUtils2.toPointFArray(this.result.points));
                Detection detected = this.result;
                DetectionResult detectionResult = new DetectionResult();
                detectionResult.text = detected.text;
                PointF[] pointFArray = AppUtils2.toPointFArray(detected.points);
                detectionResult.pointList = AppUtils2.toPointList(pointFArray);
                detectionResult.landmarks = AppUtils2.toLandmarkList(detected.points);
                detectionResult.pointArray = AppUtils2.toPointArrayCopy(pointFArray);
                send(0, detectionResult);
            }
        }
        Detection current = this.result;
        // Runs only for a result with null text. A result with text, even empty text, skips the
        // zoom logic.
        if (current != null && current.text == null) {
            Point2[] points = current.points;
            if (points != null && points.length >= 3) {
                // Stays 0 when there is no active crop rectangle. That makes the shrink test below
                // reset zoom whenever the last value was positive.
                int distance = 0;
                if (CameraSettings.zoomParams.activeRect != null && points.length >= 3) {
                    PointF center = new PointF();
                    for (Point2 point : points) {
                        center.x += point.x;
                        center.y += point.y;
                    }
                    center.x /= (float) points.length;
                    center.y /= (float) points.length;
                    int dx = (int) (center.x - points[0].x);
                    int dy = (int) (center.y - points[0].y);
                    ZoomParams zoomParams = CameraSettings.zoomParams;
                    float scale = (float) zoomParams.offsetX / zoomParams.activeRect.height();
                    // Distance from the centroid to the first point, scaled to the preview
                    distance = (int) (Math.sqrt(dy * dy + dx * dx) / Math.sqrt(2.0d) * 2.0d * scale);
                }
                if (points.length >= 3) {
                    send(3, AppUtils2.toPointFArray(points));
                }
                if (System.currentTimeMillis() - this.lastTime >= 500) {
                    // Reset zoom when the target shrinks, otherwise zoom in while it is still small
                    if (distance < this.lastValue * 0.8f) {
                        CameraSettings.zoom = 0.0f;
                    } else if (distance < (CameraSettings.zoomParams.offsetX / 3) * 2) {
                        CameraSettings.zoom = (float) (CameraSettings.zoom + 0.07d);
                    }
                    this.lastTime = System.currentTimeMillis();
                    this.lastValue = distance;
                    send(2, CameraSettings.zoom + "");
                }
            }
        }
    }

    public FocusDetector(Handler handler) {
        super(handler);
    }
}
