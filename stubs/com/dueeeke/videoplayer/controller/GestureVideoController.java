/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * A controller that reads taps (show/hide, double tap play/pause) and slides (position, brightness, volume) and tells the gesture components.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public abstract class GestureVideoController extends BaseVideoController implements
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnTouchListener {

    protected GestureDetector mGestureDetector;
    protected AudioManager mAudioManager;
    protected boolean mIsGestureEnabled = true;
    protected boolean mIsDoubleTapTogglePlayEnabled = true;
    protected boolean mCanChangePosition = true;
    /**
     * Nothing in this stub changes this flag, so slides stay on in every screen state, whereas the
     * library resets it on each player-state change and allows slides in normal (non-full-screen)
     * mode only when that is enabled.
     */
    protected boolean mCanSlide = true;
    protected int mStreamVolume;
    protected float mBrightness;
    protected int mSeekPosition = -1;
    protected boolean mFirstTouch;
    protected boolean mChangePosition;
    protected boolean mChangeBrightness;
    protected boolean mChangeVolume;

    public GestureVideoController(Context context) {
        super(context);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(getContext(), this);
        setOnTouchListener(this);
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        mIsGestureEnabled = gestureEnabled;
    }

    public void setDoubleTapTogglePlayEnabled(boolean enabled) {
        mIsDoubleTapTogglePlayEnabled = enabled;
    }

    public void setCanChangePosition(boolean canChangePosition) {
        mCanChangePosition = canChangePosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // a slide ends: tell the components and seek to where a position slide went
            if (mChangePosition || mChangeBrightness || mChangeVolume) stopSlide();
            if (mSeekPosition >= 0 && mControlWrapper != null) {
                mControlWrapper.seekTo(mSeekPosition);
                mSeekPosition = -1;
            }
        }
        return handled;
    }

    private void stopSlide() {
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
            if (c instanceof IGestureComponent) ((IGestureComponent) c).onStopSlide();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mAudioManager != null) mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mActivity != null) {
            mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
        }
        mFirstTouch = true;
        mChangePosition = false;
        mChangeBrightness = false;
        mChangeVolume = false;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Toggles in any play state here, even idle or error, whereas the library does so only
        // while in a playback state.
        if (mControlWrapper != null) mControlWrapper.toggleShowState();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mIsDoubleTapTogglePlayEnabled && !isLocked() && mControlWrapper != null) mControlWrapper.togglePlay();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Slides start in any play state here, whereas the library also requires a playback state
        // and ignores touches that begin at the screen edge.
        if (!mIsGestureEnabled || !mCanSlide || isLocked() || e1 == null || mControlWrapper == null) return false;
        float deltaX = e1.getX() - e2.getX();
        float deltaY = e1.getY() - e2.getY();
        if (mFirstTouch) {
            mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
            if (!mChangePosition) {
                if (e2.getX() > getWidth() / 2f) mChangeVolume = true;
                else mChangeBrightness = true;
            }
            if (mChangePosition) mChangePosition = mCanChangePosition;
            if (mChangePosition || mChangeBrightness || mChangeVolume) {
                for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
                    if (c instanceof IGestureComponent) ((IGestureComponent) c).onStartSlide();
                }
            }
            mFirstTouch = false;
        }
        if (mChangePosition) {
            slideToChangePosition(deltaX);
        } else if (mChangeBrightness) {
            slideToChangeBrightness(deltaY);
        } else if (mChangeVolume) {
            slideToChangeVolume(deltaY);
        }
        return true;
    }

    protected void slideToChangePosition(float deltaX) {
        deltaX = -deltaX;
        int width = Math.max(1, getMeasuredWidth());
        int duration = (int) mControlWrapper.getDuration();
        int currentPosition = (int) mControlWrapper.getCurrentPosition();
        int position = (int) (deltaX / width * 120000 + currentPosition);
        if (duration > 0 && position > duration) position = duration;
        if (position < 0) position = 0;
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
            if (c instanceof IGestureComponent) ((IGestureComponent) c).onPositionChange(position, currentPosition, duration);
        }
        mSeekPosition = position;
    }

    protected void slideToChangeBrightness(float deltaY) {
        if (mActivity == null) return;
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int height = Math.max(1, getMeasuredHeight());
        if (mBrightness == -1.0f) mBrightness = 0.5f;
        float brightness = deltaY * 2 / height + mBrightness;
        brightness = Math.max(0f, Math.min(1f, brightness));
        int percent = (int) (brightness * 100);
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
            if (c instanceof IGestureComponent) ((IGestureComponent) c).onBrightnessChange(percent);
        }
    }

    protected void slideToChangeVolume(float deltaY) {
        if (mAudioManager == null) return;
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int height = Math.max(1, getMeasuredHeight());
        float deltaV = deltaY * 2 / height * streamMaxVolume;
        float index = mStreamVolume + deltaV;
        index = Math.max(0, Math.min(streamMaxVolume, index));
        int percent = streamMaxVolume == 0 ? 0 : (int) (index / streamMaxVolume * 100);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
            if (c instanceof IGestureComponent) ((IGestureComponent) c).onVolumeChange(percent);
        }
    }
}
