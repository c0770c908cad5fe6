/*
 * Extends the GSY standard player: it loads its own layout, wires the back, full-screen, dlna,
 * seng, setup and lock buttons, and pushes decoder options to the shared GSYVideoManager. Back,
 * dlna and seng taps go to the OnButtonClickEvent listener, and full-screen changes go to the
 * OnBooleanEvent listener. start clears the previous source before loading a new one.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**视频播放器界面
 * */
public class MVideoPlayer extends StandardGSYVideoPlayer {
    /**
     * The back, dlna and seng handlers call this without a null check, so setOnBtEventListener
     * must run before those buttons can be tapped.
     */
    private OnButtonClickEvent mBtEventListener;
    public OnBooleanEvent mFullScreenEventListener;
    /**
     * This class's own full-screen mode; setFullScreen compares against it to skip repeated calls.
     */
    private boolean isFullScreen;
    public MVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        setIsTouchWiget(true);
        setNeedShowWifiTip(false);
        setStartAfterPrepared(false);

        setReleaseWhenLossAudio(false);

        mSetupHelper = new MPlayerSetupHelper(this);

        findViewById(R.id.full).setOnClickListener(v->{
            setFullScreen(!isFullScreen);
        });
        getBackButton().setOnClickListener(v->{
            // In full screen a back tap only leaves full screen; outside it, the tap is reported
            // to the listener.
            if(isFullScreen){
                setFullScreen(false);
            } else {
                mBtEventListener.onclick(MPlayerButton.back);
            }
        });
        findViewById(R.id.dlna).setOnClickListener(v->{
            mBtEventListener.onclick(MPlayerButton.dlna);
        });

        findViewById(R.id.seng).setOnClickListener(v->{
            mBtEventListener.onclick(MPlayerButton.seng);
        });

        findViewById(R.id.setup).setOnClickListener(v->{
            showSetup();
        });

        PlayerFactory.getPlayManager();

        ijk();

        //锁屏按钮
        mBtLock = (ImageView) findViewById(R.id.btLock);
        mBtLock.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            isLock();
            if(mLockCurScreen){
                hideAllWidget();
            }
        });
        // Posted rather than called directly, so auto full-screen and adaptation are set after
        // init has returned.
        MyApp.handler.post(this::inin);

    }

    /**
     * The options go to the GSYVideoManager singleton, so they apply to every player using it; for
     * example, probesize is 1024*100 = 102400.
     */
    private void ijk(){
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(1, "analyzemaxduration", 3000));
        list.add(new VideoOptionModel(1, "analyzeduration", 5));
        list.add(new VideoOptionModel(1, "probesize", 1024*100));
        list.add(new VideoOptionModel(1, "flush_packets", 1));
        list.add(new VideoOptionModel(1, "packet-buffering", 0));
        list.add(new VideoOptionModel(1, "rtsp_transport", "tcp"));
        list.add(new VideoOptionModel(1, "p2p_transport", "tcp"));
        GSYVideoManager.instance().setOptionModelList(list);
    }

    public void inin(){
        setAutoFullWithSize(true);
        setNeedAutoAdaptation(true);
    }

    /**显示设置弹窗
     * */
    private MPlayerSetupHelper mSetupHelper;

    /**锁屏按钮
     * */
    private ImageView mBtLock;

    public void start(String name,String url){
        // Order matters: old videos are released, and a blank source is set and paused, before the
        // new URL is loaded.
        releaseVideos();
        setUp("",false,"");
        onVideoPause();
        // Cleared after the pause above so the new source is not held paused once it is prepared.
        mPauseBeforePrepared = false;
        setUp(url, false, name);
        startPlayLogic();

        mThreshold = 20;
        setSeekRatio(30);
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {

        return super.setUp(url, cacheWithPlay, title);
    }

    public void setOnBtEventListener(OnButtonClickEvent listener){
        mBtEventListener = listener;

    }



    public void setFullScreen(boolean fullScreen) {
        // A call with the current state returns early, so the listener only hears real changes;
        // the funbtbox row is shown only while in full screen.
        if(fullScreen == isFullScreen) return;
        if(fullScreen){
            findViewById(R.id.funbtbox).setVisibility(VISIBLE);
            isLock();
        } else {
            findViewById(R.id.funbtbox).setVisibility(GONE);
            //退出全屏时解除锁屏
            mLockCurScreen = false;
        }
        setNeedLockFull(fullScreen);

        isFullScreen = fullScreen;

        if(mFullScreenEventListener != null) mFullScreenEventListener.end( fullScreen );
    }

    public void setFullScreenEventListener(OnBooleanEvent mFullScreenEventListener) {
        this.mFullScreenEventListener = mFullScreenEventListener;
    }

    /**
     * Sets the lock icon from mLockCurScreen; it runs after each lock toggle and on entering full
     * screen.
     */
    public void isLock(){

        M.log("mLockCur",mLockCurScreen);

        if(mLockCurScreen){
            mBtLock.setImageResource(R.mipmap.ic_lockup);
        } else {
            mBtLock.setImageResource(R.mipmap.ic_unlock);
        }
    }

    public void showSetup(){
        Dialog sdia = mSetupHelper.showSetup();

        if(isFullScreen){
            sdia.setOnDismissListener(di->{
                MUi.resumeFullScreen();

            });

        }
    }

    private boolean __lock;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);

        // Code 0 shows nothing, -10000 gets the media-link failure text, and any other code is
        // shown with its number; every code is logged with extra.
        switch (what){
            case 0:break;
            case -10000:M.echo("链接媒体失败");break;
            default:M.echo("未知错误 " + what);break;
        }
        M.log("player err",what,extra);
    }


    @Override
    public int getLayoutId() {
        // This layout must contain full, dlna, seng, setup, btLock and funbtbox, since init and
        // setFullScreen look them up by id.
        return R.layout.mplayer;
    }
}
