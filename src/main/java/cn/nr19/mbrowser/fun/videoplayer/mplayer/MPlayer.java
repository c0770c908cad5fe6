/*
 * Holds one MVideoPlayer as its only child and forwards playback and full-screen calls to it,
 * keeping the last title and URL in public fields. Both constructors build the inner player
 * through init. After kill the reference is null, so no other method may be called afterwards.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;

/**
 * 包装 MVideoPlayer 的视频播放器容器
 */
public class MPlayer extends FrameLayout {

    private MVideoPlayer mPlayer;
    public String nName;
    public String nUrl;

    public MVideoPlayer getPlayer(){
        return mPlayer;
    }

    public MPlayer(Context context) {
        super(context);
        init();
    }

    public MPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        mPlayer = new MVideoPlayer(getContext());
        // Does nothing here, because MVideoPlayer.setFullScreen returns early when the requested
        // state equals its current false state.
        mPlayer.setFullScreen(false);

        // These run after the inner player exists, so they replace the false values
        // MVideoPlayer.init sets.
        mPlayer.setStartAfterPrepared(true);

        mPlayer.setReleaseWhenLossAudio(true);
        addView(mPlayer);
    }

    public void setFullScreenListener(OnBooleanEvent listener){
        mPlayer.setFullScreenEventListener(listener);
    }

    public void start(){
        mPlayer.onVideoResume();
    }
    public void pause(){
        mPlayer.onVideoPause();
    }
    public void stop(){
        mPlayer.onVideoReset();
    }

    public void setName(String name){
        nName = name;
    }

    public void play(String url){
        nUrl = url;
        String name = nName;
        // The title is whatever setName stored last, or null if it was never called.
        mPlayer.start(name,url);
    }
    public void kill() {
        mPlayer.onVideoReset();
        mPlayer.removeAllViews();
        mPlayer = null;
        removeAllViews();
    }

    public void setFullScreen(boolean fullScreen){
        mPlayer.setFullScreen(fullScreen);
    }
}
