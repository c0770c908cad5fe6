/*
 * Adapts ExoPlayer to DKPlayer's AbstractPlayer so the video view can drive it with
 * MediaPlayer-style calls. The ExoPlayer exists only between initPlayer and release, and while it
 * is null the control methods do nothing and the queries return 0, false or speed 1. setDataSource
 * only builds and stores a MediaSource; prepareAsync is what hands it to the player. State changes
 * come back through the Player.Listener methods, which use mIsPreparing, mIsBuffering and
 * mLastReportedPlaybackState to turn ExoPlayer states into one onPrepared, paired buffering start
 * and end infos, and a completion event.
 */
package app.player.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper;
import com.dueeeke.videoplayer.player.AbstractPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * DKPlayer's player interface on an ExoPlayer. The view sets loadControl, renderersFactory and
 * trackSelector before initPlayer (null ones get the ExoPlayer defaults) and mediaSource before
 * prepareAsync. Player events are passed on to the view's PlayerEventListener.
 */
public class BaseExoPlayer extends AbstractPlayer implements Player.Listener {

    /**
     * The application context, not the one passed in, is kept and used to build the player and its
     * data sources.
     */
    protected final Context mAppContext;
    protected ExoPlayer mInternalPlayer;
    /**
     * Written by either setDataSource overload and read only by prepareAsync.
     */
    public MediaSource mediaSource;
    public RenderersFactory renderersFactory;
    public LoadControl loadControl;
    public TrackSelector trackSelector;
    protected final ExoMediaSourceHelper mMediaSourceHelper;

    /**
     * True from prepareAsync until the first STATE_READY; while it is set, state changes only
     * serve to detect preparation.
     */
    private boolean mIsPreparing;
    private boolean mIsBuffering;
    /**
     * The last state that went through the switch in onPlaybackStateChanged, used to drop repeats
     * of the same state.
     */
    private int mLastReportedPlaybackState = Player.STATE_IDLE;

    public BaseExoPlayer(Context context) {
        mAppContext = context.getApplicationContext();
        mMediaSourceHelper = ExoMediaSourceHelper.getInstance(context);
    }

