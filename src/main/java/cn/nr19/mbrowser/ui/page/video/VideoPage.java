/*
 * A page whose content is a VPlayer created in onStart. inin hands the player a host item and a
 * callback that maps failure and completion onto the page's load-error and load-end handling on
 * the UI thread, then starts loading. Lifecycle calls are forwarded to the player while it exists,
 * and kill releases it before the base page is killed.
 */
package cn.nr19.mbrowser.ui.page.video;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.videoplayer.OnVideoEvent;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.video.vplayer.VPlayer;

@SuppressLint("ViewConstructor")
public class VideoPage extends Page {

    public VideoPage(@NonNull MainActivity activity) {
        super(activity);
    }

    private VPlayer mPlayer;

    @Override
    protected void onStart() {
        // onStart must run before inin, load, clear or setOnTouchListener, because those use
        // mPlayer without a null check.
        mPlayer = new VPlayer(getContext());
        setView(mPlayer);
        nPageInfo.stateBarColor = ctx.getResources().getColor(R.color.blackc);
    }

    public void inin(VideoHostItem host){
        mPlayer.inin(host, new OnVideoEvent() {
            @Override
            public void fail(String msg) {
                M.echo("err - " + msg);
                // The callbacks may arrive off the UI thread, so page updates are posted through
                // runOnUiThread.
                ctx.runOnUiThread(() -> page_loadErr(msg));
            }

            @Override
            public void loading() {
                M.log("loading");
            }

            @Override
            public void end() {
                ctx.runOnUiThread(() -> page_loadend());
            }
        });
        load();

    }

    @Override
    public void load() {
        mPlayer.load();
    }

    public void setName(String videoName) {
        if(mPlayer != null)
            mPlayer.setName(videoName);
    }

    @Override
    public void resume() {
        super.resume();
        if(mPlayer != null)
            mPlayer.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if(mPlayer != null)
            mPlayer.pause();
    }



    @Override
    public void kill() {
        // The null check and reset let kill run more than once without touching a released player.
        if(mPlayer != null){
            mPlayer.kill();
            mPlayer.destroyDrawingCache();
            mPlayer.removeAllViews();
            mPlayer = null;
        }
        super.kill();
    }

    @Override
    public void clear() {
        mPlayer.clear();
    }

    @Override
    public void reload() {
        // A reload clears the player's state first, then loads the host again.
        clear();
        load();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is also set on the player, so touches on the child view reach the same
        // listener.
        mPlayer.setOnTouchListener(l);
    }
}
