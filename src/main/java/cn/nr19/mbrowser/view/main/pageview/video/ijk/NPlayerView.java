/*
 * Player view on top of NPlayerImpl that wires its inherited controls to mVideoView when onStart
 * runs. A UTimer polls the player on each tick to refresh the time label, seek bar, buffered bar
 * and play icon, and reports progress to the OnVideoListener. Native error codes reach the same
 * listener as VideoInfoType values. The display-mode and speed buttons open a shared menu whose
 * index is translated to GSY show types or speeds. startPlay picks a type from the file extension,
 * loads ijk options from the "ijksetup" setting into the shared GSYVideoManager, sets the start
 * position and then starts playback.
 */
package cn.nr19.mbrowser.view.main.pageview.video.ijk;

import android.content.Context;
import android.util.AttributeSet;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.main.pageview.video.event.OnVideoListener;
import cn.nr19.mbrowser.view.main.pageview.video.event.VideoInfoType;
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

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NPlayerView extends NPlayerImpl {

    /**
     * Assigned in onStart by casting mVideoView's manager, so it is null before then.
     */
    protected GSYVideoManager nManeger;

    public NPlayerView(Context context) {
        this(context,null);
    }

    public NPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 视频类型
     */
    private int nVideoType = 0;
    private int nStartPlayPosition = 0;
    /**
     * Each call builds a new UTimer and reinstalls every listener, replacing the click handlers
     * set by an earlier call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        nTimer = new UTimer().inin(getContext());
        nTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int i) {
                // Stops the timer once the player is gone, so later ticks don't touch a null view.
                if(mVideoView==null){
                    nTimer.stop();
                    return;
                }
                // isLive is set in onPrepared when the duration is 0; such streams have no seek
                // bar range, so time and progress updates are skipped.
                if(!isLive){
                    // 2：播放中
                    if(mVideoView.getCurrentState()== 2){
                        mCurTime.setText(UText.stringForTime(mVideoView.getCurrentPositionWhenPlaying()));
                        // While the user drags the bar, its position isn't overwritten and no
                        // progress is reported, so the thumb stays under the finger.
                        if(!isUserSeeking){
                            mProgressSeekBar.setProgress(mVideoView.getCurrentPositionWhenPlaying());
                            if(nOnErrorListener!=null){
                                nOnErrorListener.change(VideoInfoType.info_progress_change,mVideoView.getCurrentPositionWhenPlaying());
                            }
                        }
                        // Buffered share is a percentage of duration: a duration of 200000 and a
                        // buffer point of 40 give 200000 * 0.4 = 80000. Dividing by 100.0 keeps
                        // the fraction; an int division would make it 0 for any value below 100.
                        mProgressSeekBar.setSecondaryProgress((int) (mVideoView.getDuration() * (mVideoView.getBuffterPoint() / 100.0)));
                    }

                }
                // Runs on every tick, live or not, so the buffering view and play icon follow the
                // state.
                onStateChange(mVideoView.getCurrentState());
            }
            @Override
            public void finish() {

            }
        });
        nManeger = (GSYVideoManager)mVideoView.getGSYVideoManager();

        mVideoView.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {

            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // A reported duration of 0 marks the stream as live; the max and time labels are
                // only set when a length exists.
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

        // Maps native error codes to listener events and passes extra through as the code; codes
        // with no callback below produce no event.
        mVideoView.setOnErrorListener(new NIjkPlayer.OnListener() {
            @Override
            public void onError(int what, int extra) {
                // For example what = -110 sends err_timer, while -10000 and 100 both send err_net.
                switch (what) {
                    case -1010: // MEDIA_ERROR_UNSUPPORTED 不支持
                        if(nOnErrorListener!=null){
                            nOnErrorListener.change(VideoInfoType.err_unsupported, extra);
                        }
                        break;
                    case -1004: // MEDIA_ERROR_IO
                    case -1007: // MEDIA_ERROR_MALFORMED 解析失败
                        break;

                    case -10000: // FFMPEG_ERROR
                    case 100:
                        if(nOnErrorListener!=null){
                            nOnErrorListener.change(VideoInfoType.err_net, extra);
                        }
                        break;
                    case -110: //超时错误
                        if(nOnErrorListener!=null){
                            nOnErrorListener.change(VideoInfoType.err_timer, extra);
                        }
                        break;
                }
            }
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    case 3: // MEDIA_INFO_VIDEO_RENDERING_START
                        break;
                    case 701: // MEDIA_INFO_BUFFERING_START
                    case 10002: // MEDIA_INFO_AUDIO_RENDERING_START
                        break;
                    case 702: // MEDIA_INFO_BUFFERING_END
                        break;
                    case 801: // MEDIA_INFO_NOT_SEEKABLE
                        break;
                    case 700: // MEDIA_INFO_VIDEO_TRACK_LAGGING
                        break;
                    case 10001: // MEDIA_INFO_ROTATION_CHANGED
                        break;
                    case 901: // MEDIA_INFO_UPDATE_CACHE_STATISTIC
                    case 902: // MEDIA_INFO_UPDATE_DOWNLOAD_STATISTIC
                        break;
                }
            }
        });

        // The menu is placed 15dp left of the tapped button and is 60dp wide.
        mDisplayMode.setOnClickListener(v -> {
            showMenu();
            final int x = UView.getX(v)- Fun.dip2px(getContext(),15);
            final int w = Fun.dip2px(getContext(),60);
            int auto = 1;
            // Converts the current GSY show type to a menu index; any unlisted type selects index
            // 0.
            switch (GSYVideoType.getShowType()){
                case 0: //default
                    auto = 0;
                    break;
                case 1: // 16 9
                    auto = 3;
                    break;
                case 2: //4 3
                    auto = 4;
                    break;
                case 4: // 28 9
                    auto = 1;
                    break;
                case 6: //全屏
                    auto = 2;
                    break;
                default:
                    auto = 0;
                    break;
            }
            // The inverse of the mapping above, so the menu round-trips: show type 1 gives index
            // 3, and picking index 3 sets show type 1 again; likewise 2↔4, 4↔1, 6↔2 and 0↔0.
            showSetupView(auto, x, w, position -> {
                switch (position){
                    case 0:
                        GSYVideoType.setShowType(0);
                        break;
                    case 1:
                        GSYVideoType.setShowType(4);
                        break;
                    case 2:
                        GSYVideoType.setShowType(6);
                        break;
                    case 3:
                        GSYVideoType.setShowType(1);
                        break;
                    case 4:
                        GSYVideoType.setShowType(2);
                        break;
                }
                // The new show type takes effect only after the texture view is told to re-apply
                // it.
                mVideoView.changeTextureViewShowType();

            },"默认","拉伸","28:9","16:9","4:3");
        });
        mSpeed.setOnClickListener(v -> {
            showMenu();
            final int x = UView.getX(v)- Fun.dip2px(getContext(),15);
            final int w = Fun.dip2px(getContext(),60);
            // nCurSpeenIndex is both the preselected entry and the stored choice, so the menu
            // reopens on the last pick; index 2 is normal speed (1x), and an index outside 0–5 is
            // stored but changes no speed.
            showSetupView(nCurSpeenIndex, x, w, position -> {
                nCurSpeenIndex = position;
                switch (position){
                    case 0:
                        mVideoView.setSpeed(0.5f);
                        break;
                    case 1:
                        mVideoView.setSpeed(0.75f);
                        break;
                    case 2:
                        mVideoView.setSpeed(1f);
                        break;
                    case 3:
                        mVideoView.setSpeed(1.25f);
                        break;
                    case 4:
                        mVideoView.setSpeed(1.5f);
                        break;
                    case 5:
                        mVideoView.setSpeed(2f);
                        break;
                }

            },"0.5","0.75","1","1.25","1.5","2");
        });

        // Playback begins automatically once prepared and is not released when audio focus is
        // lost.
        mVideoView.setStartAfterPrepared(true);
        mVideoView.setReleaseWhenLossAudio(false);
    }

    /**
     * State 0, 4 and any unlisted code hide the buffering view and leave the play icon as it was.
     */
    protected void onStateChange(int state) {
        switch (state) {
            case 1: // 准备中
            case 3: // 播放缓冲中
                showBufferingView();
                break;
            default:
                hideBufferingView();
                break;
        }
        switch (state) {
            case 1: // 准备中
            case 2: // 播放中
            case 3: // 播放缓冲中
                mPlay1.setImageResource(R.mipmap.ic_nvideo_pause1);
                break;
            case 5: // 暂停
            case 6: // 播放完成
            case 7: // 错误
                mPlay1.setImageResource(R.mipmap.ic_run);
                break;
        }
    }

    /**
     * Builds the ijk option list from the "ijksetup" setting, one option per line.
     */
    protected void ijk(){
        String value = MSetupUtils.get("ijksetup","");
        // With an empty setting the manager's option list is never set here, so any earlier list
        // stays in place.
        if(J.empty2(value)) return;
        List<VideoOptionModel> list = new ArrayList<>();
        String[] temp = value.split("\n");
        // A value made only of newlines splits into an empty array, since Java drops trailing
        // empty strings.
        if(temp.length==0) return;
        // 每行格式：类型##键=值
        for(String item: temp){
            // Example: "4##framedrop=1" passes all checks (length 14, both separators) and yields
            // type 4, key "framedrop", value "1"; a line like "a=b" lacks "##" and is skipped.
            if(J.empty2(item)||item.length()<5||!item.contains("=")||!item.contains("##")) continue;
            int type = UText.toInt(UText.Left(item,"##"));
            String tt = UText.Right(item,"##");
            String key = UText.Left(tt,"=");
            String val = UText.Right(tt,"=");
            if(J.empty2(key)||J.empty2(val)) continue;
            list.add(new VideoOptionModel(type,key,val));
        }
        // These two fixed options are added after the user lines whenever the setting has content.
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 10 * 1024 * 1024));
        GSYVideoManager.instance().setOptionModelList(list);
    }

    /**
     * Turns on MediaCodec decoding and texture output and installs a fixed option list; the
     * "ijksetup" setting is not read here.
     */
    protected void ijk2() {
        GSYVideoType.enableMediaCodecTexture();
        GSYVideoType.enableMediaCodec();
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 10));
        //跳帧
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10));
        // 帧率
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30));
        //视觉流视频帧速率
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 30));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_media_types", "video"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "p2p_transport", "tcp"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_flags", "prefer_tcp"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 10));
        // 1024 * 1024 * 1024 is 1073741824 and 512 * 1024 * 1024 is 536870912, both below
        // Integer.MAX_VALUE, so neither overflows.
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 1024 * 1024 * 1024));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "buffer_size", 1024 * 1024 * 512));
        GSYVideoManager.instance().setOptionModelList(list);
    }

    public void setStartPlayPosition(int duartion) {
        nStartPlayPosition =  duartion;
    }

    /**
     * 开始播放
     */
    public void startPlay(String name, int duartion){
        // An extension of m3u8 gives type 1, mp4 gives 2, flv gives 3 and any other gives 0; an
        // empty extension leaves the previous nVideoType unchanged.
        String ext = UUrl.getFileExt(name);
        if(!J.empty2(ext)){
            switch (ext){
                case "m3u8":
                    nVideoType = 1;
                    break;
                case "mp4":
                    nVideoType = 2;
                    break;
                case "flv":
                    nVideoType = 3;
                    break;
                default:
                    nVideoType = 0;
                    break;
            }
        }
        // Options are loaded before start so the list is in the manager when this playback begins;
        // duartion becomes the position to seek to once it starts.
        ijk();
        mVideoView.setSeekOnStart(duartion);
        start(name,isCache);
    }

    /**
     * Passed to start as its cache flag; nothing in this class changes it from true.
     */
    private boolean isCache = true;

    /**
     * Sets the player speed directly without updating nCurSpeenIndex, so the speed menu keeps its
     * previous selection.
     */
    public void setSpeed(float speed){
        mVideoView.setSpeed(speed);
    }

    /**
     * Receives both progress updates and mapped errors; when null, both are dropped.
     */
    private OnVideoListener nOnErrorListener;

    public void setOnVideoListener(OnVideoListener listener){
        nOnErrorListener = listener;
    }
}
