/*
 * Pairs a BaseCameraView with the CameraController built from the given context, and keeps the
 * view.
 */
package app.camera.util;

import android.content.Context;

import com.google.android.cameraview.BaseCameraView;

import app.camera.core.CameraController;

public final class CameraViewHolder extends CameraController {
    public final BaseCameraView view;

    public CameraViewHolder(BaseCameraView baseCameraView, Context context) {
        super(context);
        this.view = baseCameraView;
    }
}
