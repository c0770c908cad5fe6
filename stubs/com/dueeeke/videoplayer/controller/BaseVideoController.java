/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * The controller base: holds the components, passes every state change to them, shows and hides them, locks, and ticks the progress once a second while playing.
 */
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout implements IVideoController {

    protected ControlWrapper mControlWrapper;
    protected Activity mActivity;
    protected boolean mShowing;
    protected boolean mIsLocked;
    protected int mDefaultTimeout = 4000;
    protected boolean mIsStartProgress;
    protected LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    private Animation mShowAnim;
    private Animation mHideAnim;

    protected final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mControlWrapper != null && mControlWrapper.isPlaying()) {
                postDelayed(this, (long) ((1000 - pos % 1000) / Math.max(0.1f, mControlWrapper.getSpeed())));
            } else {
                mIsStartProgress = false;
            }
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** Inflates getLayoutId() into this controller. */
    protected void initView() {
        int layout = getLayoutId();
        if (layout != 0) {
            // A layout id that cannot be inflated is swallowed here and leaves the controller
            // empty, while the library inflates without a catch, so the same id throws from the
            // constructor there.
            try {
                LayoutInflater.from(getContext()).inflate(layout, this, true);
            } catch (RuntimeException ignored) {
                // a missing layout leaves the controller empty
            }
        }
        mShowAnim = new AlphaAnimation(0f, 1f);
        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);
        mActivity = PlayerUtils.scanForActivity(getContext());
    }

    protected abstract int getLayoutId();

    /** Called by the VideoView this controller is set on. */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mControlWrapper = new ControlWrapper(mediaPlayer, this);
        for (Map.Entry<IControlComponent, Boolean> next : mControlComponents.entrySet()) {
            next.getKey().attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent c : components) addControlComponent(c, false);
    }

    /** A private component is told of changes but its view is not added to the controller. */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mControlWrapper != null) component.attach(mControlWrapper);
        View view = component.getView();
        if (view != null && !isPrivate) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view, 0);
        }
    }

    public void removeControlComponent(IControlComponent component) {
        removeView(component.getView());
        mControlComponents.remove(component);
    }

    public void removeAllControlComponent() {
        for (IControlComponent c : mControlComponents.keySet()) removeView(c.getView());
        mControlComponents.clear();
    }

    public void removeAllPrivateComponents() {
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) {
            if (Boolean.TRUE.equals(mControlComponents.get(c))) mControlComponents.remove(c);
        }
    }

    /** Called by the VideoView with each new play state. */
    public void setPlayState(int playState) {
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onPlayStateChanged(playState);
        onPlayStateChanged(playState);
    }

    /** Called by the VideoView with each new player (screen) state. */
    public void setPlayerState(int playerState) {
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onPlayerStateChanged(playerState);
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                mIsLocked = false;
                mShowing = false;
                removeAllPrivateComponents();
                break;
            case VideoView.STATE_PLAYING:
                startProgress();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mIsLocked = false;
                mShowing = false;
                break;
            case VideoView.STATE_ERROR:
                mShowing = false;
                break;
            default:
                break;
        }
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void show() {
        if (mShowing) return;
        mShowing = true;
        handleVisibilityChanged(true, mShowAnim);
        startFadeOut();
    }

    @Override
    public void hide() {
        if (!mShowing) return;
        mShowing = false;
        stopFadeOut();
        handleVisibilityChanged(false, mHideAnim);
    }

    private void handleVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mIsLocked) {
            for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onVisibilityChanged(isVisible, anim);
        }
        onVisibilityChanged(isVisible, anim);
    }

    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void startFadeOut() {
        stopFadeOut();
        postDelayed(mFadeOut, mDefaultTimeout);
    }

    @Override
    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    public void setDismissTimeout(int timeout) {
        if (timeout > 0) mDefaultTimeout = timeout;
    }

    @Override
    public void setLocked(boolean locked) {
        mIsLocked = locked;
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.onLockStateChanged(locked);
        onLockStateChanged(locked);
    }

    protected void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public boolean isLocked() {
        return mIsLocked;
    }

    @Override
    public void startProgress() {
        if (mIsStartProgress) return;
        mIsStartProgress = true;
        post(mShowProgress);
    }

    @Override
    public void stopProgress() {
        if (!mIsStartProgress) return;
        removeCallbacks(mShowProgress);
        mIsStartProgress = false;
    }

    private int setProgress() {
        if (mControlWrapper == null) return 0;
        int position = (int) mControlWrapper.getCurrentPosition();
        int duration = (int) mControlWrapper.getDuration();
        for (IControlComponent c : new ArrayList<>(mControlComponents.keySet())) c.setProgress(duration, position);
        setProgress(duration, position);
        return position;
    }

    protected void setProgress(int duration, int position) {
    }

    @Override
    public boolean hasCutout() {
        // Always false in this stub, whereas the library reports whether it is adapting to a
        // display cutout, so components that pad around a notch never do here.
        return false;
    }

    @Override
    public int getCutoutHeight() {
        // Always 0 here, whereas the library returns the measured cutout height.
        return 0;
    }

    /** Whether to warn before playing: true while the active network is a mobile-data one. */
    public boolean showNetWarning() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the network type is checked in this stub, whereas the library also skips the
        // warning once playing on mobile data has been allowed through VideoViewManager.
        return info != null && info.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
    }

    /** Leaves full screen on back; returns whether the back press was used. */
    public boolean onBackPressed() {
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            if (mIsLocked) {
                show();
                return true;
            }
            mControlWrapper.toggleFullScreen(mActivity);
            return true;
        }
        return false;
    }
}
