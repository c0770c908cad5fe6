/*
 * Detects on a luma source wrapped around each frame's raw bytes. When the detection has non-empty
 * text, it posts a DetectionResult with code 0 whose points are mapped from detector coordinates
 * into a preview space centered on zero. Detection runs on every call, and each run overwrites the
 * result field. The mapping reads the shared CameraSettings zoom parameters along with the
 * rotation and mirror flags.
 */
package app.camera.detect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;

import app.camera.core.CameraSettings;
import app.camera.core.DetectionResult;
import app.camera.core.scan.ZoomParams;
import app.camera.core.scan.model.Detection;
import app.camera.core.scan.model.Frame;
import app.camera.core.scan.model.FrameData;
import app.camera.core.scan.model.FrameRequest;
import app.camera.core.scan.model.Point2;
import app.camera.core.scan.model.source.LumaSource;
import app.ui.AppUtils2;

public class FaceDetector extends FrameProcessor {
    public Detection result;

    @Override // app.camera.detect.FrameProcessor
    public void onResult(Frame frame, boolean direct) {
        Detection create = this.detector.create(new FrameRequest(new LumaSource(new FrameData(frame.data, frame.width, frame.height))));
        this.result = create;
        if (create != null && create.text != null && !"".equals(create.text)) {
            Detection detection = this.result;
            DetectionResult detectionResult = new DetectionResult();
            detectionResult.text = detection.text;
            Point2[] points = detection.points;
            PointF[] mappedPoints = null;
            // Mapped points stay null when there are no points or no active crop rectangle. The
            // landmarks below still use the raw points.
            if (!(points == null || points.length == 0)) {
                ZoomParams zoomParams = CameraSettings.zoomParams;
                if (zoomParams.activeRect != null) {
                    float offsetX = zoomParams.offsetX;
                    float offsetY = zoomParams.offsetY;
                    float width = zoomParams.width;
                    float height = zoomParams.height;
                    float scaleX;
                    float scaleY;
                    // Rotated or mirrored previews swap the preview sides used for scaling
                    if (!CameraSettings.isRotated() && !CameraSettings.isMirrored()) {
                        ZoomParams current = CameraSettings.zoomParams;
                        // The scale is the covered span (offset plus size) over one preview side.
                        // For example, offsetX 0, width 1000 and previewHeight 500 give a scaleX
                        // of 2.
                        scaleX = (offsetX + width) / current.previewHeight;
                        scaleY = (offsetY + height) / current.previewWidth;
                    } else {
                        ZoomParams current = CameraSettings.zoomParams;
                        scaleX = (offsetX + width) / current.previewWidth;
                        scaleY = (offsetY + height) / current.previewHeight;
                    }
                    mappedPoints = new PointF[points.length];
                    for (int i = 0; i < points.length; i++) {
                        float x;
                        float y;
                        // Rotation is tested first, so a preview that is both rotated and mirrored
                        // takes this branch. In every branch, the point's y is added to the crop's
                        // left and its x to the crop's top.
                        if (CameraSettings.isRotated()) {
                            Rect activeRect = CameraSettings.zoomParams.activeRect;
                            // Example: left 100, point y 30, scaleX 2 and width 1000 give x = 130
                            // * 2 - 500 = -240.
                            x = (activeRect.left + points[i].y) * scaleX - width / 2.0f;
                            y = (activeRect.top + points[i].x) * scaleY - height / 2.0f;
                        } else if (CameraSettings.isMirrored()) {
                            Rect activeRect = CameraSettings.zoomParams.activeRect;
                            // When mirrored, the scaled position is subtracted from the offset,
                            // which flips the axis, and the result is then recentred by half the
                            // size.
                            x = width / 2.0f + (offsetX - (activeRect.left + points[i].y) * scaleX);
                            y = offsetY - (activeRect.top + points[i].x) * scaleY + height / 2.0f;
                        } else {
                            Rect activeRect = CameraSettings.zoomParams.activeRect;
                            x = width / 2.0f + offsetX - (activeRect.top + points[i].x) * scaleX;
                            y = (activeRect.left + points[i].y) * scaleY - height / 2.0f;
                        }
                        mappedPoints[i] = new PointF(x, y);
                    }
                }
            }
            detectionResult.pointList = AppUtils2.toPointList(mappedPoints);
            detectionResult.landmarks = AppUtils2.toLandmarkList(detection.points);
            detectionResult.pointArray = AppUtils2.toPointArrayCopy(mappedPoints);
            send(0, detectionResult);
        }
    }

    public FaceDetector(Handler handler) {
        super(handler);
    }
}
