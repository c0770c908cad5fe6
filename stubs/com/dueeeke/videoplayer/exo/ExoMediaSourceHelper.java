/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * Builds ExoPlayer media sources for a url: HLS or progressive, with the request headers, optionally through a disk cache.
 */
package com.dueeeke.videoplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ExoMediaSourceHelper {

    private static ExoMediaSourceHelper sInstance;

    private final Context mAppContext;
    private final String mUserAgent;
    private Cache mCache;

    private ExoMediaSourceHelper(Context context) {
        mAppContext = context.getApplicationContext();
        mUserAgent = Util.getUserAgent(mAppContext, mAppContext.getApplicationInfo().packageName);
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new ExoMediaSourceHelper(context);
        return sInstance;
    }

    public MediaSource getMediaSource(String uri) {
        return getMediaSource(uri, null, false);
    }

    public MediaSource getMediaSource(String uri, boolean isCache) {
        return getMediaSource(uri, null, isCache);
    }

    public MediaSource getMediaSource(String uri, Map<String, String> headers, boolean isCache) {
        Uri contentUri = Uri.parse(uri);
        DataSource.Factory factory = isCache ? getCacheDataSourceFactory(headers) : getDataSourceFactory(headers);
        MediaItem item = MediaItem.fromUri(contentUri);
        // Only HLS and progressive sources are built in this stub, so a DASH or RTMP url is read
        // as a plain progressive stream, whereas the library builds a DASH source and uses an RTMP
        // data source for those.
        if (Util.inferContentType(contentUri) == C.CONTENT_TYPE_HLS || (uri != null && uri.contains("m3u8"))) {
            return new HlsMediaSource.Factory(factory).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
    }

    private DataSource.Factory getCacheDataSourceFactory(Map<String, String> headers) {
        if (mCache == null) {
            File dir = new File(mAppContext.getExternalCacheDir() != null ? mAppContext.getExternalCacheDir() : mAppContext.getCacheDir(), "exo-video-cache");
            mCache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024),
                    new StandaloneDatabaseProvider(mAppContext));
        }
        return new CacheDataSource.Factory()
                .setCache(mCache)
                .setUpstreamDataSourceFactory(getDataSourceFactory(headers))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    private DataSource.Factory getDataSourceFactory(Map<String, String> headers) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true);
        String userAgent = mUserAgent;
        if (headers != null && !headers.isEmpty()) {
            Map<String, String> props = new HashMap<>(headers);
            String ua = props.remove("User-Agent");
            if (!TextUtils.isEmpty(ua)) userAgent = ua;
            http.setDefaultRequestProperties(props);
        }
        http.setUserAgent(userAgent);
        return new DefaultDataSource.Factory(mAppContext, http);
    }
}
