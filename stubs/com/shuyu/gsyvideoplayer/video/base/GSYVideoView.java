/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, title, speed, position, state).
 * The base player view: set up a url, start, pause, resume, seek; the state moves as a real player's would, minus decoding.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class GSYVideoView extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected int mCurrentVideoWidth;
    protected int mCurrentVideoHeight;
    protected int mBufferPoint;
    protected long mSeekOnStart = -1;
    protected long mCurrentPosition;
    protected long mPlayStartedAt;
    protected float mSpeed = 1f;
    protected boolean mCache;
    protected boolean mLooping;
    protected boolean mStartAfterPrepared = true;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mPauseBeforePrepared;
    protected boolean mNeedShowWifiTip = true;
    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mOriginUrl;
    protected String mTitle;
    protected Context mContext;
    protected VideoAllCallBack mVideoAllCallBack;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** Inflates getLayoutId() into this view. */
    protected void init(Context context) {
        mContext = context;
        int layout = getLayoutId();
        if (layout != 0) {
            try {
                View.inflate(context, layout, this);
            } catch (RuntimeException ignored) {
                // a missing layout leaves the view empty
            }
        }
    }

    public abstract int getLayoutId();

    public abstract void startPlayLogic();

    protected abstract void setStateAndUi(int state);

    protected abstract void setSmallVideoTextureView();

    public abstract void onBackFullscreen();

    public abstract void onBufferingUpdate(int percent);

    protected abstract void releaseVideos();

    protected abstract boolean backFromFull(Context context);

    public abstract GSYVideoViewBridge getGSYVideoManager();

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mCache = cacheWithPlay;
        mOriginUrl = url;
        mUrl = url;
        mTitle = title;
        mCurrentPosition = 0;
        mPlayStartedAt = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Starts "playback": prepared at once, playing unless told to wait. */
    protected void startPrepare() {
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        onPrepared();
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mSeekOnStart > 0) {
            mCurrentPosition = mSeekOnStart;
            mSeekOnStart = 0;
        }
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        if (mStartAfterPrepared && !mPauseBeforePrepared) {
            mPlayStartedAt = SystemClock.elapsedRealtime();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mCurrentPosition = getCurrentPositionWhenPlaying();
            mPlayStartedAt = 0;
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) mCurrentPosition = 0;
            mPlayStartedAt = SystemClock.elapsedRealtime();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Back to the normal (idle) state, position 0, as after release. */
    public void onVideoReset() {
        mCurrentPosition = 0;
        mPlayStartedAt = 0;
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void seekTo(long position) {
        mCurrentPosition = Math.max(0, position);
        if (mPlayStartedAt != 0) mPlayStartedAt = SystemClock.elapsedRealtime();
    }

    /** The position moves with the clock at the set speed while playing (no media: no end). */
    public int getCurrentPositionWhenPlaying() {
        long pos = mCurrentPosition;
        if (mPlayStartedAt != 0 && mCurrentState == CURRENT_STATE_PLAYING) {
            // The position comes from the clock, not from a player: with mCurrentPosition 500,
            // started at elapsed 1000 and read at 3000 with mSpeed 1.5, it gives 500 + 2000 × 1.5
            // = 3500.
            pos += (long) ((SystemClock.elapsedRealtime() - mPlayStartedAt) * mSpeed);
        }
        return (int) pos;
    }

    /** Nothing is decoded, so the length is unknown (0). */
    public int getDuration() {
        return 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getCurrentVideoWidth() {
        return mCurrentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return mCurrentVideoHeight;
    }

    public int getBuffterPoint() {
        return mBufferPoint;
    }

    public void setSpeed(float speed) {
        setSpeed(speed, false);
    }

    public void setSpeed(float speed, boolean soundTouch) {
        // soundTouch is ignored here; the library uses it to keep the pitch when the speed
        // changes.
        if (mPlayStartedAt != 0) {
            mCurrentPosition = getCurrentPositionWhenPlaying();
            mPlayStartedAt = SystemClock.elapsedRealtime();
        }
        mSpeed = speed;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public String getPlayTag() {
        return mTitle;
    }

    public void onAutoCompletion() {
        mCurrentPosition = getCurrentPositionWhenPlaying();
        mPlayStartedAt = 0;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    public void onError(int what, int extra) {
        mPlayStartedAt = 0;
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    /**
     * Every code is ignored, so nothing here enters CURRENT_STATE_PLAYING_BUFFERING_START; the
     * library's view moves into and out of buffering on these info codes.
     */
    public void onInfo(int what, int extra) {
    }

    public void release() {
        mPlayStartedAt = 0;
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }
}
