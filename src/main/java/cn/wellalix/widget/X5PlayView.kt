/*
 * Hosts a video page in an X5 WebView and connects it to the app. Page scripts report fullscreen
 * and progress changes through the JsBridge object, and those changes go to videoListener. The
 * chrome client passes the engine's fullscreen requests to Manager. The playback speed is stored
 * in a field and pushed into the page's 'videoPlay' element by script. Pause and resume are run on
 * the host through App.runOnHost.
 */
package cn.wellalix.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import cn.wellalix.config.App
import cn.wellalix.page.videoplayer.item.VideoInfoType
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import app.util.text.isEmpty

class X5PlayView(context: Context?) : WebView(context) {

    /**
     * Called with info_fullscreen_change or info_progress_change plus the integer the page sent.
     */
    var videoListener: ((info: VideoInfoType, value: Int) -> Unit)? = null
    private var nStartProgress = 0
    /**
     * Last progress value the page reported. setSpeed applies a rate at once only when this is
     * above zero.
     */
    private var nCurProgress = 0
    /**
     * Kept so the rate can be applied again each time a load reaches 100.
     */
    private var speed: String? = null
    /**
     * Last view passed to onShowCustomView. onHideCustomView closes fullscreen only when this is
     * non-null.
     */
    private var xCustomView: View? = null

    init {
        // Page scripts reach JsBridge under the name "webmx".
        addJavascriptInterface(JsBridge(), "webmx")

        webChromeClient = object : WebChromeClient() {
            private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

            //显示视频
            override fun onShowCustomView(
                view: View?,
                callback: IX5WebChromeClient.CustomViewCallback?
            ) {
                xCustomView = view
                // If Manager already holds a fullscreen view, this request closes it instead, and
                // the new callback is not stored.
                if (Manager.fullscreenView != null) {
                    Manager.closeFullScreen()
                    return
                }
                customViewCallback = callback
                if (view != null) {
                    // When Manager reports that fullscreen has ended, the engine is told to drop
                    // its custom view.
                    Manager.setViewFullscreen(view, true) { isFullScreen ->
                        if (!isFullScreen) {
                            customViewCallback?.onCustomViewHidden()
                        }
                    }
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                if (xCustomView == null) return
                try {
                    Manager.closeFullScreen()
                    return
                } catch (tx: Exception) {
                    tx.printStackTrace()
                }
            }

            override fun onProgressChanged(webView: WebView, progress: Int) {
                super.onProgressChanged(webView, progress)
                // Speed may be set before the page exists. For example, setSpeed("1.5") during
                // loading is stored, and here the script sets playbackRate=1.5.
                if (progress == 100) {
                    App.runOnHost {
                        if (!speed.isNullOrEmpty()) {
                            evaluateJavascript(
                                "document.getElementById('videoPlay').playbackRate=$speed", null
                            )
                        }
                    }

                }
            }
        }
        // Runs after the bridge and chrome client are attached.
        init2()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init2() {
        settings.run {
            javaScriptEnabled = true
            allowContentAccess = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true

            mediaPlaybackRequiresUserGesture = false
            setGeolocationEnabled(false)
            setNeedInitialFocus(false)

        }
        // The video parameters can be applied only when the X5 extension is available. Otherwise
        // the user gets a message.
        if (x5WebViewExtension != null) {
            settingsExtension.setShouldTrackVisitedLinks(true)
            val bundle = Bundle()
            bundle.putBoolean("standardFullScreen", false)
            bundle.putBoolean("supportLiteWnd", true)
            bundle.putInt("DefaultVideoScreen", 1)
            x5WebViewExtension.invokeMiscMethod("setVideoParams", bundle)
        } else {
            DiaUtils.showMessage("未成功加载X5内核\n\n请在设置 网页设置 将内核设置为X5，然后选择X5调试进行测试后使用。")
        }
    }

    fun getChileView(vg: View?) {
        if (vg !is ViewGroup) return
        if (vg.childCount != 1) return
        val crl = vg.getChildAt(0)
        if (crl !is ViewGroup) return
    }

    fun onKill() {
    }

    //进入后台
    override fun onPause() {
        // The page's pauseVideo() is called first, then the JS timers and the view itself are
        // paused.
        App.runOnHost {
            evaluateJavascript("pauseVideo()") { }
            super.pauseTimers()
            super.onPause()
        }
    }

    //其他地方进入
    override fun onResume() {
        App.runOnHost {
            // Mirrors onPause: the page resumes the video, then timers and the view resume.
            evaluateJavascript("resumeVideo()") { }
            super.resumeTimers()
            super.onResume()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }

    fun setSpeed(sz: String?) {
        if (sz.isNullOrEmpty()) return
        // The string goes into the script unchanged as the playbackRate value.
        speed = sz
        if (nCurProgress > 0)
            evaluateJavascript(
                "document.getElementById('videoPlay').playbackRate=$speed", null
            )
    }

    fun setStartProgress(nStartProgress: Int) {
        this.nStartProgress = nStartProgress
    }

    inner class JsBridge() {

        @JavascriptInterface
        fun callback(param: String?) {
            if (param.isNullOrEmpty()) return
        }

        @JavascriptInterface
        fun canplay(param: String?) {
        }

        //全屏状态改变
        @JavascriptInterface
        fun fullscreenStateChange(state: Int) {
            videoListener?.invoke(VideoInfoType.info_fullscreen_change, state)
        }

        //当前进度
        @JavascriptInterface
        fun progress(progress: Int) {
            // Recorded so that setSpeed can tell that the page is playing.
            nCurProgress = progress
            videoListener?.invoke(VideoInfoType.info_progress_change, progress)

        }
    }
}
