/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, title, speed, position, state).
 * The standard player: a blank surface with touch gestures (seek, volume, brightness flags) and no controls.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class StandardGSYVideoPlayer extends GSYVideoView implements View.OnTouchListener {

    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected boolean mLockCurScreen;
    protected boolean mIsTouchWiget;
    protected boolean mAutoFullWithSize;
    protected boolean mNeedAutoAdaptation;
    protected boolean mNeedLockFull;
    protected float mSeekRatio;
    protected int mThreshold;
    protected float mDownX;
    protected float mDownY;
    protected ImageView mBackButton;
    protected GestureDetector gestureDetector;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // defaults are set here, not in field initialisers, which would run after a subclass's init
        mIsTouchWiget = true;
        mSeekRatio = 1;
        mThreshold = 80;
        mBackButton = new ImageView(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return super.onDoubleTap(e);
            }
        });
        setOnTouchListener(this);
    }

    @Override
    public int getLayoutId() {
        // Returning 0 makes init inflate nothing, unlike the library's standard player, which
        // inflates its own layout of controls.
        return 0;
    }

    @Override
    public void startPlayLogic() {
        startPrepare();
    }

    @Override
    protected void setStateAndUi(int state) {
        // This only stores the state; the library's version also updates the on-screen controls
        // for it.
        mCurrentState = state;
    }

    @Override
    protected void setSmallVideoTextureView() {
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mBufferPoint = percent;
    }

    @Override
    protected void releaseVideos() {
        release();
    }

    @Override
    protected boolean backFromFull(Context context) {
        return false;
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** Applies the current GSYVideoType display type to the (absent) picture. */
    public void changeTextureViewShowType() {
        requestLayout();
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    public void setNeedAutoAdaptation(boolean needAutoAdaptation) {
        mNeedAutoAdaptation = needAutoAdaptation;
    }

    public void setNeedLockFull(boolean needLoadFull) {
        mNeedLockFull = needLoadFull;
    }

    public void setSeekRatio(float seekRatio) {
        if (seekRatio < 0) return;
        mSeekRatio = seekRatio;
    }

    protected void hideAllWidget() {
    }

    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
        else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume();
    }

    /** Picks what a drag changes: position (horizontal), volume (right half) or brightness. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // This only raises a flag; no later move seeks or changes volume or brightness, whereas
        // the library applies the drag to these as the finger moves.
        if (absDeltaX > mThreshold || absDeltaY > mThreshold) {
            if (absDeltaX >= mThreshold) {
                mChangePosition = true;
            } else if (mDownX < getWidth() * 0.5f) {
                mBrightness = true;
            } else {
                mChangeVolume = true;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mIsTouchWiget || mLockCurScreen) return false;
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mChangePosition = false;
                mChangeVolume = false;
                mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    touchSurfaceMoveFullLogic(Math.abs(event.getX() - mDownX), Math.abs(event.getY() - mDownY));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
