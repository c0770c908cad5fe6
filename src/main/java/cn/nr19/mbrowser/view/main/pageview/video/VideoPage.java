/*
 * Page that hosts a VPlayerView, registers itself and the player with FloatManager, and hands a
 * floating player back to FloatManager when its view is destroyed. With a VideoItem argument a new
 * player is created and onLoad starts it on that item; without arguments the page reuses
 * FloatManager.mPlayView and onLoad leaves its state alone. onCreateView must run before onLoad,
 * since it picks the player that every later lifecycle call uses.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.utils.FloatManager;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.video.vplayer.VPlayerView;
import cn.nr19.u.DiaTools;

public class VideoPage extends Page {

    private VPlayerView mPlayer;
    private FrameLayout mFrameLayout;
    private VideoItem nHost;

    public static VideoPage newItem(VideoItem host) {
        Bundle args = new Bundle();
        // Returns null without making a page when PageUtils.isDataMAX reports the item, so callers
        // must handle a null page.
        if(PageUtils.isDataMAX(host))
            return null;
        args.putSerializable("videoItem",host);
        VideoPage pageItem = new VideoPage();
        pageItem.setArguments(args);
        return pageItem;
    }

    public static VideoPage newItem() {
        return new VideoPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getPageItem();
        // 建立页面
        if(getArguments() != null) {
            this.nHost = (VideoItem) getArguments().getSerializable("videoItem");
            mPlayer = new VPlayerView(ctx);
        } else {
            // No arguments means reusing the player kept in FloatManager, which may be null;
            // onLoad then shows an invalid-data message and closes the page.
            mPlayer = FloatManager.mPlayView;
        }
        FloatManager.bind(this,mPlayer);
        FloatManager.mVideoPage = this;
        FloatManager.mPlayView = mPlayer;

        mFrameLayout = new FrameLayout(ctx);
        if(mPlayer != null)
            mFrameLayout.addView(mPlayer);

        return mFrameLayout;
    }

    @Override
    public void onLoad() {
        if(mPlayer == null){
            DiaTools.text(ctx,"数据无效");
            Manager.goBackAndDel();
        } else {
            // 初始页面 或 其他页面 回主页时触发
            if(nHost == null)
                return;

            nPageItem.headColor = ctx.getResources().getColor(R.color.day_name);
            // The event callbacks are empty, so failure, loading and end are not acted on by this
            // page.
            mPlayer.inin(nHost, new OnVideoEvent() {
                @Override
                public void fail(String err) {

                }

                @Override
                public void loading() {

                }

                @Override
                public void end() {

                }

            });
            mPlayer.setOnTouchListener(nTouchListener);
            mPlayer.load();
        }
    }

    @Override
    public void reload() {
        super.reload();
        mPlayer.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mPlayer != null)
            mPlayer.pause();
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
        mFrameLayout.removeAllViews();
        mFrameLayout = null;
        if(mPlayer == null)
            return;
        // A floating player is handed to FloatManager and the page reference cleared, so the
        // player outlives this page; otherwise it is killed and released.
        if(mPlayer.isFloatMode()) {
            FloatManager.mPlayView = mPlayer;
            FloatManager.mVideoPage = null;
        } else {
            mPlayer.kill();
            mPlayer = null;
        }
    }

}
