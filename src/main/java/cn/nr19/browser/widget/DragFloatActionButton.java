/*
 * A floating action button that the user can drag inside its parent after holding it for 300 ms; a
 * shorter press acts as a tap. onTouchEvent drives everything. ACTION_DOWN records the time and
 * position, and ACTION_MOVE moves the button while keeping it inside the parent. ACTION_UP fires
 * the stored click listener for short presses and animates the button so half of it sits beyond
 * the side where the finger was released. isDrag, lastX/lastY and the cached parent size carry
 * state between these events.
 */
package cn.nr19.browser.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.MyApp;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DragFloatActionButton extends FloatingActionButton {
    private int lastX, lastY;
    /**
     * Time of the last ACTION_DOWN, used for both the 300 ms tap and drag thresholds.
     */
    private long nTime;
    private int parentWidth;
    private int parentHeight;
    private View.OnClickListener nOnClickListener;
    private boolean isDrag;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is kept here instead of being passed to the superclass, so clicks are
        // delivered only from ACTION_UP in onTouchEvent.
        nOnClickListener = l;
    }

    /**
     * Called once as a drag begins. It uses the window width from MyApp rather than the parent
     * width, and pulls a button that is partly off either side back to 5 dp inside.
     */
    private void rePosition() {
        if(getX() < 0) {
            setX(DensityUtils.dip2px(getContext(),5));
        }else
        if(getX() > (MyApp.winInfo.width-getWidth())) {
            setX((MyApp.winInfo.width-getWidth()) - DensityUtils.dip2px(getContext(),5));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x2 = (int) event.getRawX();
        int y2 = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                nTime = System.currentTimeMillis();
                setPressed(true);
                isDrag = false;
                // Stops scrolling parents from taking over a gesture that may become a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                 /*
                 记录ImagView当前的位置
                  */
                lastX = x2;
                lastY = y2;
                // The parent size is cached here and is used for clamping and snapping until the
                // next press.
                if(getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 移动中动态设置位置

                if(isDrag|| System.currentTimeMillis() - nTime >= 300) {
                    // A parent that has not been measured gives no bounds to clamp against, so the
                    // drag is abandoned.
                    if(parentHeight<=0||parentWidth==0)
                    {
                        isDrag = false;
                        break;
                    }
                }else{
                    // Moves within 300 ms of the press, before a drag has started, are not
                    // consumed.
                    return false;
                }

                // Runs only on the first move of a drag.
                if (!isDrag) {
                    rePosition();
                }
                isDrag = true;
                // 获取到手指处的横坐标和纵坐标
                int dx = x2 - lastX;
                int dy = y2 - lastY;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // A move with no change in position resets isDrag and leaves the button where it
                // is.
                if (distance == 0) {
                    isDrag = false;
                    break;
                }
                // Deltas are in raw screen pixels and are added to the view's position within the
                // parent.
                float x = getX() + dx;
                float y = getY() + dy;
                // 检测是否到达边缘 左上右下
                x = x < 0 ? 0 : x > parentWidth
                        - getWidth() ? parentWidth - getWidth() : x;
                if (y < 0) {
                    y = 0;
                } else if (y + getHeight() > parentHeight) {
                    y = parentHeight - getHeight();
                }
                // Example: a parent width of 1080 and a button width of 150 limit x to 0..930. y
                // is limited the same way against the parent height.
                setX(x);
                setY(y);

                // The new finger position becomes the base for the next delta.
                lastX = x2;
                lastY = y2;
                break;

            case MotionEvent.ACTION_UP:
                // Any release within 300 ms of the press counts as a tap, however far the finger
                // moved.
                if(System.currentTimeMillis() - nTime < 300 && nOnClickListener != null) {
                    nOnClickListener.onClick(this);
                }

                int right = parentWidth / 2;
                int mright = getWidth() / 2;
                // Snapping runs whenever isNotDrag is false. That includes a tap on a button that
                // is not resting exactly at x 0 or at the right limit.
                if (!isNotDrag()) {

                    setPressed(false);

                    // The side is chosen by the release point against half the parent width. With
                    // parent 1080 and button 150 the target x is 1005 on the right or -75 on the
                    // left, leaving half the button past the edge.
                    if (x2 >= right) {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this,"x",getX(),(parentWidth - getWidth() + mright));
                        oa.setInterpolator(new DecelerateInterpolator());//减速
                        oa.setDuration(500);
                        oa.start();
                    }else {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this,"x",getX(), - mright);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                    }
                }
                isDrag = false;
                break;
        }
        // 如果是拖拽则消耗事件，否则正常传递即可。
        return !isNotDrag() || super.onTouchEvent(event);
    }

    /**
     * True only when no drag is active and the button sits exactly at the left or right clamp
     * limit.
     */
    private boolean isNotDrag() {
        return (!isDrag)
                && (getX() == 0 || getX() == (parentWidth - getWidth()));
    }
}
