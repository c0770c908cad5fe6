/*
 * A FrameLayout that plays a URL through the backend chosen by VPlayMode. That backend is a native
 * NPlayerView, whose engine is picked globally through PlayerFactory, or an X5PlayView page. For
 * other modes it hands the URL to an external app and shows a tips panel. inin must be called
 * first: it inflates the tips panel and applies the saved mode through setType. setType releases
 * the current player, saves the mode, creates the new one, reattaches the video listener and
 * replays the remembered URL and position. start(url, pos) dispatches on the mode. The native
 * player is moved into Manager's full-screen container and back through a full-screen listener.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.utils.FloatManager;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.video.VideoListManager;
import cn.nr19.mbrowser.view.main.pageview.video.event.OnVideoListener;
import cn.nr19.mbrowser.view.main.pageview.video.ijk.NPlayerView;
import cn.nr19.mbrowser.view.main.pageview.video.vplayer.VPlayMode;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class VPlayView extends FrameLayout {

    private VideoListManager nListManager;
    private OnVideoListener nVideoListener;
    private X5PlayView mX5;
    private NPlayerView mIjk;
    private NPlayViewLoadingView nLoadingView;
    private View mTipsView;
    private VPlayMode mode;
    private OnVPlayListener nListener;
    private String nName;
    /**
     * The URL and start position are remembered so that setType can replay them after the backend
     * changes.
     */
    private String nUrl;
    /**
     * The position goes to NPlayerView unchanged, but is divided by 1000 for the web page; for
     * example 95000 becomes 95.
     */
    protected int nStartPlayPosition;
    private boolean isFullScreen;
    /**
     * Kept as a string so that an X5 player created later gets the speed again in start.
     */
    private String nSpeed;
    public boolean isFloatMode;

    public interface OnVPlayListener {
        public void preNext();
        public void fullScreenChange(boolean isFullScreen);
        public void back();
    }

    public VPlayView(Context context) {
        this(context,null);
    }

    public VPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list manager and listener are stored before setType, because setType creates the player
     * from nListManager. On the first call mode is still null, so setType never returns early
     * here. When nothing is saved the mode is exo; a saved name that is not a VPlayMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    public void inin( VideoListManager manager, OnVPlayListener videoListener){
        this.nListManager = manager;
        this.nListener = videoListener;
        mTipsView = View.inflate(getContext(),R.layout.video_playview,null);
        nLoadingView = mTipsView.findViewById(R.id.video_playview_loadingview);

        String t = MSetupUtils.get("vplayMode", VPlayMode.exo.name());
        setType(VPlayMode.valueOf(t));
    }

    /**
     * Only a player created after this call gets the new manager; an existing mIjk keeps its old
     * one.
     */
    public void setVideoListManager(VideoListManager manager) {
        this.nListManager = manager;
    }

    /**
     * The name and list manager are copied in at creation, and the full-screen listener is
     * attached again because each new instance starts without one.
     */
    private void ininIjkPlayer(){
        mIjk = new NPlayerView(getContext());
        mIjk.setName(nName);
        if ( nListManager != null ) {
            mIjk.setListManager(nListManager);
        }
        setFullScreenStateChangeListener();
    }

    private void ininX5Player(){
        // Built from App.getAty(), because X5PlayView keeps an Activity reference only when it is
        // given one.
        mX5 = new X5PlayView(App.getAty());
    }

    public void setFullScreenStateChangeListener() {
        if ( mIjk != null ) {
            mIjk.setOnFullScreenStateChangeListener(fullScreen -> {
               if ( fullScreen ) {
                   // Entering full screen first leaves float mode through FloatManager. The player
                   // moves to full screen only if mIjk still exists and the app is in the
                   // foreground.
                   App.run(aty -> {
                       if ( isFloatMode ) {
                           FloatManager.returnVideoPage(aty);
                       }
                       if ( mIjk != null
                               && FloatManager.isRunningForeground(aty) ) {
                           showCustomView();
                       }
                   });

               }else {
                   hideCustomView();
               }
            });
        }
    }

    private void showCustomView(){
        removeAllViews();
        // The orientation flag comes from the video size: 1920x1080 gives true and 720x1280 gives
        // false.
        boolean v = mIjk.getVideoWidth() >= mIjk.getVideoHeight();
        Manager.startFullScreen(mIjk, v,fullScreen -> {
            // On leaving full screen the player is put back into this layout before its own
            // full-screen state is cleared.
            if (!fullScreen) {
                removeAllViews();
                addView(mIjk);
                mIjk.setFullScreen(fullScreen,false);
            }
            // Runs for both entering and leaving, so the player orientation and the outer listener
            // stay in step with Manager.
            mIjk.setHorizontal(fullScreen);
            nListener.fullScreenChange(fullScreen);
        });
    }

    private void hideCustomView(){
        Manager.closeFullScreen();
    }

    public void start(String url,int startPosition){
        nUrl = url;
        nStartPlayPosition = startPosition;

        switch (mode) {
            case ijk:
            case exo:
            case android:
                // start() attaches only a player that already exists and re-reads the float
                // setting, so a player released by kill() is made again first.
                if ( mIjk == null ) {
                    ininIjkPlayer();
                }
                start();
                mIjk.nName = nName;
                mIjk.startPlay(url,startPosition);
                break;
            case x5:
                if ( mX5 == null )
                    ininX5Player();
                start();
                // The URL and title are HTML-escaped because they are put into markup; the start
                // time goes both into the page and to setStartProgress.
                String html = UFile.getAssets2String(App.ctx,"playvideo.html")
                        .replace("xxxurlxxx",TextUtils.htmlEncode(url))
                        .replace("xxxtitlexxx",TextUtils.htmlEncode(nName))
                        .replace("xxxheightxxx","230px")
                        .replace("#CURTIME#",UText.to(nStartPlayPosition/1000));
                /// 保存点播放位置
                mX5.setStartProgress(nStartPlayPosition/1000);
                mX5.loadData(html,"text/html","utf-8");
                /// 设置倍速
                mX5.setSpeed(nSpeed);
                break;
            case adm:
                // External modes show a tips panel whose reload button repeats the same hand-off,
                // then perform the hand-off once right away.
                showTips("调用ADM下载", view -> {
                    WebUtils.download_adm(getContext(),url);
                });
                WebUtils.download_adm(getContext(),url);
                break;
            case idm:
                showTips("调用IDM下载", view -> {
                    WebUtils.download_idm(getContext(),url);
                });
                WebUtils.download_idm(getContext(),url);
                break;
            case dlna:
                showTips("DLNA投屏", view -> {
                    Manager.showDlna(nName,url);
                });
                Manager.showDlna(nName,url);
                break;
            case download:
                // The download call runs inside App.run, so it gets an Activity instead of the
                // view context.
                App.run(aty -> {
                    showTips("[配置]为下载",view1 -> {
                        WebUtils.download(aty,url);
                    });
                    WebUtils.download(aty,url);
                });
                break;
            case uc:
                showTips("调用UC浏览器",view1 -> {
                    VPlayUtils.sengBrowser(getContext(),"com.UCMobile",url,"未安装UC浏览器");
                });
                VPlayUtils.sengBrowser(getContext(),"com.UCMobile",url,"未安装UC浏览器");
                break;
            case qq:
                showTips("调用QQ浏览器",view1 -> {
                    VPlayUtils.sengBrowser(getContext(),"com.tencent.mtt",url,"未安装QQ浏览器");
                });
                VPlayUtils.sengBrowser(getContext(),"com.tencent.mtt",url,"未安装QQ浏览器");
                break;
            case mx:
                showTips("调用MX播放器",view1 -> {
                    VPlayUtils.mxplayer(getContext(),url);
                });
                VPlayUtils.mxplayer(getContext(),url);
                break;
            case nplayer:
                showTips("调用NPlayer",view1 -> {
                    VPlayUtils.nplayer(getContext(),url);
                });
                VPlayUtils.nplayer(getContext(),url);
                break;
            case system:
                // Unlike the other external modes, no tips panel is shown and the current content
                // stays as it is.
                VPlayUtils.sengVideoPlayer(getContext(),null,url,"没有可调用的App");
                break;
            default:
                // Any other mode falls back to exo and dispatches again with the same arguments.
                setType(VPlayMode.exo);
                start(url,startPosition);
        }
    }

    private void start(){
        // Clears the tips panel and any old child, then attaches the existing player, preferring
        // mIjk; the float setting is read again on every start.
        removeAllViews();
        if ( mIjk != null && mIjk.getParent() == null ) {
            addView(mIjk);
        }else if ( mX5 != null && mX5.getParent() == null ) {
            addView(mX5);
        }
        setFloatMode(MSetupUtils.get("VideoFloat",false));
    }

    public void setFloatMode(boolean state){
        /// 是否是浮动模式
        isFloatMode = state;
        // Only entering float mode affects the player, by hiding its menu; false is just recorded.
        if ( state ) {
            if ( mIjk != null ) {
                mIjk.hideMenu();
            }
        }
    }

    public void setName(String name) {
        if ( mIjk != null )
            mIjk.setName(name);
        // Stored for players created later; start also copies it into mIjk.nName before each play.
        nName = name;
    }

    public void setType(VPlayMode mode) {
        if ( this.mode == mode ) return;
        this.mode = mode;
        // The old player is released before the global PlayerFactory engine is switched and the
        // new NPlayerView is built. Modes outside these four create no player, so start shows the
        // tips panel for them.
        rePlayer();
        MSetupUtils.set("vplayMode",mode.name());
         switch (mode) {
            case ijk:
                PlayerFactory.setPlayManager(IjkPlayerManager.class);
                ininIjkPlayer();
                break;
            case exo:
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                ininIjkPlayer();
                break;
            case android:
                PlayerFactory.setPlayManager(SystemPlayerManager.class);
                ininIjkPlayer();
                break;
            case x5:
                ininX5Player();
                break;
        }
        // The stored listener and the last URL are applied to the new backend, so switching modes
        // mid-play resumes at nStartPlayPosition.
        setOnVideoInfoListener(nVideoListener);
        if ( !J.empty(nUrl) ) {
            App.uiThread(()->{
                start(nUrl, nStartPlayPosition);
            });
        }
    }

    private void onBack() {
        if ( isFullScreen ) {
            closeFullScreen();
        }else {
            nListener.back();
        }
    }

    private void closeFullScreen() {

    }

    public void putTips() {

    }

    /**
     * Prefers the native player, and returns null when neither player exists.
     */
    public View getPlayerView() {
        if ( mIjk != null ) {
            return mIjk;
        }else {
            return mX5;
        }
    }

    public void showTips(String tips,OnClickListener listener) {
        // A non-empty message pauses playback, but the player is only detached, not released, so
        // resume can continue it.
        nLoadingView.show(tips,listener);
        if ( !J.empty(tips) ) {
            pause();
        }
        removeAllViews();
        if (mTipsView != null )
            addView(mTipsView);
    }

    public void showTips(String tips) {
        // After kill the tips panel is null, so this overload does nothing.
        if ( mTipsView == null) return;
        nLoadingView.show(tips);
        if ( !J.empty(tips) ) {
            pause();
        }
        removeAllViews();
        if (mTipsView != null )
            addView(mTipsView);
    }

    public void setSpeed(String speed) {
        // The raw string goes to X5, while the native player needs a float: "1.5" gives 1.5f, and
        // text that is not a number makes parseFloat throw.
        nSpeed = speed;
        if ( mX5 != null ) {
            mX5.setSpeed(speed);
        }else if(mIjk != null) {
            mIjk.setSpeed(Float.parseFloat(speed));
        }
    }

    public void setOnVideoInfoListener(OnVideoListener videoInfoListener) {
        // Stored so that setType can reattach it to a newly created player.
        nVideoListener = videoInfoListener;
        if ( mIjk != null ) {
            mIjk.setOnVideoListener(videoInfoListener);
        }else if ( mX5 != null ) {
            mX5.setOnVideoInfoListener(videoInfoListener);
        }
    }

    /** 播放器继续 **/
    public void resume(){
        if ( mIjk != null ) {
            mIjk.resume();
        }else if (mX5 != null) {
            // The WebView is resumed before the page script calls play on its videoPlay element.
            mX5.onResume();
            mX5.evaluateJavascript("document.getElementById(\"videoPlay\").play()",null);
        }
    }

    /** 播放器暂停 **/
    public void pause(){
        // Unlike resume, both players are checked independently.
        if ( mIjk != null ) {
            mIjk.pause();
        }
        if ( mX5 != null ) {
            mX5.evaluateJavascript("document.getElementById(\"videoPlay\").pause()",null);
            mX5.onPause();
        }
    }

    public void stop() {
        if ( mIjk != null ) {
            mIjk.stop();
        }
        if ( mX5 != null ) {
            mX5.onPause();
            mX5.stopLoading();
            // Loading about:blank unloads the page and its video.
            mX5.loadUrl("about:blank");
        }
    }

    /**
     * 重置播放器
     */
    public void rePlayer(){
        removeAllViews();
        // Only one player is released, with mIjk taking precedence; it is paused before kill.
        if ( mIjk != null ) {
            pause();
            mIjk.kill();
            mIjk.destroyDrawingCache();
            mIjk = null;
        }else if ( mX5 != null ) {
            mX5.onPause();
            mX5.destroy();
            mX5.destroyDrawingCache();
            mX5 = null;
        }
    }

    public void kill() {
        removeAllViews();
        rePlayer();
        stop();
        mIjk = null;
        mX5 = null;
        // With the tips panel gone, showTips(String) becomes a no-op, while start in a player mode
        // builds a new player.
        mTipsView = null;
    }

}
