/*
 * Decodes a raw GIF resource into a Movie and redraws it every animation frame, picking the frame
 * from elapsed uptime. setMovieResource resets the clock and asks for a new layout. onMeasure
 * sizes the view to the image. onDraw scales the frame to fit, centers it and schedules the next
 * frame while the view is visible.
 */
package cn.m.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放 GIF 动画的 View
 * gifView.setMovieResource(R.raw.load);
 * 图按比例缩放居中显示，循环播放
 */
public class GifView extends View {

    // GIF 没写帧时长时一轮按 1 秒算
    private static final int DEFAULT_DURATION = 1000;

    private Movie mMovie;
    /**
     * Zero means not started; the first draw stores the current uptime here.
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie 在硬件加速的画布上画不出来
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置要播放的 GIF（raw 资源），从头播放
     */
    public void setMovieResource(int resId) {
        // Cleared first, so a failed decode leaves no movie and the view draws nothing.
        mMovie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMovieStart = 0;
        // A new image can have a different size, so measuring runs again.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no decoded image, or one with no size, the default measure is used.
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // wrap_content 时用图的大小
        int w = resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) return;

        long now = SystemClock.uptimeMillis();
        // Example: duration 1200 and 2500 ms since start give setTime(100), so playback loops.
        if (mMovieStart == 0) mMovieStart = now;
        int duration = mMovie.duration();
        if (duration <= 0) duration = DEFAULT_DURATION;
        mMovie.setTime((int) ((now - mMovieStart) % duration));

        int cw = getWidth() - getPaddingLeft() - getPaddingRight();
        int ch = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cw <= 0 || ch <= 0) return;
        // Fits the whole image: content 300x200 and a 100x100 image give scale min(3, 2) = 2, left
        // = paddingLeft + 50, top = paddingTop + 0.
        float scale = Math.min((float) cw / mMovie.width(), (float) ch / mMovie.height());
        float left = getPaddingLeft() + (cw - mMovie.width() * scale) / 2f;
        float top = getPaddingTop() + (ch - mMovie.height() * scale) / 2f;

        // save and restore keep the translate and scale from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();

        // 显示着才接着画下一帧
        if (getVisibility() == View.VISIBLE) postInvalidateOnAnimation();
    }

}
