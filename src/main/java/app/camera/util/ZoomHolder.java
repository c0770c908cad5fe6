/*
 * Process-wide zoom value, starting at 0.
 */
package app.camera.util;

public final class ZoomHolder {
    public static float zoom = 0.0f;
}
