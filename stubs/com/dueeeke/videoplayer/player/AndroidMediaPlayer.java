/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * The default engine: decodes nothing; it is prepared at once and its position follows the clock at the set speed while playing.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * Stands in for decoding with the clock: start stamps mStartedAt, and getCurrentPosition adds the
 * elapsed time times mSpeed to mPosition, so from 2000 at speed 2 it reads 5000 after 1500 ms;
 * pause and setSpeed fold the running time into mPosition, and seekTo restarts the count from the
 * new position.
 */
public class AndroidMediaPlayer extends AbstractPlayer {

    protected final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected String mPath;
    protected Map<String, String> mHeaders;
    private boolean mPlaying;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private boolean mLooping;

    public AndroidMediaPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        mPath = path;
        mHeaders = headers;
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        // Ignores the descriptor, unlike DKPlayer, which passes it to the platform MediaPlayer.
        mPath = null;
    }

    @Override
    public void start() {
        if (mPlaying) return;
        mPlaying = true;
        mStartedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerEventListener != null) mPlayerEventListener.onPrepared();
            }
        });
    }

    @Override
    public void reset() {
        mPlaying = false;
        mPosition = 0;
        mPath = null;
        mHeaders = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(long time) {
        mPosition = Math.max(0, time);
        if (mPlaying) mStartedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        reset();
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) return mPosition;
        return mPosition + (long) ((SystemClock.elapsedRealtime() - mStartedAt) * mSpeed);
    }

    /** Nothing is decoded, so the length is unknown (0). */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setVolume(float v1, float v2) {
    }

    @Override
    public void setLooping(boolean isLooping) {
        mLooping = isLooping;
    }

    @Override
    public void setOptions() {
    }

    @Override
    public void setSpeed(float speed) {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.elapsedRealtime();
        }
        mSpeed = speed;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }
}
