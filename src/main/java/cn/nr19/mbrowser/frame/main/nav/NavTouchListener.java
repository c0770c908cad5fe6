/*
 * Turns a press-and-drag gesture on the navigation view into one of five functions. Pressing
 * starts a long-click timer that shows the BottomTouchButtonView. Dragging far enough also shows
 * it, and the finger position, offset by the view's start coordinates, selects button 1–5.
 * Releasing hides the buttons, opens the function stored in the matching v1–v5 slot of
 * App.getButtonConfig() through NavUtils.open, then clears the selection. A second timer hides the
 * buttons after they have been shown, and each move restarts it.
 */
package cn.nr19.mbrowser.frame.main.nav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.main.touchbutton.BottomTouchButtonView;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.Fun;

public class NavTouchListener implements View.OnTouchListener {

    private NavView navView;
    private Context ctx;
    private BottomTouchButtonView mBottomTouchButtonView;

    private float startX;
    private float startY;
    /**
     * Added to the view-relative touch point in onMove, so the zone tests compare against the
     * window width from App.getWinInfo().
     */
    private float viewStartX;
    private float viewStartY;
    //长按检测器
    private UTimer nLongClickTimer;
    //隐藏按钮检测器
    public UTimer nShowButtonTouchTimer;


    public NavTouchListener(NavView view,
                            BottomTouchButtonView touchButton,float viewStartX,float viewStartY){
        this.viewStartX = viewStartX;
        this.viewStartY = viewStartY;
        this.navView = view;
        this.ctx = navView.getContext();
        this.mBottomTouchButtonView = touchButton;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN: {
                onDown(motionEvent);
                break;
            }
            //滑动
            case MotionEvent.ACTION_MOVE: {
                onMove(motionEvent);
                break;
            }
            //抬起
            case MotionEvent.ACTION_UP: {
                onUp();
                break;
            }
            //取消：清除选择后按抬起处理，不打开任何功能
            case MotionEvent.ACTION_CANCEL: {
                mBottomTouchButtonView.select(0);
                onUp();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    //按下
    private void onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        startX = x;
        startY = y;
        //开始长按计时器
        if (nLongClickTimer == null){
            // Created on the first press and reused on later presses.
            nLongClickTimer = new UTimer().inin(ctx);
        }
        // If the finger stays down until the timer finishes, the buttons appear without any drag.
        nLongClickTimer.start(2, 1000, new UTimer.OnListener() {
            @Override
            public void finish() {
                showButtomTouchButton();
            }

            @Override
            public void count(int max) {

            }
        });
    }

    //抬起
    private void onUp() {
        // Stopping the long-press timer keeps it from showing the buttons after release.
        nLongClickTimer.stop();
        startX = 0;
        startY =0;
        hideButtonTouchButton();
        // The selection is read after hiding. Only 1–5 open a function and 0 does nothing, which
        // is why ACTION_CANCEL selects 0 before calling this.
        int select = mBottomTouchButtonView.getSelect();
        switch (select) {
            case 1:
                NavUtils.open(navView,App.getButtonConfig().v1);
                break;
            case 2:
                NavUtils.open(navView,App.getButtonConfig().v2);
                break;
            case 3:
                NavUtils.open(navView,App.getButtonConfig().v3);
                break;
            case 4:
                NavUtils.open(navView,App.getButtonConfig().v4);
                break;
            case 5:
                NavUtils.open(navView,App.getButtonConfig().v5);
                break;
        }
        mBottomTouchButtonView.select(0);
    }

    //移动
    private void onMove(MotionEvent event) {
        float x = event.getX()+viewStartX;
        float y = event.getY()+viewStartY;
        float w = App.getWinInfo().width;
        int h = App.getWinInfo().height;

        // While hidden, the buttons appear once |y| passes 30dp. While shown, each move restarts
        // the hide timer, so they stay up during the drag.
        if (mBottomTouchButtonView.getVisibility() == View.GONE) {
            int yq = Fun.dip2px(ctx,30);
            if (Math.abs(y) > yq) {
                showButtomTouchButton();
            }
        } else {
            //重置计时器
            nShowButtonTouchTimer.start(2,1000);
        }

        //下方
        if (y > 10){
            mBottomTouchButtonView.select(0);
            return;
        }

        // Width is split into fifths, and y is shifted up 10dp. The middle fifth selects 3 only
        // when |y| is over 80dp. With w = 1000, wq = 200, so x = 450 falls in the middle. An x
        // exactly at 400 or 600 matches no branch and leaves the selection unchanged.
        float wq = w / 5;
        y = y - Fun.dip2px(ctx, 10);
        if (x > wq*2 && x < wq*3) {
            int yMax = Fun.dip2px(ctx, 80);
            if (Math.abs(y) > yMax) {
                mBottomTouchButtonView.select(3);
            } else {
                mBottomTouchButtonView.select(0);
            }
        }
        //左侧
        else if (x < wq*2){
            // For w = 1000, x below about 266.7 with |y| under 80dp selects 1. Otherwise, x above
            // 100 with |y| over 60dp selects 2, and anything else clears.
            if (x < wq + wq/3) {
                int yMax = Fun.dip2px(ctx, 80);
                if (Math.abs(y) < yMax) {
                    mBottomTouchButtonView.select(1);
                    return;
                }
            }
            if (x > wq/2){
                int yMax = Fun.dip2px(ctx, 60);
                if (Math.abs(y) > yMax){
                    mBottomTouchButtonView.select(2);
                    return;
                }
            }
            mBottomTouchButtonView.select(0);
        }
        //右侧
        else if (x > wq*3){
            //button 5
            if (x > wq*4-wq/3) {
                int yMax = Fun.dip2px(ctx, 80);
                if (Math.abs(y) < yMax) {
                    mBottomTouchButtonView.select(5);
                    return;
                }
            }
            if (x < w-wq/2){
                int yMax = Fun.dip2px(ctx, 90);
                if (Math.abs(y) > yMax){
                    mBottomTouchButtonView.select(4);
                    return;
                }
            }
            mBottomTouchButtonView.select(0);
        }

    }

    //显示底部按钮
    public void showButtomTouchButton(){
        // A drag can show the buttons first, so the long-press timer is stopped to keep it from
        // showing them again.
        nLongClickTimer.stop();
        // The hide timer is created on the first show. When it finishes, the buttons return to
        // GONE.
        if (nShowButtonTouchTimer == null) {
            nShowButtonTouchTimer = new UTimer().inin(ctx);
            nShowButtonTouchTimer.setOnListener(new UTimer.OnListener() {
                @Override
                public void finish() {
                    mBottomTouchButtonView.setVisibility(View.GONE);
                }
                @Override
                public void count(int max) {
                }
            });
        }
        mBottomTouchButtonView.setVisibility(View.VISIBLE);
        nShowButtonTouchTimer.start(2,1000);
    }

    //隐藏底部按钮
    private void hideButtonTouchButton(){
        mBottomTouchButtonView.setVisibility(View.GONE);
    }


}
