/*
 * An overlay view that consumes every touch except a press that starts inside the rectangle set by
 * setConSeat. A short tap on it calls the listener stored by its own setOnClickListener.
 */
package cn.nr19.browser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.nr19.mbrowser.app.data.config.MColor;

/** 一个遮罩view 视图，点击后回调点击事件 */
@SuppressLint("AppCompatCustomView")
public class NullBackView extends View {

    public NullBackView(Context context) {
        super(context);
    }

    public NullBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private float _x,_y;

    private long longtime;

    private View.OnClickListener onClickListener;

    /**
     * This is the pass-through rectangle. Until setConSeat is called all four values are 0, so
     * only the point (0,0) passes through.
     */
    float startX;
    float startY;
    float endX;
    float endY;

    public void setConSeat(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Paint nPaint = new Paint();
        nPaint.setColor(MColor.msg());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               // Returning false on the press lets the whole gesture reach the views underneath.
               if((x >= startX && x <= endX) && (y >= startY && y <= endY)) //此区域内的点击不拦截
                   return false;
                _x = x;
                _y = y;
                longtime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                long re = System.currentTimeMillis() - longtime;
                // A tap counts as a click when it lasts under 200 ms and moves under 10 px on each
                // axis. For example, down at (100,100) and up at (105,108) after 150 ms fires the
                // listener; up at (115,100) does not.
                if(re < 200 && (Math.abs(x - _x) < 10) &&  (Math.abs(y - _y) < 10))
                    if(onClickListener != null)
                        onClickListener.onClick(this);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view and keeps it from the
        // views below.
        return true;
    }
}
