/*
 * Hosts a video player view as a page: data is handed in through set, the view is built in
 * onCreateView, and load binds the data to the player and starts it. While the page still holds
 * the player, the reload, pause, resume and destroy lifecycle calls are forwarded to it.
 */
package cn.nr19.mbrowser.frame.function.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.function.video.vplayer.VPlayerView;
import cn.nr19.mbrowser.frame.page.impl.Page;

public class VideoPage extends Page {

    private VPlayerView mPlayer;

    /**
     * Video data to play; it must be set before load runs, or load closes the page instead.
     */
    private VideoDataItem nHost;

    // 用户是否使用悬浮窗模式
    private boolean isFloatState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPlayer = new VPlayerView(ctx);

        // 悬浮状态监听
        mPlayer.setOnFloatStateChagneListener(state -> {
            // After a float-state change the page drops its player reference, so the null checks
            // in reload, onPause, onResume and onDestroyView skip the player from then on.
            isFloatState = state;
            mPlayer = null;
        });
        return mPlayer;
    }

    public void set(VideoDataItem item) {
        nHost = item;
    }

    @Override
    public void load() {
        // Without data the page shows a notice and calls Manager.goBackAndDel, skipping all player
        // setup.
        if(nHost == null) {
            App.echo2("数据无效");
            Manager.goBackAndDel();
            return;
        }
        nPageItem.headColor = ctx.getResources().getColor(R.color.day_name);

        mPlayer.inin(nHost, new OnVideoEvent() {

            @Override
            public void fail(String errmsg) {

            }

            @Override
            public void loading() {

            }

            @Override
            public void end() {

            }
        });

        // Touches on the player go to the page's touch listener.
        mPlayer.setOnTouchListener(nTouchListener);
        mPlayer.load();

    }


    @Override
    public void reload() {
        super.reload();

        if(mPlayer != null)
            mPlayer.reload();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mPlayer != null) {
            mPlayer.pause();
            // Playback is paused before endPage is called.
            mPlayer.endPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlayer != null)
            mPlayer.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mPlayer != null)
            mPlayer.kill();
        mPlayer = null;

    }

    public void delView() {
    }

}
