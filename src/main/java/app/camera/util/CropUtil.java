/*
 * Computes a centered crop of the sensor's active array for a digital zoom level. The level is
 * scaled by the camera's maximum zoom and clamped between 1 and that maximum.
 */
package app.camera.util;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

public class CropUtil {
    public static Rect cropRegion(CameraCharacteristics cameraCharacteristics, float level) {
        Float maxZoom;
        Rect rect = null;
        try {
            maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        } catch (Exception e) {
            e.printStackTrace();
            maxZoom = null;
        }
        float zoom;
        if (level == 0.0f) {
            zoom = 1.0f;
        } else {
            // Example: with a max zoom of 4, level 0.5 gives 3, and level 1 gives 5, which is
            // clamped to 4.
            zoom = 1.0f + (maxZoom * level);
        }
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        if (zoom < 1.0f) {
            zoom = 1.0f;
        }
        Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeArray == null) {
            return null;
        }
        float scale = 1.0f / zoom;
        try {
            // Example: zoom 3 on a width of 3000 keeps round(1000), so cropX is 1000 and the rect
            // spans 1000 to 2000.
            int cropX = (activeArray.width() - Math.round(activeArray.width() * scale)) / 2;
            int cropY = (activeArray.height() - Math.round(scale * activeArray.height())) / 2;
            rect = new Rect(cropX, cropY, activeArray.width() - cropX, activeArray.height() - cropY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }
}
