/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 * The android.hardware.Camera scanner.
 */
package cn.simonlee.xcodescanner.core;

public class OldCameraScanner extends BaseCameraScanner {
    public OldCameraScanner(CameraListener cameraListener) {
        super(cameraListener);
    }
}
