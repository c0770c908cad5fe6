/*
 * A player view that wires an NIjkPlayer to its controls and turns player events into
 * OnVideoListener calls. onStart builds a ticking timer, registers prepare, error and info
 * callbacks, and sets up the display-mode and speed pop-up menus. On each tick, while the stream
 * is not live and the player is in state 2, the timer copies position and buffer level into the
 * time label and seek bar. On every tick it also maps the player state to the buffering view and
 * play icon. startPlay records the stream type from the URL extension, applies user ijk options
 * through ijk(), then starts playback at the requested seek point.
 */
package cn.nr19.mbrowser.frame.function.video.ijk;

import android.content.Context;
import android.util.AttributeSet;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.function.video.event.OnVideoListener;
import cn.nr19.mbrowser.frame.function.video.event.VideoInfoType;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器
 * */
public class NPlayerView extends NPlayerImpl {

    /**
     * Manager taken from the video view in onStart; ijk() and ijk2() push option lists through it.
     */
    protected GSYVideoManager nManeger;

    /**
     * A single listener receives both error events and progress updates; it is set through
     * setOnVideoListener.
     */
    private OnVideoListener nOnErrorListener;

    //0:其他 1:m3u8, 2:mp4 3:flv
    private int nVideoType  = 0;

    private int nStartPlayPosition = 0;

    /**
     * Passed as the cache flag to start() on every play request.
     */
    private boolean isCache = true;

    public NPlayerView(Context context) {
        this(context,null);
    }

    public NPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onStart(){
        super.onStart();

        // Timer ticks drive the UI refresh; a tick that finds no video view stops the timer.
        nTimer = new UTimer().inin(getContext());
        nTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int tick) {

                if(mVideoView==null){
                    nTimer.stop();
                    return;
                }

                // Live streams have no duration, so the seek bar and time labels are left
                // untouched and only the state mapping below runs.
                if(!isLive){
                    int state = mVideoView.getCurrentState();
                    switch (state){
                        case 2:{
                            mCurTime.setText(UText.stringForTime(mVideoView.getCurrentPositionWhenPlaying()));
                            // While the user drags the seek bar, its position and the progress
                            // callback are held back so the thumb is not pulled away.
                            if(!isUserSeeking){
                                mProgressSeekBar.setProgress(mVideoView.getCurrentPositionWhenPlaying());
                                if(nOnErrorListener!=null) nOnErrorListener.change(VideoInfoType.info_progress_change,mVideoView.getCurrentPositionWhenPlaying());

                            }
                            // The buffer point is a percentage of the duration; for example,
                            // duration 200000 and buffer point 40 give secondary progress 80000.
                            mProgressSeekBar.setSecondaryProgress((int) (mVideoView.getDuration()*(mVideoView.getBuffterPoint()/100.0)));
                            break;
                        }
                    }

                }
                // Runs for every state and for live streams too, keeping the buffering view and
                // play icon in step.
                onStateChange(mVideoView.getCurrentState());

            }

