package app.player;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.nr19.dkplayer.VmController;

import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

@SuppressLint("ClickableViewAccessibility")
public final class FloatVideoPlayer extends CacheVideoView {
    public long playErrorPosition;
    @NotNull
    public String nUrl;
    @NotNull
    public String nTitle;
    @NotNull
    public VmController controller;


    // unless live, reloads the url a second further on instead of stopping
    @Override
    public void onError() {

        // A retry needs all of these: not live, a url set, a position past 0, a position unlike
        // the last retry's, and more than a second left. Without the position check, an error at
        // the same spot would reload forever.
        if (!this.controller.isLive()) {
            if (!"".equals(this.nUrl)) {
                if (this.getCurrentPosition() > 0L) {
                    if (this.playErrorPosition != this.getCurrentPosition()) {
                        if (this.getCurrentPosition() + (long)1000 < this.getDuration()) {
                            // The resume point is one second past the current position, read
                            // before super.onError() changes the play state.
                            this.playErrorPosition = this.getCurrentPosition() + (long)1000;
                            super.onError();
                            // The headers kept by the last playUrl are reused.
                            this.playUrl(this.nUrl, this.playErrorPosition, this.mHeaders);
                            return;
                        }
                    }
                }
            }
        }

        super.onError();

    }

    /** Collapsed: the floating window is hidden while the player still holds its video (exit() releases it first). */
    public final boolean isCollapsed() {
        return getCurrentPlayState() != STATE_IDLE && !com.lzf.easyfloat.EasyFloat.isAppFloatShow("floatplayer");
    }

    public final boolean pauseIfPlaying() {
        BaseVideoController baseController = this.controller;

        // The controller's own wrapper is protected, so an equal wrapper over this player and its
        // controller is used.
        ControlWrapper controlWrapper = new ControlWrapper(this, baseController);
        // It leaves full screen only when isFullScreen() is true, and the return value says
        // whether it did.
        if (controlWrapper.isFullScreen()) {
            controlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(baseController.getContext()));
            return true;
        } else {
            return false;
        }
    }

    // plays all urls one after another as a single concatenated source
    public final void playUrls(@NotNull List<String> urls) {
        this.release();
        // An empty nUrl turns off the single-url retry in onError() for the playlist.
        this.nUrl = "";
        ExoMediaSourceHelper factory = ExoMediaSourceHelper.getInstance(this.getContext());
        ConcatenatingMediaSource mediaSourcse = new ConcatenatingMediaSource();

        for (String url : urls) {
            // Playlist parts load without headers or caching.
            MediaSource source = factory.getMediaSource(url, null, false);
            synchronized(mediaSourcse) {
                // Each part is inserted at the current size, so the urls play in list order.
                int size = mediaSourcse.getSize();
                synchronized(mediaSourcse) {
                    mediaSourcse.addMediaSources(size, Collections.singletonList(source));
                }
            }
        }

        // This is set directly, so prepareDataSource() hands this source to the player.
        this.setMediaSource((MediaSource)mediaSourcse);
        this.start();
    }

    @NotNull
    public final VmController getController() {
        return this.controller;
    }

    public final void setController(@NotNull VmController controller) {
        this.controller = controller;
    }

    @NotNull
    public final String getNTitle() {
        return this.nTitle;
    }

    public final void setNTitle(@NotNull String title) {
        this.nTitle = title;
    }

    @NotNull
    public final String getNUrl() {
        return this.nUrl;
    }

    public final void setNUrl(@NotNull String url) {
        this.nUrl = url;
    }

    /** The headers kept by the last playUrl. */
    @Nullable
    public final Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    public final long getPlayErrorPosition() {
        return this.playErrorPosition;
    }

    public final void setPlayErrorPosition(long position) {
        this.playErrorPosition = position;
    }

    public FloatVideoPlayer(@NotNull Context context) {
        super(context);
        this.nUrl = "";
        this.nTitle = "";

        this.controller = new VmController(this, this.getContext());
        this.controller.showNetWarning();
        this.setVideoController(this.controller);
        this.setPlayState(0);
        // Caching is on by default for this view.
        this.setCacheEnabled(true);
    }

    public final void playUrl(@NotNull String url, long position, @Nullable Map<String, String> header) {
        this.release();
        this.nUrl = url;
        ExoMediaSourceHelper factory = ExoMediaSourceHelper.getInstance(this.getContext());
        // A fresh map on each call. Only User-Agent, Referer and Host are copied, and any other
        // header is dropped.
        this.mHeaders = new HashMap<>();
        if (header != null) {
            if (header.get("User-Agent") != null) {
                this.mHeaders.put("User-Agent", header.get("User-Agent"));
            }

            if (header.get("Referer") != null) {
                this.mHeaders.put("Referer", header.get("Referer"));
            }

            if (header.get("Host") != null) {
                this.mHeaders.put("Host", header.get("Host"));
            }
        }

        // only http urls that are not m3u8 are cached
        Map<String, String> headers;
        boolean useCache;
        if (StringsKt.startsWith(url, "http", false) && !StringsKt.contains(url, "m3u8", false)) {
            headers = this.mHeaders;
            useCache = true;
        } else {
            // Both branches pass the same headers; only the cache flag differs.
            headers = this.mHeaders;
            useCache = false;
        }

        super.setMediaSource(factory.getMediaSource(url, headers, useCache));
        this.mCurrentPosition = position;
        this.start();
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }
}
