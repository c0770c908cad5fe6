/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 * The camera2 scanner.
 */
package cn.simonlee.xcodescanner.core;

public class NewCameraScanner extends BaseCameraScanner {
    public NewCameraScanner(CameraListener cameraListener) {
        super(cameraListener);
    }
}
