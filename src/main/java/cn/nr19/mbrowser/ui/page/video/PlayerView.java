/*
 * Hosts one of two video backends inside a frame: a native MPlayer using the IJK play manager, or
 * an X5WebView that plays an HTML page built from an asset template. inin picks the backend, start
 * plays a URL and creates a backend from the SETUP_PLAYER_CORE setting when none exists yet, and
 * the lifecycle methods forward to whichever backend is present. The current URL and name are kept
 * in fields, so they outlive a backend switch and are replayed by inin and used by the player's
 * button handlers.
 */
package cn.nr19.mbrowser.ui.page.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.fun.videoplayer.mplayer.MPlayer;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.web2.X5WebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;

import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

public class PlayerView extends FrameLayout {
    public PlayerView(@NonNull Context context) {
        super(context);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private MPlayer mPlayer;
    private X5WebView mX5;

    private String nCurPlayUrl,nCurPlayName;


    /**
     * Core 1 selects the web view player; any other value selects MPlayer.
     */
    public void inin(int core){
        setBackgroundColor(getContext().getResources().getColor(R.color.black9));
        if(core == 1){
            ininX5Player();
        }else {
            // The play manager is set before the MPlayer is built so the new player uses IJK.
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            ininMPlayer();
        }
        // Replays the last stored URL, so switching cores continues the same video.
        if(!J.empty(nCurPlayUrl)){
            start(nCurPlayUrl);
        }
    }

    public void start(String url){
        // Stored before branching so that the fallback's inin call and the button handlers see the
        // new URL.
        nCurPlayUrl = url;
        if(mPlayer != null){
            mPlayer.nName = nCurPlayName;
            mPlayer.play(url);
        }else if(mX5 != null){
            // The template placeholders are replaced with HTML-escaped URL and title, and the
            // height is fixed at 230px.
            String html = UFile.getAssets2String(getContext(),"playvideo.html")
                    .replace("xxxurlxxx",TextUtils.htmlEncode(url))
                    .replace("xxxtitlexxx",TextUtils.htmlEncode(nCurPlayName))
                    .replace("xxxheightxxx","230px");
            mX5.loadData(html,"text/html","utf-8");
        }else{
            // Without a backend, the saved core setting is used, defaulting to 0, which means
            // MPlayer.
            inin(MSetupUtils.get("SETUP_PLAYER_CORE",0));
            start(url);
        }
    }
    public void setName(String name) {
        if(mPlayer != null)
            mPlayer.setName(name);
        // Kept even when no MPlayer exists, so a player created later picks it up and the web
        // template can use it as the title.
        nCurPlayName = name;
    }

    private void ininMPlayer(){
        // Drops the web view backend before creating the native one, so the two are not kept at
        // once.
        if(mX5 != null)kill();
        mPlayer = new MPlayer(getContext());
        mPlayer.setName(nCurPlayName);
        mPlayer.getPlayer().setOnBtEventListener(onBt -> {
            switch (onBt){
                case dlna:
                    // Full screen is left before casting so the cast UI is not hidden behind the
                    // player.
                    if(MUi.isFullScreen())
                        MUi.cancelFullView();
                    App.dlna(nCurPlayName,nCurPlayUrl);
                    break;
                case seng:
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(nCurPlayUrl);
                        intent.setDataAndType(content_url, "video/*");
                        getContext().startActivity(intent);
                        if(MUi.isFullScreen())
                            MUi.cancelFullView();
                    }catch (Exception e){
                        M.echo2(getContext(),"未检测到可外置调用的播放器");
                    }

                    break;
            }
        });
        //全屏事件
        mPlayer.setFullScreenListener(full -> {
            if(full) {
                // MUi takes over the player and this view for full screen and reports each state
                // change back to the player.
                MUi.startFullView(mPlayer,this,isfull -> {
                    mPlayer.setFullScreen(isfull);
                });
            }else {
                MUi.cancelFullView();
            }
        });
        addView(mPlayer);
    }

    private void ininX5Player(){
        // Drops the native player before creating the web view backend.
        if(mPlayer != null)kill();
        mX5 = new X5WebView(getContext());
        mX5.setBackgroundColor(getContext().getResources().getColor(R.color.black1));
        // These flags turn off history recording, downloads, JS windows, plugins, per-site setup
        // and nEnableAbp, and turn on autoplay, so the web view acts only as a player.
        mX5.nHelper.nNoRecordMode = true;
        mX5.nHelper.nAutoPlayVideo = true;
        mX5.nHelper.nEnableDownload = false;
        mX5.nHelper.nCanJsWindow = false;
        mX5.nHelper.nEnableWebPlugin = false;
        mX5.nHelper.nInWebsiteSetup = false;
        mX5.nHelper.nEnableAbp = false;
        mX5.inin(App.getCtx(), new WebEvent(){
            @Override
            public boolean startLoad(View view, String url) {
                return super.startLoad(view, url);
            }

            @Override
            public void onPageFinished(View view, String url) {
                super.onPageFinished(view, url);
                // Posted so play() runs after the page-finished callback returns; mX5 is checked
                // again because kill may have cleared it in between.
                MyApp.handler.post(() -> {
                    if(mX5 != null && mX5.nHelper != null){
                        mX5.nHelper.evaluateJavascript("document.getElementById(\"videoPlay\").play()");
                    }
                });
            }
        });

        addView(mX5);
    }

    public void resume(){
        if(mPlayer != null)
            mPlayer.start();
        if(mX5 != null){
            mX5.onResume();
            // The page's videoPlay element is restarted by script, because resuming the web view
            // alone does not resume the video.
            mX5.nHelper.evaluateJavascript("document.getElementById(\"videoPlay\").play()");
        }
    }
    public void pause(){
        if(mPlayer != null)
            mPlayer.pause();
        if(mX5 != null){
            // The video is paused by script before onPause, while the page is still active.
            mX5.nHelper.evaluateJavascript("document.getElementById(\"videoPlay\").pause()");
            mX5.onPause();
        }

    }

    public void stop(){
        if(mPlayer != null){
            mPlayer.stop();
        }
        if(mX5 != null){
            mX5.onPause();
            mX5.stopLoading();
            // Loading about:blank unloads the playing page so its media stops.
            mX5.loadUrl("about:blank");
        }

    }
    /**
     * Releases only one backend, checking MPlayer first; MPlayer is paused before being killed.
     */
    public void kill() {
        if(mPlayer != null) {
            pause();
            mPlayer.kill();
            mPlayer.destroyDrawingCache();
            mPlayer = null;
        } else if(mX5 != null){
            mX5.kill();
            mX5.destroyDrawingCache();
            mX5 = null;
        }
    }
}
