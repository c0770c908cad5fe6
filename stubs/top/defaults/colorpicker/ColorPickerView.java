/*
 * Stand-in for top.defaults colorpicker's ColorPickerView, not served by any registry: a colour
 * wheel (hue round the circle, saturation out from the centre) that picks a colour by touch and
 * tells its subscribed observers. Brightness and alpha come from the initial colour (alpha only
 * when enabled). Written from the project's callers; only the members they use.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A single View that paints only the hue-saturation wheel, unlike the library's ColorPickerView,
 * which is a LinearLayout that also holds brightness and alpha sliders; here brightness and alpha
 * change only through setInitialColor and the two enable setters, never by touch.
 */
public class ColorPickerView extends View {

    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private int initialColor = Color.WHITE;
    private boolean enabledAlpha;
    private boolean enabledBrightness = true;
    private float radius;
    private float cx;
    private float cy;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
    }

    public void setInitialColor(int color) {
        initialColor = color;
        Color.colorToHSV(color, hsv);
        alpha = enabledAlpha ? Color.alpha(color) : 0xFF;
        invalidate();
        notifyColor(false);
    }

    public void setEnabledAlpha(boolean enable) {
        enabledAlpha = enable;
        alpha = enable ? Color.alpha(initialColor) : 0xFF;
        notifyColor(false);
    }

    public void setEnabledBrightness(boolean enable) {
        enabledBrightness = enable;
        if (!enable) hsv[2] = 1f;
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /** Back to the initial colour. */
    public void reset() {
        setInitialColor(initialColor);
    }

    /** Adds an observer and tells it the current colour at once. */
    public void subscribe(ColorObserver observer) {
        if (observer == null || observers.contains(observer)) return;
        observers.add(observer);
        observer.onColor(getColor(), false, true);
    }

    public void unsubscribe(ColorObserver observer) {
        observers.remove(observer);
    }

    private void notifyColor(boolean fromUser) {
        int color = getColor();
        for (ColorObserver o : new ArrayList<>(observers)) o.onColor(color, fromUser, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = mode == MeasureSpec.EXACTLY ? h : (mode == MeasureSpec.UNSPECIFIED || h == 0 ? w : Math.min(w, h));
        setMeasuredDimension(w, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cx = w / 2f;
        cy = h / 2f;
        radius = Math.max(1f, Math.min(w, h) / 2f - markPaint.getStrokeWidth() * 3);
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 30f % 360f, 1f, 1f});
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        Shader radial = new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        double angle = Math.toRadians(hsv[0]);
        float r = hsv[1] * radius;
        float x = cx + (float) (Math.cos(angle) * r);
        float y = cy + (float) (Math.sin(angle) * r);
        canvas.drawCircle(x, y, markPaint.getStrokeWidth() * 3, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) hue += 360f;
                hsv[0] = hue;
                hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                // with no brightness slider, a black start would make every pick black
                if (!enabledBrightness || hsv[2] < 0.05f) hsv[2] = 1f;
                invalidate();
                notifyColor(true);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
