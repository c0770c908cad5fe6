/*
 * A floating action button that the user can drag inside its parent. When released after a drag,
 * it slides to the nearer side edge with half of it hidden. onTouchEvent does all the work:
 * ACTION_DOWN records the time, the raw start point and the parent size; ACTION_MOVE moves the
 * button by the raw finger delta once 300 ms have passed; ACTION_UP fires the stored click
 * listener on a quick release and starts the edge-snap animation. The click listener is kept in
 * this class rather than handed to the superclass, so clicks come only from that timing check.
 */
package cn.nr19.mbrowser.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.nr19.mbrowser.App;
import cn.nr19.u.utils.Fun;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DragFloatActionButton extends FloatingActionButton {
    /**
     * Parent size, captured on each ACTION_DOWN. Dragging only happens while the height is
     * positive and the width is non-zero.
     */
    private int parentHeight;
    /**
     * Raw screen coordinates of the previous touch point. Each move adds the difference from this
     * point and then advances it to the current point.
     */
    private int lastX;
    private int lastY;
    private int parentWidth;
    /**
     * Set once a move has started shifting the button in the current gesture. It is cleared on
     * ACTION_UP, on zero-length moves and when the parent size is unknown.
     */
    private boolean isDrag;
    /**
     * Time of the last ACTION_DOWN, used for the 300 ms press window in both MOVE and UP.
     */
    private long nTime;
    private View.OnClickListener nOnClickListener;
    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored here; onTouchEvent calls it on a quick release, and the
        // superclass never receives it.
        nOnClickListener = l;
    }

    /**
     * Pulls a button that lies partly outside 0..App.getWinInfo().width back inside, leaving the
     * Fun.dip2px value of 5 as a margin. It is called once when a drag begins, so a half-hidden,
     * snapped button is brought fully back before it follows the finger.
     */
    private void rePosition() {
        if (getX() < 0) {
            setX(Fun.dip2px(getContext(), 5));
        }
        else if (getX() > App.getWinInfo().width - getWidth()) {
            setX(App.getWinInfo().width - getWidth() - Fun.dip2px(getContext(), 5));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x,y=0f;     //新位置
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                nTime = System.currentTimeMillis();
                setPressed(true);
                isDrag = false;  //标记未被拖动
                getParent().requestDisallowInterceptTouchEvent(true);   //通知父级布局不要干扰ta
                lastX = rawX; //按下时的位移
                lastY = rawY;
                if (getParent() != null) {
                    ViewGroup views = (ViewGroup) getParent();
                    parentHeight = views.getHeight();
                    parentWidth = views.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // For the first 300 ms after a press, moves are not treated as drags, so a quick
                // tap with slight jitter still counts as a click.
                if (!isDrag && (System.currentTimeMillis() - nTime < 300)) {
                    return false;
                }
                if (parentHeight > 0 && parentWidth != 0) {   //能得到父布局时处理
                    if (!isDrag) {
                        rePosition();
                    }
                    isDrag = true;
                    int dx = rawX - lastX;
                    int dy = rawY - lastY;
                    // Example: dx 3 and dy 4 give a distance of 5. Only an exact zero delta clears
                    // the drag flag for this event.
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance == 0) {
                        isDrag = false;
                    } else {
                        // The new position is clamped so the button stays inside the parent: x in
                        // 0..parentWidth-width and y in 0..parentHeight-height.
                        x = getX() + dx;
                        y = getY() + dy;
                        //左右越界
                        if (x < 0)
                            x = 0;
                        else if (x > parentWidth - getWidth())
                            x = parentWidth - getWidth();
                        if (y < 0)
                            y = 0;
                        else if (y + getHeight() > parentHeight)
                            y = parentHeight - getHeight();
                        setX(x);
                        setY(y);
                        lastX = rawX;
                        lastY = rawY;
                    }
                } else {  //得不到父布局时暂时取消拖动
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Elapsed time since the press alone decides a click, so even a short drag
                // finished within 300 ms fires the listener.
                if ((System.currentTimeMillis() - nTime < 300)) {
                    if (nOnClickListener != null) {
                        nOnClickListener.onClick(this);
                    }
                }
                int halfWidth = getWidth() / 2;
                if (!isNotDrag()) {
                    setPressed(false);
                    // The side is chosen by where the finger lifted. With parentWidth 1000 and a
                    // 100 px button, lifting at rawX 600 animates x to 950, and lifting at 400
                    // animates x to -50; either way, half the button is hidden.
                    if (rawX >= parentWidth / 2) {
                        //靠右吸附动画
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x",
                                getX(), parentWidth - getWidth() + halfWidth);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    } else {
                        //靠左吸附动画
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), -halfWidth);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                }
                isDrag = false;
                break;
        }
        //如果是拖动，return true，否则交给按钮自身处理
        return !isNotDrag() || super.onTouchEvent(event);
    }

    //根据当前的位移来判断是后是拖动还是点击
    private boolean isNotDrag() {
        // True only when no drag is in progress and the button sits exactly at the parent's left
        // or right edge. A snapped x of -halfWidth or parentWidth-halfWidth matches neither edge.
        return !isDrag && (getX() == 0 || getX() == parentWidth - getWidth());
    }
}
