/*
 * A SeekBar shown vertically: the superclass works with width and height swapped, the canvas is
 * rotated when drawing, and touch y is mapped to progress. onSizeChanged and onMeasure swap the
 * dimensions. onDraw rotates the canvas and records the usable height that onTouchEvent reads.
 */
package cn.nr19.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.m.cn.DensityUtils;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Track length in pixels used by onTouchEvent, set on each onDraw to the view height minus 2
     * dp.
     */
    int height;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping here makes the superclass lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        //高和宽颠倒
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //坐标变换
        canvas.rotate(90);
        // After a 90-degree clockwise turn the drawing would land left of the view, and shifting
        // by the width brings it back inside.
        canvas.translate(0, -getWidth());
        height = (getHeight()) - DensityUtils.dip2px(getContext(),2);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float y = event.getY();
                // Example: max 100, height 500 and y 250 give progress 50. setProgress clamps
                // values outside 0..max.
                setProgress((int)(getMax() * y / height));
                break;
            default:
                break;
        }
        // Every event is consumed while the bar is enabled, including those not handled above.
        return true;
    }

    //这样就可以调用这个方法刷新高度
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the swapped onSizeChanged after each change keeps the superclass layout in
        // its rotated dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }


}
