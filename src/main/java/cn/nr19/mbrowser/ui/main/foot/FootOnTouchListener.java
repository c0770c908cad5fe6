/*
 * Turns a press and upward swipe on part of the footer into a choice among the five gesture panel
 * slots. A press starts a timer whose finish opens the panel, and moving more than 30dp vertically
 * opens it at once. Each move maps the finger's offset position to a slot through select on the
 * panel. Release hides the panel and opens the nav-config function of the selected slot, while
 * cancel clears the selection first so nothing opens. The panel selection is shared with
 * BottomTouchButtonView and reset to 0 after each gesture.
 */
package cn.nr19.mbrowser.ui.main.foot;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.m.cn.CnTimer;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.nav.NavUtils;

public class FootOnTouchListener implements View.OnTouchListener {

    private float startX;
    private float startY;
    /**
     * Offsets added to event coordinates so touches on a view that is not at the footer's origin
     * map onto the same screen columns.
     */
    private float viewStartX; // view的起始X坐标
    private float viewStartY; // view的起始Y坐标

    private Context ctx;
    private FootNav mFoot;

    private BottomTouchButtonView mLck;
    private CnTimer nLckTimer;
    /**
     * True once the panel has been shown for the current gesture, so onMove does not show it
     * again.
     */
    private boolean isLck;

    public FootOnTouchListener(FootNav mFoot,float viewStartX,float viewStartY) {
        this.viewStartX = viewStartX;
        this.viewStartY = viewStartY;
        this.mFoot = mFoot;
        ctx = this.mFoot.ctx;
        mLck = mFoot.m上滑手势按钮;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下事件
                this.onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动事件
                this.onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // 放开事件
                this.onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消事件：清除选择后按松开处理，不打开任何功能
                mLck.select(0);
                this.onUp();
                break;
        }
        // Returning false leaves the event unconsumed, so the view still gets its normal click
        // handling.
        return false;
    }

    /**
     * 松开事件
     */
    private void onUp() {
        nLckTimer.stop();
        isLck = false;
        startX = 0;
        startY = 0;
        this.hideSwipeGestureButton();
        // Slot numbers line up with the nav config fields: a selection of 3 opens nNavConfig.v3.
        switch (mLck.getSelect()){
            case BottomTouchButtonView.v1:NavUtils.open(mFoot,App.getCtx().nNavConfig.v1);break;
            case BottomTouchButtonView.v2:NavUtils.open(mFoot,App.getCtx().nNavConfig.v2);break;
            case BottomTouchButtonView.v3:NavUtils.open(mFoot,App.getCtx().nNavConfig.v3);break;
            case BottomTouchButtonView.v4:NavUtils.open(mFoot,App.getCtx().nNavConfig.v4);break;
            case BottomTouchButtonView.v5:NavUtils.open(mFoot,App.getCtx().nNavConfig.v5);break;
        }
        mLck.select(0);
    }

    /**
     * 按下事件
     * @param event
     */
    private void onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        startX = x;
        startY = y;
        isLck = false;
        // Made on the first press and reused; a later press restarts it.
        if(nLckTimer ==null){
            nLckTimer = new CnTimer().inin(ctx);
        }
        nLckTimer.start(80, 10, new CnTimer.OnListener() {
            @Override
            public void finish() {
                displayLckView();
            }

            @Override
            public void count(int i) {

            }
        });
    }

    /**
     * 移动事件
     * @param event
     */
    private void onMove(MotionEvent event) {
        float x = event.getX()+viewStartX;
        float y = event.getY()+viewStartY;
        float fwidth  = MyApp.winInfo.width;
        int fheigt  = MyApp.winInfo.height;
        // Above 30dp (90px at density 3) of vertical travel the panel opens without waiting for
        // the timer.
        if(!isLck) {
            /* 滑动距离超过30dp时开启手势菜单 */
            int a = DensityUtils.dip2px(ctx, 30);
            if(Math.abs(y)>a){
                displayLckView();
            }
        }
        // Y grows downward and is negative above the view, so a finger more than 10px below the
        // top edge picks nothing.
        if(y>10){
            mLck.select(0);
            return;
        }
        // The screen is split into five equal columns: for width 1080 each is 216px, and the
        // middle column runs from 432 to 648.
        float fcol = fwidth/5f;
        /* 偏差值 比如手指无法完全在view上面正点 */
        y-=DensityUtils.dip2px(ctx,10);
        // Middle column: for example at density 3, y -300 becomes -330 after the 30px offset, and
        // 330 is more than 240 (80dp), so slot 3 is picked.
        if(x>fcol*2 && x<fcol*3){
            float a = DensityUtils.dip2px(ctx,80);
            if(Math.abs(y)>a){
                mLck.select(BottomTouchButtonView.v3);
            }else {
                mLck.select(0);
            }
            return;
        }
        if(x<(fcol*2)){
            // Left side: near the left edge (x under 1⅓ columns) with less than 80dp of rise picks
            // slot 1; otherwise, past half a column with more than 60dp of rise picks slot 2.
            if(x<(fcol+fcol/3)){
                float a = DensityUtils.dip2px(ctx,80);
                if(Math.abs(y)<a){
                    mLck.select(BottomTouchButtonView.v1);
                    return;
                }
            }
            if(x>(fcol/2)){
                float a = DensityUtils.dip2px(ctx,60);
                if(Math.abs(y)>a){
                    mLck.select(BottomTouchButtonView.v2);
                    return;
                }
            }
            mLck.select(0);
            return;
        }
        if(x>fcol*3){
            // Right side mirrors the left: near the right edge with less than 80dp of rise picks
            // slot 5, and otherwise, short of the last half column with more than 90dp of rise
            // picks slot 4.
            if(x>(fcol*4-fcol/3)){
                float a = DensityUtils.dip2px(ctx,80);
                if(Math.abs(y)<a){
                    mLck.select(BottomTouchButtonView.v5);
                    return;
                }
            }
            if(x<(fwidth-(fcol/2))){
                float a = DensityUtils.dip2px(ctx,90);
                if(Math.abs(y)>a){
                    mLck.select(BottomTouchButtonView.v4);
                    return;
                }
            }
            mLck.select(0);
        }
    }

    private void displayLckView() {
        isLck = true;
        // Stopping the timer keeps its finish callback from showing the panel a second time in the
        // same gesture.
        nLckTimer.stop();
        MUi.showLckView();
    }

    /**
     * 隐藏手势按钮
     */
    private void hideSwipeGestureButton() {
        MUi.hideLckView();
    }
}
