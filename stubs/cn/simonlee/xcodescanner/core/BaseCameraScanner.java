/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 * Shared state of both scanners: opening "succeeds" at the preview size, but no frame ever arrives.
 */
package cn.simonlee.xcodescanner.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

abstract class BaseCameraScanner implements CameraScanner {

    protected CameraListener mCameraListener;
    protected SurfaceTexture mSurfaceTexture;
    protected GraphicDecoder mGraphicDecoder;
    protected final Rect mFrameRect = new Rect();
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected boolean mOpened;
    protected boolean mFlashOpened;

    BaseCameraScanner(CameraListener cameraListener) {
        mCameraListener = cameraListener;
    }

    @Override
    public void openCamera(Context context) {
        // Unlike the library, which opens the device camera, this opens nothing and reports
        // success at once with the stored preview size and degree 0.
        mOpened = true;
        if (mCameraListener != null) mCameraListener.openCameraSuccess(mPreviewWidth, mPreviewHeight, 0);
    }

    @Override
    public void closeCamera() {
        mOpened = false;
        mFlashOpened = false;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    @Override
    public void setFrameRect(int left, int top, int right, int bottom) {
        mFrameRect.set(left, top, right, bottom);
    }

    @Override
    public void setGraphicDecoder(GraphicDecoder graphicDecoder) {
        mGraphicDecoder = graphicDecoder;
    }

    @Override
    public void openFlash() {
        if (mOpened) mFlashOpened = true;
    }

    @Override
    public void closeFlash() {
        mFlashOpened = false;
    }

    @Override
    public boolean isFlashOpened() {
        return mFlashOpened;
    }

    @Override
    public void detach() {
        closeCamera();
        mGraphicDecoder = null;
        mCameraListener = null;
        mSurfaceTexture = null;
    }
}
