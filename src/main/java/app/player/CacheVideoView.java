package app.player;

import android.content.Context;

import java.util.Map;

import app.player.source.ErrorReportingPlayer;

import p.f.a.d.e;
import p.f.a.d.g;
import p.h.a.b.e1;
import p.h.a.b.t2.f0;
import p.h.a.b.v2.n_2;
import p.h.a.b.z1;

/**
 * Setters here only store the ExoPlayer parts; they reach the player when q() copies them, so they
 * must be set before q() runs.
 */
public class CacheVideoView extends g<ErrorReportingPlayer> {

    public f0 mediaSource;
    public p.f.a.c.a mediaSourceFactory;

    // hands the configured ExoPlayer parts to the player
    @Override
    public void q() {
        ((ErrorReportingPlayer) a_4).loadControl = loadControl;
        ((ErrorReportingPlayer) a_4).renderersFactory = renderersFactory;
        ((ErrorReportingPlayer) a_4).trackSelector = trackSelector;

    }

    // uses a preset media source when one was given
    @Override
    public boolean o() {
        // A source given through setMediaSource takes precedence, and true tells the caller that
        // one was applied.
        if (mediaSource != null) {
            ((ErrorReportingPlayer) a_4).mediaSource = mediaSource;
            return true;
        }
        return false;
    }

    // builds the media source for the url, cached when enabled
    @Override
    public void r(String url, Map<String, String> headers) {
        // cacheEnabled is read at this call, so setCacheEnabled must come first. The new source
        // replaces any one set earlier.
        mediaSource = mediaSourceFactory.c(url, null, cacheEnabled);
    }

    public z1 renderersFactory;

    public e1 loadControl;

    public n_2 trackSelector;

    public boolean cacheEnabled;

    public void setRenderersFactory(z1 renderersFactory) {
        this.renderersFactory = renderersFactory;
    }

    public void setLoadControl(e1 loadControl) {
        this.loadControl = loadControl;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public CacheVideoView(Context context) {
        super(context);
        setPlayerFactory(new e() {
            @Override
            public p.f.a.d.a a(Context context) {
                return new ErrorReportingPlayer(context);
            }
        });
        // One factory per view, built from the view's context.
        mediaSourceFactory = p.f.a.c.a.b(getContext());
    }

    public void setTrackSelector(n_2 trackSelector) {

        this.trackSelector = trackSelector;
    }

    public void setMediaSource(f0 mediaSource) {
        this.mediaSource = mediaSource;
    }
}
