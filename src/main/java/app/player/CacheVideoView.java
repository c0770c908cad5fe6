/*
 * Video view whose player is an ErrorReportingPlayer and whose media comes from an ExoPlayer
 * MediaSource held in a field. setUrl() builds that source through the shared
 * ExoMediaSourceHelper, or setMediaSource() supplies one directly. prepareDataSource() then passes
 * the source to the player, while the loading, rendering and track-selection parts wait in fields
 * for setInitOptions().
 */
package app.player;

import android.content.Context;

import java.util.Map;

import app.player.source.ErrorReportingPlayer;

import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper;
import com.dueeeke.videoplayer.player.AbstractPlayer;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Setters here only store the ExoPlayer parts; they reach the player when setInitOptions() copies
 * them, so they must be set before setInitOptions() runs.
 */
public class CacheVideoView extends VideoView<ErrorReportingPlayer> {

    public MediaSource mediaSource;
    public ExoMediaSourceHelper mediaSourceFactory;

    // hands the configured ExoPlayer parts to the player
    @Override
    public void setInitOptions() {
        // Fields that were never set are copied as null; no defaults are filled in here.
        mMediaPlayer.loadControl = loadControl;
        mMediaPlayer.renderersFactory = renderersFactory;
        mMediaPlayer.trackSelector = trackSelector;

    }

    // uses a preset media source when one was given
    @Override
    public boolean prepareDataSource() {
        if (mediaSource != null) {
            mMediaPlayer.mediaSource = mediaSource;
            return true;
        }
        // With no source stored, false is returned and the player is given nothing.
        return false;
    }

    // builds the media source for the url, cached when enabled
    @Override
    public void setUrl(String url, Map<String, String> headers) {
        // cacheEnabled is read at this moment, so setCacheEnabled() must come before setUrl() to
        // affect this source. The call replaces any source given earlier and calls no super
        // method.
        mediaSource = mediaSourceFactory.getMediaSource(url, headers, cacheEnabled);
    }

    public RenderersFactory renderersFactory;

    public LoadControl loadControl;

    public TrackSelector trackSelector;

    public boolean cacheEnabled;

    public void setRenderersFactory(RenderersFactory renderersFactory) {
        this.renderersFactory = renderersFactory;
    }

    public void setLoadControl(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public CacheVideoView(Context context) {
        super(context);
        // Every player this view creates is an ErrorReportingPlayer, matching the class's type
        // parameter.
        setPlayerFactory(new PlayerFactory<ErrorReportingPlayer>() {
            @Override
            public ErrorReportingPlayer createPlayer(Context context) {
                return new ErrorReportingPlayer(context);
            }
        });
        // setUrl() relies on this helper, which is set once here in the constructor.
        mediaSourceFactory = ExoMediaSourceHelper.getInstance(getContext());
    }

    public void setTrackSelector(TrackSelector trackSelector) {

        this.trackSelector = trackSelector;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }
}
