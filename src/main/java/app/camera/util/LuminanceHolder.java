/*
 * Last average luminance, written by LuminanceDetector and reused for empty frames.
 */
package app.camera.util;

public class LuminanceHolder {
    public static int luminance = 0;
}
