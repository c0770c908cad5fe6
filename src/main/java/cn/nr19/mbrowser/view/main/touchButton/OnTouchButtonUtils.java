/*
 * Turns one drag gesture into a choice among the five slots of a BottomTouchButtonView. While the
 * finger moves, the vertical distance decides when the button view appears, and the raw x position
 * in tenths of screenWidth picks a zone. The zone is then selected on the view. On release the
 * view is hidden, and the function configured for the selected slot is opened on the NavView. The
 * selection lives in the button view, so it is both shared state and the hand-off between onMove
 * and onUp.
 */
package cn.nr19.mbrowser.view.main.touchButton;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.nr19.mbrowser.view.main.nav.NavView;
import cn.nr19.u.utils.Fun;

public class OnTouchButtonUtils implements View.OnTouchListener {

    private NavView navView;

    private BottomTouchButtonView mBottomTouchButtonView;

    /**
     * 屏幕宽度
     */
    private float screenWidth;

    /**
     * 开始点击的Y点
     */
    private float startY;


    /**
     * One tenth of the screen width, used to draw the horizontal zone borders. For example,
     * screenWidth 1080 gives 108, so v1 needs x < 324 and v3 needs x between 432 and 648.
     */
    private float xblock;


    private Context ctx;

    /**
     * startTouY is added to the event's own y in onMove to get the distance covered since the
     * gesture began.
     */
    public OnTouchButtonUtils(NavView view, BottomTouchButtonView bottomTouchButtonView, float _screenWidth, float startTouY) {
        screenWidth = _screenWidth;
        startY = startTouY;
        navView = view;
        ctx = navView.getContext();
        mBottomTouchButtonView = bottomTouchButtonView;
        xblock = screenWidth / 10;
    }

    /**
     * Always returns false, so the listener never consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消：清除选择后按松开处理，不打开任何功能
                mBottomTouchButtonView.select(0);
                onUp();
        }

        return false;
    }

    private void onDown(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
    }

    /**
     * The button view is hidden before the chosen function opens. A selection of 0 or any value
     * outside 1..5 opens nothing. The reset to 0 at the end makes the next gesture start with
     * nothing selected.
     */
    private void onUp() {
        hideButtonTouchButton();

        switch (mBottomTouchButtonView.getSelect()) {
            case BottomTouchButtonView.v1:
                NavUtils.open(navView , NavUtils.getButtonConfig().v1);
                break;
            case BottomTouchButtonView.v2:
                NavUtils.open(navView , NavUtils.getButtonConfig().v2);
                break;
            case BottomTouchButtonView.v3:
                NavUtils.open(navView , NavUtils.getButtonConfig().v3);
                break;
            case BottomTouchButtonView.v4:
                NavUtils.open(navView , NavUtils.getButtonConfig().v4);
                break;
            case BottomTouchButtonView.v5:
                NavUtils.open(navView , NavUtils.getButtonConfig().v5);
                break;
        }
        mBottomTouchButtonView.select(0);
    }

    /**
     * x is the raw screen position, while y is the view-local y shifted by startY. Only the size
     * of y matters, so dragging up or down works the same way.
     */
    private void onMove(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getY();

        y = startY + y;

        // The button view is revealed only after the finger has covered more than 30dp vertically.
        // After that it stays visible until onUp hides it.
        if (mBottomTouchButtonView.getVisibility() == View.GONE
                && Math.abs(y) > Fun.dip2px(ctx, 30)) {
            mBottomTouchButtonView.setVisibility(View.VISIBLE);
        }

        // While the view is hidden no zone is selected, so releasing early opens nothing.
        if ( mBottomTouchButtonView.getVisibility() == View.GONE ) return;


        y = Math.abs(y);

        // Zones overlap and are tested in order, so the first match wins. For example, x = 2.5
        // blocks at 45dp falls inside both v1 and v2 and becomes v1. v3 has no upper distance
        // limit.
        if ((x < (xblock * 3)) && (y > Fun.dip2px(ctx, 10)) && (y < Fun.dip2px(ctx, 55))) {
            // v1
            mBottomTouchButtonView.select(BottomTouchButtonView.v1);
        } else if ((x > (xblock * 2)) && (x < (xblock * 4))
                && (y > Fun.dip2px(ctx, 40)) && (y < Fun.dip2px(ctx, 100))) {
            // v2
            mBottomTouchButtonView.select(BottomTouchButtonView.v2);
        } else if ((x > (xblock * 4)) && (x < (xblock * 6))
                && (y > Fun.dip2px(ctx, 65))) {
            // v3
            mBottomTouchButtonView.select(BottomTouchButtonView.v3);
        } else if ((x > (xblock * 6)) && (x < (xblock * 9))
                && (y > Fun.dip2px(ctx, 40)) && (y < Fun.dip2px(ctx, 100))) {
            // v4
            mBottomTouchButtonView.select(BottomTouchButtonView.v4);
        } else if ((x > (xblock * 7)) && (y > Fun.dip2px(ctx, 10))
                && (y < Fun.dip2px(ctx, 55))) {
            // v5
            mBottomTouchButtonView.select(BottomTouchButtonView.v5);
        } else {
            // Outside every zone the selection is cleared, so lifting the finger here opens
            // nothing.
            mBottomTouchButtonView.select(0);
        }
    }

    private void hideButtonTouchButton() {
        mBottomTouchButtonView.setVisibility(View.GONE);
    }
}
