/*
 * Wraps an ExoPlayer-backed video view that plays one URL from a start position with selected
 * request headers, or a list of URLs back to back. Both constructors attach a VmController and
 * leave the view idle with caching enabled before any startPlay call. The single-URL startPlay
 * stores the URL in nUrl and the headers in mHeaders, and onError reuses both to restart the
 * stream just past a failing position. The list form clears nUrl, so its errors pass through with
 * no retry.
 */
package cn.nr19.dkplayer

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet

import cn.nr19.dkplayer.exo.ExoMediaSourceHelper

import com.dueeeke.videoplayer.util.PlayerUtils
import com.google.android.exoplayer2.source.ConcatenatingMediaSource

//播放器
class VmPlayer: ExoVideoView {

    /**
     * Position in ms of the last error that triggered a retry; onErrorReplay advances it by 1000,
     * and onError compares against it to avoid retrying at the same spot.
     */
    var playErrorPosition: Long = 0
    var nUrl = ""
    var nTitle = ""
    lateinit var controller: VmController


    constructor(context: Context): super(context){
        controller = VmController(this, context)
        controller.showNetWarning()
        setVideoController(controller)
        setPlayState(STATE_IDLE)
        setCacheEnabled(true)
    }
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        controller = VmController(this, context)
        controller.showNetWarning()
        setVideoController(controller)
        setPlayState(STATE_IDLE)
        setCacheEnabled(true)
    }

    //解析结束时调用，暂停播放
    fun setParserTips(tips: String, error: String) {
        setPlayState(STATE_PAUSED)
    }


    fun closeFullscreen() {
        if(mIsFullScreen) {
            // Forces the hosting activity back to portrait before leaving fullscreen; the context
            // must resolve to an activity or the !! throws.
            PlayerUtils.scanForActivity(context)!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            stopFullScreen()
        }
    }

    //已播放过且不在同一位置重复出错时，跳过出错位置重新播放
    override fun onError() {
        // Retries only for non-live single-URL playback that has progressed, has not failed at the
        // position already retried, and has more than 1000 ms left. Example: a failure at 5000 of
        // 60000 ms records 5000 and restarts at 6000; a second failure at exactly 6000 matches
        // playErrorPosition and falls through to the plain error.
        if(!controller.isLive() && nUrl != "" &&
                currentPosition>0
                && playErrorPosition != currentPosition
                && currentPosition+1000<duration
        ){
            playErrorPosition = currentPosition
            super.onError()
            onErrorReplay()
        }else{
            super.onError()
        }
    }

    /**
     * Each replay resumes 1000 ms past the position where the error occurred.
     */
    fun onErrorReplay(){
        playErrorPosition += 1000
        startPlay(nUrl,playErrorPosition, mHeaders)
    }

    //创建小窗口
    override fun startTinyScreen() {
        mIsTinyScreen = true
        setPlayerState(PLAYER_TINY_SCREEN)
    }


    //退出小窗口
    override fun stopTinyScreen() {
        mIsTinyScreen = false
        setPlayerState(PLAYER_NORMAL)
    }

    //开始播放
    //startPosition 在播放网络视频时需要定位上一次的观看进度可以用这个参数
    //headers 配置播放请求头，部分网站需要User-Agent 和 Referer 才可浏览
    //加载网络播放
    fun startPlay(url:String ,startPosition: Long,headers:Map<String,String>?=null) {
        release()   //先释放之前的资源 其它的也不用销毁
        nUrl = url
        val mediaSourceHelper = ExoMediaSourceHelper.getInstance(context)

        mHeaders = HashMap<String,String>()
        if(headers != null){
            if(headers["User-Agent"] != null)
                mHeaders["User-Agent"] = headers["User-Agent"] ?: ""
            if(headers["Referer"] != null)
                mHeaders["Referer"] = headers["Referer"] ?: ""
            if(headers["Host"] != null)
                mHeaders["Host"] = headers["Host"] ?: ""
        }

        // Passes true only for http(s) URLs that do not contain m3u8, so an HLS playlist or a
        // non-http path gets false.
        if(url.startsWith("http") && !url.contains("m3u8")){
            super.setMediaSource(mediaSourceHelper.getMediaSource(url,mHeaders,true))
        }else{
            super.setMediaSource(mediaSourceHelper.getMediaSource(url,mHeaders,false))
        }

        mCurrentPosition = startPosition   //设置播放位置
        super.start()
    }

    //多个地址连续播放
    fun startPlay(urls: List<String>){
        release()
        nUrl = ""
        val mediaSourceHelper = ExoMediaSourceHelper.getInstance(context)

        val con = ConcatenatingMediaSource()
        for(i in urls)
            con.addMediaSource(mediaSourceHelper.getMediaSource(i))
        super.setMediaSource(con)
        super.start()
    }


    override fun showNetWarning(): Boolean {
        return false
    }

    fun onBack(): Boolean {
        return controller.onBack()
    }

    companion object {
        var STATE_ERROR = -1
            private set
        val STATE_IDLE = 0
        var STATE_PREPARING = 1
            private set
        var STATE_PREPARED = 2
            private set
        var STATE_PLAYING = 3
            private set
        var STATE_PAUSED = 4
            private set
        var STATE_PLAYBACK_COMPLETED = 5
            private set
        var STATE_BUFFERING = 6
            private set
        var STATE_BUFFERED = 7
            private set
    }

}