            @Override
            public void finish() {

            }

        });

        nManeger = (GSYVideoManager) mVideoView.getGSYVideoManager();

        mVideoView.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // A zero duration marks the stream as live; the timer then skips progress updates.
                isLive = mVideoView.getDuration()==0;
                if(!isLive){
                    mProgressSeekBar.setMax(mVideoView.getDuration());
                    mTotalTime.setText(UText.stringForTime(mVideoView.getDuration()));
                    mCurTime.setText("00:00");
                }

                reloadView();
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {


            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
            }

            @Override
            public void onPlayError(String url, Object... objects) {
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
            }
        });
        mVideoView.setOnErrorListener(new NIjkPlayer.OnListener() {
            @Override
            public void onError(int t, int i1) {

                // Only four codes reach the listener: -110 as err_timer, -10000 and 100 as
                // err_net, and -1010 as err_unsupported. The codes -1007 and -1004, and any other
                // code, are dropped.
                switch (t){
                    case -110:{
                        if(nOnErrorListener!=null) nOnErrorListener.change(VideoInfoType.err_timer,i1);
                        break;
                    }
                    case -10000:
                    case 100:{
                        if(nOnErrorListener!=null) nOnErrorListener.change(VideoInfoType.err_net,i1);
                        break;
                    }
                    case -1010:{
                        if(nOnErrorListener!=null) nOnErrorListener.change(VideoInfoType.err_unsupported,i1);
                        break;
                    }
                    case -1007:
                    case -1004:{
                        break;
                    }
                }
            }

            @Override
            public void onInfo(int t, int i1) {

                // Every case here is empty, so info events never reach the OnVideoListener.
                switch (t){
                    case 1:{
                        break;
                    }
                    case 2:{
                        break;
                    }
                    case 3:{
                        break;
                    }
                    case 701:{
                        break;
                    }
                    case 700:
                    case 702:{
                        break;
                    }
                    case 703:{
                        break;
                    }
                    case 800:
                    case 801:
                    case 802:{
                        break;
                    }
                    case 10001:{//视频渲染旋转角度

                        break;
                    }
                    case 10002:{
                        break;
                    }
                }
            }
        });
        mDisplayMode.setOnClickListener((v)->{
            showMenu();
            // The pop-up is positioned from the button's x minus 15dp, with a fixed 60dp as its
            // second coordinate.
            int wW = UView.getX(v) - Fun.dip2px(getContext(),15);
            int wH = Fun.dip2px(getContext(),60);
            int c = 0;
            // Maps the current show type to a menu index and must stay the inverse of the switch
            // in the callback. For example, show type 6 gives index 2 (28:9), and picking index 2
            // sets show type 6. Any unlisted show type falls back to index 0.
            switch (GSYVideoType.getShowType()){
                case 0:
                    c  = 0;
                    break;
                case 1:
                    c  = 3;
                    break;
                case 6:
                    c  = 2;
                    break;
                case 4:
                    c  = 1;
                    break;
                case 2:
                    c  = 4;
                    break;
            }

            showSetupView(c,
                    wW,
                    wH,
                    (i)-> {
                        switch (i){
                            case 0:{
                                GSYVideoType.setShowType(0);
                                break;
                            }
                            case 1:{
                                GSYVideoType.setShowType(4);
                                break;
                            }
                            case 2:{
                                GSYVideoType.setShowType(6);
                                break;
                            }
                            case 3:{
                                GSYVideoType.setShowType(1);
                                break;
                            }
                            case 4:{
                                GSYVideoType.setShowType(2);
                                break;
                            }
                        }
                        // Re-applies the texture view so the chosen show type takes effect; it
                        // runs even when the index matched no case.
                        mVideoView.changeTextureViewShowType();
                    },
                    "默认",
                    "拉伸","28:9","16:9","4:3");
        });
        mSpeed.setOnClickListener((v)->{
            showMenu();
            int wW = UView.getX(v) - Fun.dip2px(getContext(),15);
            int wH = Fun.dip2px(getContext(),60);
            // nCurSpeenIndex both marks the current entry and is overwritten on selection, so the
            // menu reopens on the last chosen speed.
            showSetupView(nCurSpeenIndex,
                    wW,
                    wH,
                    (i)->{
                        nCurSpeenIndex = i;
                        // The index matches the labels below; for example, index 3 sets 1.25. Any
                        // other index changes only the stored index.
                        switch (i){
                            case 0:{
                                mVideoView.setSpeed(0.5f);
                                break;
                            }
                            case 1:{
                                mVideoView.setSpeed(0.75f);
                                break;
                            }
                            case 2:{
                                mVideoView.setSpeed(1f);
                                break;
                            }
                            case 3:{
                                mVideoView.setSpeed(1.25f);
                                break;
                            }
                            case 4:{
                                mVideoView.setSpeed(1.5f);
                                break;
                            }
                            case 5:{
                                mVideoView.setSpeed(2f);
                                break;
                            }

                        }
                    },
                    "0.5","0.75","1","1.25","1.5","2");
        });

        // Playback begins as soon as preparation finishes, and losing audio focus does not release
        // the player.
        mVideoView.setStartAfterPrepared(true);
        mVideoView.setReleaseWhenLossAudio(false);
    }

    /**
     * Maps the player's state number to the UI. States 1 and 3 show the buffering view and every
     * other state hides it. States 1 to 3 show the pause icon, 5 to 7 show the run icon, and any
     * other state keeps the current icon.
     */
    protected void onStateChange(int nState){
        switch (nState){
            case 3:
            case 1:{
                showBufferingView();
                break;
            }
            default:{
                hideBufferingView();
                break;
            }
        }
        switch (nState){
            case 1:
            case 2:
            case 3:{
                mPlay1.setImageResource(R.mipmap.ic_nvideo_pause1);
                break;
            }
            case 5:
            case 6:
            case 7:{
                mPlay1.setImageResource(R.mipmap.ic_run);
                break;
            }
        }
    }


    /**
     * Builds the option list from the ijksetup setting, one option per line written as
     * category##key=value, plus two fixed options.
     */
    protected void ijk(){
        String s = MSetupUtils.get("ijksetup","");
        // With an empty setting the method returns before any list is set, so the two fixed
        // options below are not applied either.
        if(J.empty2(s)){
            return;
        }

        List<VideoOptionModel> a = new ArrayList<>();
        String[] sus = s.split("\n");
        if(sus.length==0)return;
        for (String string : sus) {
            // Lines shorter than 5 characters, or lacking ## or =, are skipped. The text before ##
            // is read as the numeric category, and the rest is split at = into key and value.
            if(J.empty2(string) || string.length()<5 || !string.contains("=")  || !string.contains("##"))continue;
            int t = UText.toInt(UText.Left(string,"##"));
            string = UText.Right(string,"##");
            String k = UText.Left(string,"=");
            String v = UText.Right(string,"=");
            // Lines with an empty key or value are dropped without any error.
            if(J.empty2(k) || J.empty2(v))continue;
            a.add(new VideoOptionModel(t,k,v));
        }

        // The fixed options go last, after the user lines, and are added even when every user line
        // was skipped.
        a.add(new VideoOptionModel(1, "fflags", "fastseek")); //回到指定时间
        // 10485760 is 10 * 1024 * 1024.
        a.add(new VideoOptionModel(1,"max-buffer-size",10485760)); //内存限制
        // Replaces the manager's option list; startPlay calls this before start() so the list is
        // in place for the new stream.
        nManeger.instance().setOptionModelList(a);

    }

    /**
     * Turns on MediaCodec decoding and texture, then replaces the option list with a fixed preset
     * that ignores the ijksetup setting.
     */
    protected void ijk2(){
        GSYVideoType.enableMediaCodecTexture();
        GSYVideoType.enableMediaCodec();
        List<VideoOptionModel> a = new ArrayList<>();
        a.add(new VideoOptionModel(4, "soundtouch", 1));
        a.add(new VideoOptionModel(2, "skip_loop_filter", 8));
        a.add(new VideoOptionModel(1, "analyzemaxduration", 100));
        a.add(new VideoOptionModel(1, "analyzeduration", 100));
        a.add(new VideoOptionModel(4, "reconnect", 10));
        a.add(new VideoOptionModel(4, "framedrop", 10));
        a.add(new VideoOptionModel(4, "max-fps", 30));
        a.add(new VideoOptionModel(4, "fps", 30));
        a.add(new VideoOptionModel(4, "enable-accurate-seek", 1));

        a.add(new VideoOptionModel(1, "infbuf",1));

        a.add(new VideoOptionModel(1, "allowed_media_types","video"));
        a.add(new VideoOptionModel(1, "rtsp_transport","tcp"));
        a.add(new VideoOptionModel(1, "p2p_transport","tcp"));
        a.add(new VideoOptionModel(1, "rtsp_flags","prefer_tcp"));

        a.add(new VideoOptionModel(4, "min-frames",10));

        // 1024*1024*1024 is 1 GiB; buffer_size below is 512*1024*1024, which is 512 MiB.
        a.add(new VideoOptionModel(1,"max-buffer-size",1024*1024*1024)); //修改缓冲区大小

        a.add(new VideoOptionModel(1, "buffer_size",512*1024*1024));

        nManeger.instance().setOptionModelList(a);
    }


    public void setStartPlayPosition(int n){
        nStartPlayPosition = n;
    }

    /**
     * 播放网络视频
     * @param url
     * @param seek 跳转到
     *
     */
    public void startPlay(String url,int seek){
        // The extension picks nVideoType: .m3u8 gives 1, .mp4 gives 2, .flv gives 3 and any other
        // extension gives 0. An empty extension leaves the previous value in place.
        String ext = UUrl.getFileExt(url);
        if(!J.empty2(ext)){
            switch (ext){
                case "m3u8":{
                    nVideoType = 1;
                    break;
                }
                case "mp4":{
                    nVideoType = 2;
                    break;
                }
                case "flv":{
                    nVideoType = 3;
                    break;
                }
                default:{
                    nVideoType = 0;
                    break;
                }
            }
        }

        // Options are set before start() so they apply to this stream.
        ijk();

        // The seek value is handed to the player to jump to once playback starts.
        mVideoView.setSeekOnStart(seek);
        start(url,isCache);
    }

    /**
     * The listener gets errors from onError and progress ticks from the timer; passing null stops
     * both.
     */
    public void setOnVideoListener(OnVideoListener nOnVideoListener){
        this.nOnErrorListener = nOnVideoListener;
    }
}
