/*
 * Hosts a web page's video view with a gesture layer on top and links both to the page's widest
 * video element. bindWebView must run first. It sets the child views, installs the callback that
 * stores progress and duration in seconds and may switch the activity to landscape, and injects
 * script that reports the video and its time updates. PlayerGesture turns the stored seconds into
 * milliseconds for gesture handling and sends speed and seek commands back to the page as script.
 */
package cn.wellalix.frame.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.config.App
import cn.wellalix.page.web.WebKt
import cn.wellalix.widget.X5PlayView
import org.json.JSONObject

@SuppressLint("ClickableViewAccessibility")
class WebwebVideoView(context: Context) : FrameLayout(context) {


    var mWeb: WebKt? = null
    var mWeb2: X5PlayView? = null
    var mVideoView: View? = null
    /**
     * Playback position in seconds, updated whenever the callback gets a null info string.
     */
    var progress = 0///s
    var duration = 0///s
    var gesture: WebviewVideoGesture? = null

    @SuppressLint("ClickableViewAccessibility")
    fun bindWebView(webKt: WebKt, videoView: View) {
        mWeb = webKt
        mVideoView = videoView
        gesture = PlayerGesture(context)
        // Clearing first means a repeated bind replaces the old children; the gesture view is
        // added last so it sits above the video.
        removeAllViews()
        addView(mVideoView)
        addView(gesture)
        mWeb?.webData?.mWebMx?.videoInfoListener = { videoinfo, videoProgress ->
            if (videoinfo == null) {
                progress = videoProgress
            } else {
                App.log("dd", videoinfo)
                if (videoinfo.startsWith("error", true)) {
                    // Even when no video element was found, the activity is forced into sensor
                    // landscape.
                    App.runOnActivity { it.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) }
                    duration = 0
                } else {
                    val videoObj = JSONObject(videoinfo)
                    val height = videoObj.optInt("height", -1)
                    val width = videoObj.optInt("width", -1)
                    // Truncated to whole seconds, so 12.7 gives 12; a missing or non-numeric
                    // duration, such as a NaN that JSON.stringify turned into null, gives -1.
                    duration = videoObj.optDouble("duration", -1.0).toInt()
                    val src = videoObj.optString("src", "")
                    // Only a strictly wider video switches to landscape: 640x360 does, while
                    // 360x640, a square, or both sizes missing (-1 and -1) leave the orientation
                    // alone.
                    if (width > height) {///横屏播放
                        App.runOnActivity { it.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) }
                    }
                }
            }
        }
        // videoObj is declared at the top level of the script, so it stays a page global that the
        // speed and seek scripts below reuse; the widest video wins, and ties keep the first one
        // found.
        mWeb?.evaluateJavascript("""
            var videoObj = null;
            var videos = document.getElementsByTagName('video');
            for(var i=0;i<videos.length;i++){
                var element = videos[i];
                if(videoObj === null) {videoObj = element}
                else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}
            }
            if(videoObj === null) {
                window.webmx.videoInfo('error');
            }else{
                let json = {
                    'width' : videoObj.clientWidth,
                    'height' : videoObj.clientHeight,
                    'src' : videoObj.currentSrc,
                    'duration' : videoObj.duration,
                    'playbackRate' : videoObj.playbackRate,
                    'played' : videoObj.played
                }
                window.webmx.videoInfo(JSON.stringify(json));
                videoObj.addEventListener("timeupdate", function(){
                    window.webmx.videoProgress(videoObj.currentTime);
                });
            }
        """.trimIndent())
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // The gesture sees every event before the children do, and the super result is returned so
        // this layer does not claim the touch.
        gesture?.onTouchEvent(event!!)
        return super.onInterceptTouchEvent(event)
    }

    inner class PlayerGesture(context: Context) : WebviewVideoGesture(context) {
        override fun getCurrentPosition(): Int {
            // Milliseconds derived from the stored seconds, so the reported position has
            // one-second resolution.
            return progress * 1000
        }

        override fun getDuration(): Int {
            return this@WebwebVideoView.duration * 1000
        }

        override fun applySpeed(speed: String) {
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.playbackRate=$speed")
        }

        override fun seekTo(position: Long) {
            // Milliseconds become whole seconds by Long division: 65500 becomes 65.
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.currentTime = ${position / 1000}")
        }

        override fun togglePlay() {
            App.log("toggleState")
        }
    }
}
