/*
 * Stand-in for XCodeScanner 1.1 (cn.simonlee.xcodescanner), not served by any registry: a plain scanner stand-in with no camera frames, so the decoder reports nothing found.
 * A TextureView that scales and rotates the camera frame to fill itself.
 */
package cn.simonlee.xcodescanner.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdjustTextureView extends TextureView {

    public AdjustTextureView(Context context) {
        super(context);
    }

    public AdjustTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Maps a frame of the given size and rotation onto this view, centre-cropped. */
    public void setImageFrameMatrix(int frameWidth, int frameHeight, int frameDegree) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || frameWidth == 0 || frameHeight == 0) return;
        boolean swap = frameDegree % 180 != 0;
        float fw = swap ? frameHeight : frameWidth;
        float fh = swap ? frameWidth : frameHeight;
        float scale = Math.max(w / fw, h / fh);
        Matrix matrix = new Matrix();
        matrix.setScale(fw * scale / w, fh * scale / h, w / 2f, h / 2f);
        matrix.postRotate(frameDegree % 360, w / 2f, h / 2f);
        setTransform(matrix);
    }
}
