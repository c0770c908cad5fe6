/*
 * Connects a WebView's chrome events to the browser's WebKt wrapper held in mWeb. For fullscreen
 * video it wraps the platform's view in a VideoLayout and injects a script that reports the widest
 * video back through window.webmx. It keeps the platform's CustomViewCallback until fullscreen
 * ends. JavaScript alert, confirm and prompt calls become AlertDialogs on the current activity.
 * Geolocation requests check a LitePal table of per-origin decisions before asking the user, then
 * save the answer. Page progress triggers one step per load at 20 percent, which is re-armed at
 * 100, and new-window requests are caught by a temporary WebView whose first URL is handed to
 * mWeb.
 */
package cn.wellalix.page.web

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw

import d.a.page.video.VideoLayout

import cn.nr19.mbrowser.R

import org.litepal.LitePal

/**
 * Each instance serves one WebKt, and every callback reads or updates that object's webData,
 * listener, title or URL.
 */
class MVueChromeClient(web: WebKt) : WebChromeClient() {

    /**
     * The owning wrapper; fullscreen, progress, title and new-window handling all go through it.
     */
    var mWeb = web

    /**
     * Set when fullscreen starts and cleared in onHideCustomView, so the exit callback only
     * notifies the WebView for the current fullscreen session.
     */
    private var nCallback: CustomViewCallback? = null

    // 视频播放相关的方法

