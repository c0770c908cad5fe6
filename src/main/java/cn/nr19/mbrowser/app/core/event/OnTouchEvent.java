/*
 * Turns raw touch events into gesture callbacks on a Listener: down, the start of a slide with its
 * direction fixed, per-move horizontal, vertical and general deltas, up, and a click for a short,
 * nearly still press. startX/startY keep the press point, endX/endY the previous move point used
 * for per-step deltas, and type locks the direction from the first move that decides it until the
 * next press. onTouch returns false, so the view still receives the event for its own handling.
 */
package cn.nr19.mbrowser.app.core.event;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 已重写点击。简单点击会判断
 * */

public class OnTouchEvent implements View.OnTouchListener {

    public Listener mListener;

    public OnTouchEvent(Listener listener) {
        mListener = listener;
    }

    // 开始坐标，结束坐标
    private float startX,startY,endX= -1,endY= -1;
    // 按下时间
    public long __downtime;

    // 当前滑动方向
    private int type; // 0-未定 1-左滑 2-右滑 3-上拉 4-下滑

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float dx = event.getX();
        float dy = event.getY();
        // The event is stored before any callback, so every callback can read it.
        mListener.event = event;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下

                // 记录起始坐标
                startX = event.getX();
                startY = event.getY();
                // Setting the previous point to the press point makes the first step delta measure
                // from the press.
                endX = startX;endY = startY;

                // 重置类型
                type = 0;

                mListener.down(view,startX,startY);

                // 记录按下时间
                __downtime = System.currentTimeMillis();

                break;

            case MotionEvent.ACTION_MOVE: // 移动

                // Positive when the finger moved left or up: a start of 100 and a current x of 70
                // give tx = 30, and type becomes 1 once |tx| exceeds 10.
                float tx = startX - dx;
                float ty = startY - dy;

                switch (type) {
                    // 找出按下方向
                    case 0:
                        //判断
                        if (Math.abs(tx) > Math.abs(ty)) //横向
                        {
                            // Only horizontal motion needs more than 10 px; vertical wins whenever
                            // |ty| >= |tx|, so a first move with no displacement gives ty = 0 and
                            // type 4.
                            if (Math.abs(tx)> 10) {
                                if (tx>0)type = 1;
                                else type = 2;
                            }
                        }
                        else {
                            if (ty>0)type = 3;
                            else type = 4;
                        }
                        // startSlide fires once per press, because type is non-zero afterwards.
                        if (type != 0) mListener.startSlide(view,startX,startY,type);

                        break;
                }

                // Falls back to the current point when a move arrives after up has reset the
                // previous point.
                if (endX == -1) endX = dx;
                if (endY == -1) endY = dy;

                switch (type) {
                    case 1:
                    case 2:
                        // endX - dx is the distance since the previous move and is positive when
                        // moving left; tx is the total distance since the press.
                        mListener.horizontal(view,startX,dx,tx,endX-dx);
                        mListener.move(view,startX,startY,dx,dy,tx,ty,endX - dx,endY - dy);
                        break;
                    case 3:
                    case 4:
                        mListener.vertical(view,startY, dy,ty,endY-dy);
                        mListener.move(view,startX,startY,dx,dy,tx,ty,endX - dx,endY - dy);
                        break;
                }
                //重置
                endX = dx;
                endY = dy;
                break;

            case MotionEvent.ACTION_UP: // 抬起

                endX = -1;endY = -1;

                mListener.up(view,event.getX(),event.getY());

                //按下时长与小幅度移动判断
                boolean long_ = System.currentTimeMillis() - __downtime < 200;
                boolean move_ = Math.abs(event.getX() - startX) < 10 && Math.abs(event.getY() - startY) < 10;
                if (long_ && move_) {
                    mListener.onclick(view,event.getX(),event.getY());
                }

                break;
        }

        // Receives every action, including unhandled ones, after the specific callbacks.
        mListener.onTouch(view,event);

        return false;
    }

    /**
     * Base class with empty methods, so a caller overrides only the callbacks it needs.
     */
    public static class Listener {
        //事件对象
        public MotionEvent event;

        // 接收全部事件
        public void onTouch(View view,MotionEvent event){
        }

        // 按下
        public void down(View view,float x,float y){
        }

        // 抬起
        public void up(View view,float x,float y){
        }

        // 接收点击
        public void onclick(View view,float x,float y){
        }


        // 开始滑动
        public void startSlide(View view,float x,float y,int direction){
        }

        /**
         * 水平滑动
         * @param view view
         * @param x 初始位置
         * @param ox 当前位置
         * @param ctx 总距离
         * @param stx 单次距离
         * */
        public void horizontal(View view,float x,float ox, float ctx, float stx){
        }
        /**
         * 垂直滑动
         * */
        public void vertical(View view,float y,float oy, float cty, float sty){
        }
        /**
         * 所有滑动
         * @param view view
         * @param x 初始位置x
         * @param y 初始位置y
         * @param ox 当前位置x
         * @param oy 当前位置y
         * @param ctx 距离开始总移动距离
         * @param cty 距离开始总移动距离
         * @param stx 单次移动距离
         * @param sty 单次移动距离
         * */
        public void move(View view, float x, float y, float ox, float oy, float ctx, float cty, float stx, float sty){
        }

    }

}
