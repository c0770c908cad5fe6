/*
 * Turns raw Android touch events into gesture callbacks on a Listener. On down it records the
 * start point and time. The first move that qualifies locks a direction into type and reports
 * startSlide, and later moves go out as horizontal or vertical plus move. On up it reports a click
 * if the touch was short and nearly still. The start point, last move point and locked type
 * persist between calls, so one gesture's events must arrive in down, move, up order.
 */
package cn.nr19.u.event;

import android.view.MotionEvent;
import android.view.View;

//触摸事件
public class OnTouchEvent implements View.OnTouchListener{

    /**
     * endX and endY hold the previous move sample, and -1 means no move has happened since down,
     * which limits the priority check to the first move.
     */
    private float startX , startY , endX = -1 , endY = -1;

    /**
     * Set on each down and compared on up to time a click.
     */
    public long __downtime;

    /**
     * Once a direction is chosen it stays locked until the next down, because up does not clear
     * it.
     */
    public OnTouchType type = OnTouchType.N;

    public Listener mListener;

    public int nPriorityType;               //优先处理一方向默认无//1优先水平//2优先垂直

    public int nReachHorizontalTouchLenght; //超过此水平距离触发事件
    public int nReachVerticalTouchLenght ;  //超过此垂直距离触发事件

    public OnTouchEvent(Listener listener) {
        mListener = listener;
    }

    /**
     * A horizontal length of 0 makes the first move pick a direction at once, and the vertical
     * length is then ignored.
     */
    public void setReachLength(int horizontal , int Vertical) {
        nReachHorizontalTouchLenght = horizontal;
        nReachVerticalTouchLenght = Vertical;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // Set before any callback runs, so handlers can read the current event.
        mListener.event = event;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                type = OnTouchType.N;
                startX = x;
                startY = y;
                // Priority is cleared on every down before down() is called, so a listener that
                // wants a priority must set it inside down().
                nPriorityType = 0;
                endX = endY = -1;
                mListener.down(v , startX , startY);
                __downtime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE://移动
                // These are start minus current, so a positive xx means the finger moved left and
                // a positive yy means it moved up.
                float xx = startX - x;
                float yy = startY - y;
                if (type == OnTouchType.N) {
                    //尚未确定滑动方向时 , 先确定方向
                    if (nPriorityType != 0 && endX == -1) {
                        //存在优先方向 , 且首次
                        if (nPriorityType == 1 && Math.abs(xx) > Math.abs(yy)) {
                            //水平方向优先模式 , 走横轴
                            if(xx > 0) {
                                type = OnTouchType.toLeft;
                            }else {
                                type = OnTouchType.toRight;
                            }
                        }else if(nPriorityType == 2 && Math.abs(xx) < Math.abs(yy)) {
                            if(yy > 0) {
                                type = OnTouchType.toUp;
                            }else {
                                type = OnTouchType.toBottom;
                            }
                        }
                    }
                    if (type == OnTouchType.N) {
                        // Horizontal is tested first. With lengths 30 and 20, a move of 25 left
                        // and 25 up picks toUp.
                        if (nReachHorizontalTouchLenght != 0) {
                            //水平方向触摸长度指定
                            if (Math.abs(xx) > nReachHorizontalTouchLenght) {
                                if (xx > 0)
                                    type = OnTouchType.toLeft;
                                else
                                    type = OnTouchType.toRight;
                            }else if (Math.abs(yy) > nReachVerticalTouchLenght) {
                                if(yy > 0) {
                                    type = OnTouchType.toUp;
                                }else {
                                    type = OnTouchType.toBottom;
                                }
                            }
                        }else {
                            // Ties, including no movement at all, fall to the vertical branch,
                            // where a yy of 0 gives toBottom.
                            if (Math.abs(xx) > Math.abs(yy)) {
                                if (xx > 0)
                                    type = OnTouchType.toLeft;
                                else
                                    type = OnTouchType.toRight;
                            }else {
                                if(yy > 0) {
                                    type = OnTouchType.toUp;
                                }else {
                                    type = OnTouchType.toBottom;
                                }
                            }
                        }
                    }
                    if (type != OnTouchType.N) {
                        mListener.startSlide(v, startX, startY, type);
                    }
                }else {
                    switch (type) {
                        case toLeft:
                        case toRight:
                            // endX - x is the step since the previous move, and endX is already
                            // set by the move that locked the direction.
                            mListener.horizontal(v , startX , x , xx , endX - x);
                            mListener.move(v , startX , startY , x , y , xx , yy , endX - x , endY - y);
                            break;
                        case toUp:
                        case toBottom:
                            mListener.vertical(v , startY , y , yy , endY - y);
                            mListener.move(v , startX , startY , x , y , xx , yy , endX - x , endY - y);
                            break;
                    }
                    
                }
                // Updated after the callbacks so the next move can compute its step.
                endX = x;
                endY = y;

                break;
            case MotionEvent.ACTION_UP:
                mListener.up(v , event.getRawX() , event.getRawY());
                // A click needs under 200 ms and under 10 px on each axis. For example, 150 ms
                // with a 4 px drift calls onclick right after up.
                boolean er1 = (System.currentTimeMillis() - __downtime) < 200;
                boolean er2 =   Math.abs(event.getRawX() - startX) < 10 && Math.abs(event.getRawY() - startY) < 10;
                if(er1 && er2) {
                    mListener.onclick(v , event.getRawX() , event.getRawY());
                }
                break;
        }
        // Runs for every action, including ones not handled above.
        mListener.onTouch(v, event);
        // Returning false does not consume the event.
        return false;
    }


    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class Listener {

        public MotionEvent event;

        //基础事件
        public void down(View v , float x , float y){}
        /**
         * The offset values are start minus current, and the pos values are previous sample minus
         * current.
         */
        public void move(View v , float startX , float startY , float x , float y , float offset_X , float offset_Y , float pos_X , float pos_Y) {}
        public void up(View v , float x , float y) {}

        //派生事件
        public void vertical(View v , float startY , float y , float offset_Y , float pos_Y) {}
        public void horizontal(View v , float startX , float x , float offset_X , float pos_X) {}
        public void startSlide(View v , float x , float y , OnTouchType type) {}
        public void onclick(View v  , float x , float y) {}
        public void onTouch(View v , MotionEvent e) {}
    }
}
