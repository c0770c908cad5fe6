/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 */
package cn.simonlee.xcodescanner.core;

import android.content.Context;
import android.graphics.SurfaceTexture;

public interface CameraScanner {

    interface CameraListener {
        void openCameraSuccess(int frameWidth, int frameHeight, int frameDegree);

        void openCameraError();

        void noCameraPermission();

        void cameraDisconnected();

        void cameraBrightnessChanged(int brightness);
    }

    void openCamera(Context context);

    void closeCamera();

    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void setPreviewSize(int width, int height);

    void setFrameRect(int left, int top, int right, int bottom);

    void setGraphicDecoder(GraphicDecoder graphicDecoder);

    void openFlash();

    void closeFlash();

    boolean isFlashOpened();

    void detach();
}