    override fun getDefaultVideoPoster(): Bitmap? {
        // If the resource cannot be decoded, the platform's default poster is used instead.
        return try {
            BitmapFactory.decodeResource(mWeb.ctx.resources,  R.mipmap.ic_while)
        }catch (e:Exception){
            super.getDefaultVideoPoster()
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {


        Pw({
            // A false result answers the chooser with null, so the page's file input is settled as
            // cancelled instead of staying pending.
            if (!it) filePathCallback?.onReceiveValue(null)
        },Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Returning true tells the WebView that the chooser is handled here and that the WebView
        // should wait for filePathCallback.
        return true
    }

    /**
     * 退出视频全屏
     */
    override fun onHideCustomView() {
        try {
            Manager.closeFullScreen()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared after closing, so a later exit notification does not reach a callback from an
        // earlier session.
        nCallback = null
    }
    /**
     * 当视频进入全屏状态时，调用这个方法设置全屏
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {

        //如果已经有全屏视频
        if (Manager.fullscreenView != null) {
            //全屏状态下主动退出全屏
            try {
                // A second show request while a view is already fullscreen acts as a toggle: it
                // closes fullscreen and returns without storing the new callback or building a
                // layout.
                Manager.closeFullScreen()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Stored before the layout is shown so that the exit handler passed to setViewFullscreen
        // can reach it.
        nCallback = callback

        //全屏视频视图
        val v = VideoLayout(view!!.context)
        v.web = mWeb
        v.videoView = view
        v.controller = v.VideoController(v.context)
        // Cleared first so that the layout holds only the video view and then the controller,
        // added in that order so the controller sits above the video.
        v.removeAllViews()
        v.addView(v.videoView)
        v.addView(v.controller)
        // The listener is attached before the script runs because the script answers through
        // window.webmx. For example, videos 320, 640 and 480 wide report the 640-wide one, and a
        // page with no video reports 'error'.
        v.web?.webData?.mWebMx?.videoInfoListener = { type, progress -> v.onVideoInfo(type, progress) }

        //获取当前文档的视频
        v.web?.evaluateJavascript(
            """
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
            """.trimIndent()
        )
        try {
            Manager.setViewFullscreen(v, true) {
                // A false value means fullscreen was left, so the WebView is told that its custom
                // view is hidden.
                if(!it && nCallback != null){
                    nCallback!!.onCustomViewHidden()
                }
            }
        } catch (e: Exception) {
            // If entering fullscreen fails, the error is shown as a toast, and nCallback stays
            // set.
            App.toast(e.toString())
        }
    }

    // 输出 console
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks every console message as handled, so the WebView does not log them
        // itself.
        return true
    }


    override fun onCreateWindow(
        webView: WebView,
        dialog: Boolean,
        userGesture: Boolean,
        resultMsg: Message
    ): Boolean {
       App.log("newWindow")

        App.runOnCurrentActivity {
            // The message carries a WebViewTransport; a throwaway WebView is handed to it so that
            // the new window's first navigation can be redirected.
            val transport = resultMsg.obj as WebView.WebViewTransport
            val newView = WebView(it!!)
            newView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    mWeb.onNewUrl(url,null)
                    // The URL goes to mWeb, and the temporary view is destroyed in a later handler
                    // post rather than inside its own callback.
                    App.getHandler().post { view.destroy() }
                    return true
                }

                // The older String overload does the same as the request-based one.
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    mWeb.onNewUrl(url,null)
                    App.getHandler().post { webView.destroy() }
                    return true
                }

            }
            transport.webView = newView
            // Sent only after transport.webView is set, because sending the message delivers the
            // new view to the opener.
            resultMsg.sendToTarget()
        }

        return true
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // If the origin or the callback is null, the request is ignored.
        if (origin != null && callback != null) {
            // These three search origins return without answering the callback or saving a record.
            if(origin == "https://m.baidu.com/")return
            if(origin.contains("cn.bing.com/search")) return
            if(origin.contains("m.so.com")) return
            // Looks up an earlier decision by exact origin string.
            val ws = LitePal.where("domain=?", origin).findFirst(WeizhiRecoredSql::class.java)
            //如果存在记录
            if(ws != null){
                // A stored refusal is answered false, with retain set to true. A stored allowance
                // still waits on the location-permission result each time.
                if(!ws.can)callback.invoke(origin,false,true)
                else{
                    Pw({
                        if (!it) {
                            App.toast(App.getStringRes(R.string.tips_null2positionpw))
                        } else {
                            callback.invoke(origin, it, true)
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION)
                }


            } else DiaUtils.text(
                    origin + "请求获取您的地址位置", "允许", "拒绝"
                ) {
                        // Index 0 is the first button, "允许".
                        if(it == 0){
                            //允许
                            Pw({
                                if (!it) {
                                    App.toast(App.getStringRes(R.string.tips_null2positionpw))
                                } else {
                                    callback.invoke(origin, it, true)
                                }
                                //保存记录
                               WeizhiRecoredSql(mWeb.getTitle() ?: origin, origin,it).save()
                            }, Manifest.permission.ACCESS_FINE_LOCATION)
                        }else{
                            //拒绝
                            WeizhiRecoredSql(mWeb.getTitle() ?: origin, origin,false).save()
                        }
                    }



        }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        //内容为 [object HTMLDivElement] 的弹窗直接确认
        if (message != null && message.contains("[object HTMLDivElement]", true)) {
            // Alerts whose text contains this marker, matched ignoring case, are confirmed
            // silently.
            result?.confirm()
            return true
        }
        App.runOnCurrentActivity {
            AlertDialog.Builder(it)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, JsAlertDismissListener)
                .show()
            // Confirmed right after show, so the page's script resumes without waiting for the
            // button; the button's listener does nothing.
            result?.confirm()
        }
        return true
    }

    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        App.runOnBrowserActivity { }
        // Always confirmed, so the page unloads without asking the user.
        result?.confirm()
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The result is settled through the OK or Cancel button, or cancelled when the dialog is
        // dismissed.
        App.runOnCurrentActivity {
            AlertDialog.Builder(it)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
                .setOnCancelListener { result?.cancel() }
                .show()
        }
        // Returning true keeps the script blocked until one of the dialog's handlers settles the
        // result.
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The text entered in the dialog is passed back as the prompt's answer; Cancel or
        // dismissing the dialog cancels the prompt.
        App.runOnCurrentActivity {
            // The message is shown as a hint, and a hint is visible only while the field is empty,
            // so a non-empty defaultValue hides the message.
            val input = android.widget.EditText(it).apply { hint = message; setText(defaultValue) }
            AlertDialog.Builder(it)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm(input.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
                .setOnCancelListener { result.cancel() }
                .show()
        }
        return true
    }

    /**
     * Every override from here to onRequestFocus only passes through to the platform defaults.
     */
    override fun onJsTimeout(): Boolean {
        return super.onJsTimeout()
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        super.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // A repeated value is dropped completely, including the listener notification.
        if(mWeb.webData.progress == newProgress) return
        // Runs once per load, at the first value of 20 or more: it starts load handling if the
        // state is ready, and otherwise injects the state script.
        if(!mWeb.webData.isPutStateScript && newProgress >= 20){
            mWeb.webData.isPutStateScript = true
            if(mWeb.webData.state == State.ready){
                mWeb.onLoadStart()
            }else{
                mWeb.putStateScript()
            }
        }
        // Example: progress 10, 50, 100 sets up at 50 and resets at 100; 10, 100 sets up and resets
        // at 100.
        if(newProgress == 100){
            mWeb.webData.isPutStateScript = false
        }


        // The listener is called through runOnSingleThread2, not directly in this callback.
        App.runOnSingleThread2 {
            mWeb.nEventListener?.onProgressChanged(view,newProgress)
        }


        // Saved last so that the repeat check at the top compares against the previous value.
        mWeb.webData.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {


        App.runOnCurrentActivity {
            // A null title is passed as an empty string, together with mWeb's current URL.
            mWeb.nEventListener?.onReceivedTitle(title ?: "", mWeb.getUrl())
        }
    }

    override fun onRequestFocus(view: WebView?) {
        super.onRequestFocus(view)
    }
}
