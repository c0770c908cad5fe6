/*
 * Holds a view at a set alpha and a scale about its center through a zero-length, fill-after
 * Animation attached to the view. getOrCreate keeps one instance per view in a static WeakHashMap
 * and replaces it once the view's current animation is a different object, so changes land on the
 * animation actually attached. The view is held weakly, and the transformation is skipped once it
 * has been collected.
 */
package view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewScaleAnimation extends Animation {

    public static final WeakHashMap<View, ViewScaleAnimation> instances;
    public final Camera camera;
    public float alpha;

    public float scaleX;
    public float scaleY;
    public final WeakReference<View> targetView;

    public ViewScaleAnimation(View view) {
        this.camera = new Camera();
        this.alpha = 1.0F;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        new RectF();
        new RectF();
        new Matrix();
        this.setDuration(0L);
        // Fill-after keeps the alpha and scale applied after the zero-length run ends.
        this.setFillAfter(true);
        view.setAnimation(this);
        this.targetView = new WeakReference<View>(view);
    }

    @Override
    public void applyTransformation(float progress, Transformation transformation) {
        View view = this.targetView.get();
        if (view != null) {
            transformation.setAlpha(this.alpha);
            Matrix matrix = transformation.getMatrix();
            float viewWidth = (float) view.getWidth();
            float viewHeight = (float) view.getHeight();
            float centerX = viewWidth / 2.0F;
            float centerY = viewHeight / 2.0F;
            float scaleX = this.scaleX;
            float scaleY = this.scaleY;

            // scale around the view's center
            if (scaleX != 1.0F || scaleY != 1.0F) {
                matrix.postScale(scaleX, scaleY);
                // postScale grows the view from its top-left corner, so it is shifted back by half
                // the growth: width 100 at scaleX 2 becomes 200 wide and moves by
                // (200-100)*-(50/100) = -50, keeping the center at 50.
                matrix.postTranslate((scaleX * viewWidth - viewWidth) * -(centerX / viewWidth), (scaleY * viewHeight - viewHeight) * -(centerY / viewHeight));
            }

            matrix.postTranslate(0.0F, 0.0F);
        }
    }

    static {
        Integer.valueOf(Build.VERSION.SDK).intValue();
        instances = new WeakHashMap<View, ViewScaleAnimation>();
    }

    public static ViewScaleAnimation getOrCreate(View view) {
        WeakHashMap<View, ViewScaleAnimation> cache = instances;
        ViewScaleAnimation animation = cache.get(view);
        // A cached instance is reused only while it is still the view's animation.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewScaleAnimation(view);
            cache.put(view, animation);
        }
        return animation;
    }

    public void setAlpha(float alpha2) {
        if (this.alpha != alpha2) {
            this.alpha = alpha2;
            View view = this.targetView.get();
            if (view != null) {
                // Invalidating makes the view redraw with the new alpha; the scale fields are
                // plain fields and trigger no redraw.
                view.invalidate();
            }
        }
    }
}