    @Override
    public void initPlayer() {
        // Each null component is replaced by its default at this point, so these fields only take
        // effect if they are set before initPlayer.
        ExoPlayer.Builder builder = new ExoPlayer.Builder(mAppContext,
                renderersFactory == null ? new DefaultRenderersFactory(mAppContext) : renderersFactory);
        builder.setLoadControl(loadControl == null ? new DefaultLoadControl() : loadControl);
        builder.setTrackSelector(trackSelector == null ? new DefaultTrackSelector(mAppContext) : trackSelector);
        mInternalPlayer = builder.build();
        // setOptions needs the built player, and it runs before this object starts receiving
        // events.
        setOptions();
        mInternalPlayer.addListener(this);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        // Only the source is built here; nothing loads until prepareAsync.
        mediaSource = mMediaSourceHelper.getMediaSource(path, headers, false);
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        // Assets are read as asset:/// uris by ExoPlayer's default data source; the descriptor
        // itself cannot be handed over.
        mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(mAppContext))
                .createMediaSource(MediaItem.fromUri(Uri.parse("asset:///")));
    }

    @Override
    public void start() {
        if (mInternalPlayer == null) return;
        mInternalPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (mInternalPlayer == null) return;
        mInternalPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        if (mInternalPlayer == null) return;
        mInternalPlayer.stop();
    }

    @Override
    public void prepareAsync() {
        // Without a player or a source this returns quietly, and no preparation events will
        // follow.
        if (mInternalPlayer == null || mediaSource == null) return;
        // Set before prepare so that the STATE_READY prepare leads to is reported as onPrepared.
        mIsPreparing = true;
        mInternalPlayer.setMediaSource(mediaSource);
        mInternalPlayer.prepare();
    }

    @Override
    public void reset() {
        if (mInternalPlayer != null) {
            // Unlike release, reset keeps the ExoPlayer instance: the media is cleared and the
            // surface detached, so a later prepareAsync can reuse it.
            mInternalPlayer.stop();
            mInternalPlayer.clearMediaItems();
            mInternalPlayer.setVideoSurface(null);
            mIsPreparing = false;
            mIsBuffering = false;
            mLastReportedPlaybackState = Player.STATE_IDLE;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mInternalPlayer == null) return false;
        // Example: buffering with playWhenReady true counts as playing, ready but paused does not,
        // and IDLE and ENDED are never playing.
        int state = mInternalPlayer.getPlaybackState();
        switch (state) {
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
                return mInternalPlayer.getPlayWhenReady();
            default:
                return false;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mInternalPlayer == null) return;
        mInternalPlayer.seekTo(time);
    }

    @Override
    public void release() {
        if (mInternalPlayer != null) {
            // The listener is removed first so that no later ExoPlayer callback reaches this
            // object.
            mInternalPlayer.removeListener(this);
            mInternalPlayer.release();
            // From here on every method takes its null branch until initPlayer builds a new
            // player.
            mInternalPlayer = null;
        }
        // The flags are reset even when no player existed.
        mIsPreparing = false;
        mIsBuffering = false;
        mLastReportedPlaybackState = Player.STATE_IDLE;
    }

    @Override
    public long getCurrentPosition() {
        if (mInternalPlayer == null) return 0;
        return mInternalPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (mInternalPlayer == null) return 0;
        // Before the duration is known ExoPlayer returns C.TIME_UNSET, which is passed on
        // unchanged.
        return mInternalPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return mInternalPlayer == null ? 0 : mInternalPlayer.getBufferedPercentage();
    }

    @Override
    public void setSurface(Surface surface) {
        if (mInternalPlayer != null) mInternalPlayer.setVideoSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A null holder detaches the video surface.
        if (holder == null) setSurface(null);
        else setSurface(holder.getSurface());
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has a single volume, so the two channels are averaged: 1.0 and 0.5 give 0.75.
        if (mInternalPlayer != null) mInternalPlayer.setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void setLooping(boolean isLooping) {
        // With a single source, REPEAT_MODE_ALL replays that source.
        if (mInternalPlayer != null)
            mInternalPlayer.setRepeatMode(isLooping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setOptions() {
        // The player starts as soon as it is prepared.
        if (mInternalPlayer != null) mInternalPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setSpeed(float speed) {
        // The one-argument PlaybackParameters keeps pitch at 1, so speed 2 plays twice as fast at
        // normal pitch.
        if (mInternalPlayer != null) mInternalPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public float getSpeed() {
        if (mInternalPlayer == null) return 1f;
        return mInternalPlayer.getPlaybackParameters().speed;
    }

    @Override
    public long getTcpSpeed() {
        // ExoPlayer gives no network speed.
        return 0;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Without a listener nothing is recorded either, so mLastReportedPlaybackState stays
        // unchanged.
        if (mPlayerEventListener == null) return;
        // Example: after prepareAsync, BUFFERING then READY yields only onPrepared and a
        // rendering-start info; since no state was recorded meanwhile, a later BUFFERING then
        // READY yields buffering start, then buffering end.
        if (mIsPreparing) {
            if (playbackState == Player.STATE_READY) {
                mPlayerEventListener.onPrepared();
                mPlayerEventListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
                mIsPreparing = false;
            }
            return;
        }
        // A state equal to the last one handled is ignored, so each buffering start or completion
        // is sent once per change.
        if (mLastReportedPlaybackState == playbackState) return;
        mLastReportedPlaybackState = playbackState;
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_START, getBufferedPercentage());
                mIsBuffering = true;
                break;
            case Player.STATE_READY:
                // Buffering end is only sent after a buffering start, so READY reached without
                // buffering sends nothing.
                if (mIsBuffering) {
                    mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_END, getBufferedPercentage());
                    mIsBuffering = false;
                }
                break;
            case Player.STATE_ENDED:
                // With REPEAT_MODE_ALL the player does not reach ENDED, so looping playback sends
                // no completion.
                mPlayerEventListener.onCompletion();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Every ExoPlayer error, whatever its cause, is reported as the same onError with no
        // details.
        if (mPlayerEventListener != null) mPlayerEventListener.onError();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onVideoSizeChanged(videoSize.width, videoSize.height);
            // Rotation info is only sent when ExoPlayer left a rotation for the view to apply; 0
            // sends nothing.
            if (videoSize.unappliedRotationDegrees > 0) {
                mPlayerEventListener.onInfo(MEDIA_INFO_VIDEO_ROTATION_CHANGED, videoSize.unappliedRotationDegrees);
            }
        }
    }
}
