/*
 * Shared behavior for the app's web views, written as an interface with default methods: each
 * implementation supplies loading, navigation and JavaScript evaluation, and this code drives the
 * page lifecycle, ad blocking, user script injection, the long-press menu and element inspection.
 * A load moves through onLoadStart, onLoadBodyEnd and onLoadComplete; each sets webData.state and
 * calls putScript for that phase. putStateScript injects the page bridge script and recomputes
 * pageSign, the key of the script cache entry. Touch handling stores the down position in nDownX
 * and nDownY, which the menu and element selection reuse later. Resource and navigation callbacks
 * check AdFilterManager rules and report to nEventListener, and several methods cast this to View,
 * so implementers must be View subclasses.
 */
package cn.wellalix.page.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import app.ad.filter.AdFilterManager
import app.touch.DownloadNotifier
import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import app.ui.UrlParser
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.ui.substringBeforeLast
import app.util.text.StringHelper
import app.web.listener.WebEventListener
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.utils.android.UView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * Implementations must also be View subclasses, because getHeadColor, onNewUrl, the touch handler
 * and ininElementDebugMode cast this to View; the properties below hold the per-page state that
 * the default methods read and write.
 */
interface WebKt {

    /**
     * Per-page load state: tracked URL, load phase, pause and kill flags, ad counters and
     * collected resources; most default methods read or update it.
     */
    var webData: WebLoadData

    /**
     * MD5 of the tracked URL, set by putStateScript; it keys the WebUtils.scriptCache entry and
     * the user script match, so the old entry is removed before it changes and again in onKill.
     */
    var pageSign:String

    /**
     * Per-site switches (ad block, same-domain limit, scripts, PC mode, third-app open, video
     * regex) read on every resource and navigation check; ininConfig replaces it.
     */
    var config: WebConfigItem

    var ctx: Context

    var ua:String

    /**
     * True while element inspection is on; a tap then selects the element under the finger, and
     * onNewUrl swallows every navigation.
     */
    var isElementDebugState:Boolean

    /**
     * Set true by onNewUrl when a navigation loads in place or is reloaded; the code here only
     * sets it and never clears it.
     */
    var banBack:Boolean

    /**
     * Receives ad counts, resource items, colors, navigation decisions and lifecycle events; each
     * call goes through ?. so a null listener just skips it.
     */
    var nEventListener: WebEventListener?

    var getHtmlListener: ((String) -> Unit)?

    var nRequestDisallowInterceptTouchEventListener: ((Boolean) -> Unit)?

    var nSelectTextAction: ActionMode?

    var nElementSelectCallbackListener: OnElementSelectCallbackListener?

    var nDownX: Float

    /**
     * Raw screen position of the last ACTION_DOWN in pixels, shared with nDownX; used as the menu
     * anchor and as the point for element selection.
     */
    var nDownY: Float

    /**
     * target image src
     */
    var nLckSrc: String?

    /**
     * target link href
     */
    var nLckUrl: String?

    /**
     * target title
     */
    var nLckTitle: String?

    var isScroll:Boolean

    fun getUrl(): String

    val callbackListener: WebEventListener?
        get() = null

    fun getTitle(): String?

    fun loadUrl(url: String)

    /**
     * Used by onNewUrl to load an intercepted http(s) navigation with the current page URL as
     * referer.
     */
    fun loadUrl(url: String,referer: String,extra: String? = null)

    fun loadData(html: String,mimeType: String?,encoding: String?)

    fun setNoPicMode(noPic:Boolean)

    fun findNext(forward: Boolean)

    fun findAllAsync(text:String)

    fun reload()

    /**
     * Every injection in this interface goes through this: the bridge, user scripts, inspection
     * calls and the video hooks.
     */
    fun evaluateJavascript(script:String)

    fun goBack()

    fun goForward()

    /**
     * child thread run, skipped once the page is killed
     */
    fun getChildThread(action: ()->Unit){
        // Jobs go to the app's single background thread, so they run one at a time in queue order;
        // the kill flag is checked when a job runs, not when it is queued, so jobs queued before
        // onKill are dropped.
        App.runOnSingleThread(){
            if (webData.isKill) return@runOnSingleThread
            action()
        }
    }

    /**
     * Ends the text selection mode and clears the reference, so a second call does nothing.
     */
    fun closeCopyAction(){
        if (nSelectTextAction!=null){
            nSelectTextAction?.finish()
            nSelectTextAction = null
        }
    }

    /**
     * Builds a popup from the given labels and drops empty ones, so callers may pass "" for
     * entries that do not apply; the chosen label is compared with string resources, so a label
     * that matches none of them does nothing.
     */
    fun showMenu(vararg tt:String){
        val els = ArrayList<IListItem>()
        tt.forEach {
            if (!StringHelper.isEmptyText(it))
                els.add(IListItem(it))
        }
        // The popup is anchored at the last touch-down point, raised by 50dp so it sits above the
        // finger.
        DiaUtils.redio_mini(els,{ i: Int ->
            val item = els[i]
            when(item.name){
                App.getStringRes(R.string.自由复制)->{
                    // The selection helper is loaded and started in one evaluation, so its
                    // function exists before it is called.
                    val js = FileUtils.readAsset(ctx,"js/copytext.js")
                    evaluateJavascript(js + "startSelectText();")
                }
                App.getStringRes(R.string.查看图片)->{
                    // Leaves the menu callback without action when no image was long-pressed.
                    Manager.loadUrl(nLckSrc?:return@redio_mini)
                }
                App.getStringRes(R.string.保存图片)->{
                    // Saving needs a valid URL; otherwise a toast is shown and no permission is
                    // requested.
                    if (!UrlParser.isUrl(nLckSrc)){
                        App.toast("图片链接有误")
                        return@redio_mini
                    }
                    // Runs after the storage permission request; false means the permission was
                    // denied.
                    val call: (Boolean) -> Unit = {
                        if (it){
                            val src = nLckSrc
                            if (src!=null){
                                var f = nLckSrc
                                if (f!=null){
                                    if (f.contains("?"))
                                        f = substringBefore(f,"?")
                                    val ref = Ref.ObjectRef<String>()
                                    ref.element = substringAfterLast(f!!,"/")?: "${System.currentTimeMillis()}.jpeg"
                                    // Files go to the public DCIM directory when external storage
                                    // is mounted; otherwise path becomes just "/".
                                    val dcim = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                    else null
                                    val path = "${dcim?.absolutePath ?: ""}/"
                                    val sd = File(path)
                                    if(!sd.exists()){
                                        sd.mkdirs()
                                    }
                                    // A name whose extension is not an image type keeps the part
                                    // before its first dot and gets .jpg, e.g. a.b.webp becomes
                                    // a.jpg; a name with no extension gets .jpg appended, e.g.
                                    // photo becomes photo.jpg.
                                    val ex = UrlParser.getExtension(ref.element.trim()) ?: ""
                                    if (ex.isNotEmpty()){
                                        if (!arrayOf("png", "jpg", "gif", "ico", "jpeg").any {
                                                it.lowercase(Locale.getDefault()) == ex.lowercase(Locale.getDefault())
                                            })
                                            ref.element = "${substringBefore(ref.element,".")?: "未命名"}.jpg"
                                    }else{
                                        ref.element = "${ref.element}.jpg"
                                    }
                                    // On a clash, the name is split at its last dot and a counter
                                    // is added until a free name is found, e.g. b.png, then
                                    // b(1).png, then b(2).png.
                                    val exists = try { File("$path${ref.element}").exists() } catch (e: Exception) { false }
                                    if (exists){
                                        val ss = substringBeforeLast(ref.element,".")?: "未命名"
                                        val ext = substringAfterLast(ref.element,".")?: "jpg"
                                        var index = 0
                                        // append (n) until the file name is free
                                        while (try { File("$path${ref.element}").exists() } catch (e: Exception) { false }){
                                            index++
                                            ref.element = "$ss($index).$ext"
                                        }
                                    }
                                    // The target URI is the directory and the name is set by
                                    // setFilename, not taken from the response; the builder
                                    // accepts that only for file-scheme URIs, hence the check.
                                    val uri = Uri.fromFile(File(path))
                                    if (!com.liulishuo.okdownload.core.Util.isUriFileScheme(uri))
                                        throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
                                    // Callbacks stay off the UI thread and come at most once a
                                    // second; a finished file is not downloaded again, no space is
                                    // preallocated, the app's thread count is used, and
                                    // DownloadNotifier is given the chosen path and name.
                                    val task = com.liulishuo.okdownload.DownloadTask.Builder(src, uri).setAutoCallbackToUIThread(false).setMinIntervalMillisCallbackProcess(1000)
                                        .setFilename(ref.element).setPassIfAlreadyCompleted(true).setFilenameFromResponse(false).setConnectionCount(AppInfo.downloadThreadSize).setPreAllocateLength(false).build()
                                    App.toast(App.getStringRes(R.string.后台保存中))
                                    task.enqueue(DownloadNotifier(path, ref.element))
                                }
                            }
                        }else{
                            App.toast(App.getStringRes(R.string.tips_noFileRead2WritePw))
                        }
                    }
                    // Asks for write permission, then calls call with the result.
                    Pw(call, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                App.getStringRes(R.string.复制链接)->{
                    Fun.copyToClipboard(App.getContext(),nLckUrl)
                    App.toast(App.getStringRes(R.string.tipsCopyComplete))
                }
                App.getStringRes(R.string.分享图片)->{
                    AppUtils.shareNetPic(nLckSrc?:return@redio_mini)
                }
                App.getStringRes(R.string.复制图片地址)->{
                    Fun.copyToClipboard(App.getContext(),nLckSrc)
                    App.toast(App.getStringRes(R.string.tipsCopyComplete))
                }
                App.getStringRes(R.string.后台打开)->{
                    // Opens the link in another window with the current page as referer; the last
                    // argument is true for opening in the background and false for a new window.
                    Manager.loadRefererWindow(nLckUrl?:return@redio_mini,webData.url,true)
                }
                App.getStringRes(R.string.新窗口打开)->{
                    Manager.loadRefererWindow(nLckUrl?:return@redio_mini,webData.url,false)
                }
                App.getStringRes(R.string.审查元素)->{
                    // Inspection is switched on through the listener, not by calling
                    // ininElementDebugMode here.
                    nEventListener?.openElementDebugMode(true)
                }
                App.getStringRes(R.string.页内查询)->{
                    // Search runs on the browser activity, and only when its current page is a
                    // WebPage.
                    App.runOnBrowserActivity {
                        val page = it.getCurrentPage()
                        if (page is WebPage){
                            WebUtils.showTextSearch(it,page)
                        }
                    }
                }
                App.getStringRes(R.string.标记广告)->{
                    // Marking ads reuses inspection mode and then shows a dialog telling the user
                    // how to mark an element.
                    nEventListener?.openElementDebugMode(true)
                    DiaUtils.showMessage("我们采用 <审查元素> 功能进行辅助标记，确定位置后点击AD即可，适当使用审查元素中 < 父 >  按钮，标记更准。\n\n本功能<标记广告> 和 <审查元素> 功能唯一不同的是为提示本窗口，因此建议使用审查元素！")
                }
            }
        }, null, 120, nDownX, nDownY - Fun.dp2px(ctx,50))
    }

    /**
     * Only stores the config; later resource and navigation checks read the new value.
     */
    fun ininConfig(cf: WebConfigItem){
        config = cf
    }

    @SuppressLint("ClickableViewAccessibility")
    fun ininOnTouchListener(view: View){
        // Gestures are tracked only while a disallow-intercept callback is set; onKill clears it,
        // which turns tracking off for that page.
        view.setOnTouchListener { v, event ->
            if (nRequestDisallowInterceptTouchEventListener==null) return@setOnTouchListener false
            var r = false
            when(event.action){
                MotionEvent.ACTION_DOWN->{
                    // Parent containers are told not to intercept only once the page has
                    // completed; before that they may still take the gesture.
                    if (webData.state == State.complete){
                        nRequestDisallowInterceptTouchEventListener?.invoke(true)
                    }else{
                        nRequestDisallowInterceptTouchEventListener?.invoke(false)
                    }
                    // Resets the reported scroll offset and the scroll flag for the new gesture.
                    nEventListener?.scroll(0f,0f)
                    isScroll = false
                    nDownX = event.rawX
                    nDownY = event.rawY
                }
                MotionEvent.ACTION_UP->{
                    // A tap with no move past 10 px, in inspection mode, selects the element under
                    // the finger and consumes the event so the page does not see it as a click.
                    if (isElementDebugState&&!isScroll){
                        // elementFromPoint takes CSS pixels of the view, so the stored down
                        // position (a screen position) loses the view's top and is converted
                        // from px to dp.
                        val x = Fun.px2dp(ctx,nDownX.toInt())
                        val y = Fun.px2dp(ctx,nDownY.toInt() - UView.getY(this as View))
                        evaluateJavascript("mbrowser_element_select(document.elementFromPoint(${x},${y}))")
                        return@setOnTouchListener true
                    }
                }
                MotionEvent.ACTION_MOVE->{
                    if (isScroll){
                        return@setOnTouchListener false
                    }
                    // A move of more than 10 px on either axis from the down point marks a scroll,
                    // e.g. down at (100,200) and move to (100,215) gives dy 15, so isScroll
                    // becomes true and later moves return early.
                    if (abs(event.rawX - nDownX) > 10 || Math.abs(event.rawY - nDownY) > 10) {
                        isScroll = true
                    }
                }
            }
            // r stays false, so apart from the inspection tap every event is passed on to the
            // view.
            r
        }
    }

    /**
     * Stores the listener, then asks the page to send the html element's inner HTML to
     * window.mbrowser.htmlCallback; a second call before the reply replaces the first listener.
     */
    fun getHtml(listener: (String)->Unit){
        getHtmlListener = listener
        evaluateJavascript("window.mbrowser.htmlCallback(document.getElementsByTagName('html')[0].innerHTML);")
    }

    /**
     * The flag is cleared first so taps stop selecting, then the page script is told to leave
     * inspection mode.
     */
    fun closeElementDebugMode(){
        isElementDebugState = false
        evaluateJavascript("mbrowserElementDebugStart(false)")
    }

    /**
     * Samples the colors at the top and bottom of this view and reports them
     * to the event listener when the matching auto-color setting is on.
     */
    fun getHeadColor(){

        // Returns at once when neither auto-color setting is on; views under 100 px high are
        // skipped too.
        if (!AppInfo.statebarAutoColor&&!AppInfo.navbarAutoColor){
            return
        }

        val view = this as View
        if (view.height<100)return

        var b: Bitmap? = null

        try {
            if (AppInfo.statebarAutoColor){
                // A 1x1 bitmap filled with the app background color holds only the view's top-left
                // pixel, so the top color is whatever is drawn there, with the background showing
                // through transparent content.
                b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
                val c = Canvas(b)
                c.drawColor(App.getColor(R.color.back))
                view.draw(c)
                val color = b.getPixel(0,0)
                // Colors are reported on the current activity; index 0 is the top color and 1 the
                // bottom one.
                App.runOnCurrentActivity {
                    nEventListener?.colorChanged(0,color)
                }
                if(!b.isRecycled){
                    b?.recycle()
                }
            }

            if (AppInfo.navbarAutoColor){
                // The bottom color needs the whole view drawn; the pixel at x=1 on the last row is
                // used, and only when the bitmap is taller than 5 px.
                b = StringHelper.drawToBitmap(view, Bitmap.Config.RGB_565)
                b?.let { bp->
                    if (bp.height>5){
                        val bottomColor = bp.getPixel(1,bp.height-1)
                        App.runOnCurrentActivity {
                            nEventListener?.colorChanged(1,bottomColor)
                        }
                    }
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            // Recycles whichever bitmap b holds last, also after an exception; the first bitmap
            // was already recycled in its own block.
            if(b !=null&&!b.isRecycled){
                b?.recycle()
            }
        }

    }

    /**
     * Pauses every video element in the page; no parsing takes place.
     */
    fun parserMedia(){
        val js = """var els=document.getElementsByTagName('video');for(let index=0;index<els.length;index++){els[index].pause()}"""
        evaluateJavascript(js)
    }

    fun upAdSize(){
        // Ad count is the blocked resources plus the hidden-element rules, split on the full-width
        // comma that the page script joins them with, e.g. 3 blocked and "a，b" give 5; empty
        // pieces are not counted, so an empty string adds 0.
        nEventListener?.onInterceptAdSizeChange(webData.resAdSize + webData.hideCompleteElementRuleListString.split("，").count { it.isNotEmpty() })
    }

    /**
     * Resets page state, notifies the listener and lets parents intercept again; then, on the
     * background thread, the element-hiding selectors for the URL are joined with a comma after
     * each one, e.g. ".ad,#top,", and stored in webData.hideElementStr.
     */
    fun onStart(){
        webData.onStart()
        nEventListener?.onStart()
        nRequestDisallowInterceptTouchEventListener?.invoke(false)
        App.runOnSingleThread {
            val regs = AdFilterManager.getRules(webData.url)
            val strs = StringBuilder("")
            regs?.let {
                for (reg in it) {
                    strs.append("${reg.e},")
                }
            }
            webData.hideElementStr = strs.toString()
        }
    }

    /**
     * Marks the start phase and records the time, injects the bridge if it is not in yet, then
     * runs the start-phase user scripts on a new thread.
     */
    fun onLoadStart(){
        webData.state = State.start
        webData.startLoadTime = System.currentTimeMillis()
        if (!webData.isPutMxScript)
            putStateScript()
        Thread(){
            putScript(State.start)
        }.start()

    }

    /**
     * Returns true to block the resource. The decision is made at once from the rules; recording
     * the item, counting ads and probing video happen later through getChildThread, which the
     * finally block queues on every path, including the early returns.
     */
    fun onLoadRes(resUrl:String,map: Map<String,String>?): Boolean{
        val item = WebResItem()
        fun putItem(){
            item.url = resUrl
            // Each blocked resource raises the ad counter, and the new total is pushed to the
            // listener.
            if (item.adReg!=null){
                webData.resAdSize++
                upAdSize()
            }
            var videoEqReg:String? = null
            if (!StringHelper.isEmptyText(config.videoEqReg)){
                videoEqReg = config.videoEqReg
            }
            // parseLink calls back for links it treats as media: for mp4 and avi the content type
            // is fetched with a 1.5 s read timeout to confirm video, while any other type counts
            // as video directly.
            UrlParser.parseLink(item.url, videoEqReg){link,type->
                when(type){
                    "mp4","avi"->{
                        val url = URL(link)
                        val conn = url.openConnection()
                        try {
                            conn.readTimeout = 1500
                            val vtype = conn.contentType
                            item.isVideo = vtype?.startsWith("video") == true
                        } finally {
                            (conn as? HttpURLConnection)?.disconnect()
                        }
                    }else ->{
                        item.isVideo = true
                    }
                }
                putVideoSpeedJavaScript()
            }
            nEventListener?.onLoadRes(item,map)
            webData.addResItem(item)
        }
        var r = false
        try {
            // With ad blocking off nothing is blocked, but the finally block still records the
            // item.
            if (!config.enableAdblock){
                return false
            }
            if (StringHelper.isEmptyText(webData.url)){
                return false
            }
            // With the same-domain limit on, a resource whose domain does not contain the page's
            // domain is blocked before any rule match, e.g. page example.com blocks cdn.other.net
            // but allows img.example.com; adReg stays null, so it is not counted as an ad.
            if (config.enableLM){
                if (!StringHelper.containsText(UrlParser.extractDomain(resUrl),UrlParser.extractDomain(webData.url))){
                    return true
                }
            }
            // A matching rule both blocks the request and marks the recorded item as an ad.
            item.adReg = AdFilterManager.findMatchingRule(resUrl,webData.url)
            if (item.adReg!=null){
                r = true
            }
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            getChildThread {
                putItem()
            }
        }
        return r
    }

    /**
     * Decides whether a navigation to [url] is intercepted.
     * Returns true when it is handled here, false to let the web view load it.
     */
    fun onNewUrl(url:String,html: Any?): Boolean{
        // Navigation is swallowed while inspecting, so links only get selected, and while the page
        // waits paused for the listener's decision.
        if (isElementDebugState) return true
        if (webData.isPause) return true
        // With ad blocking on, a URL that matches an ad rule is cancelled, with an optional toast;
        // URLs that contain one fixed host are never checked.
        if (config.enableAdblock){
            if (!url.contains("sogou.com")){
                if (AdFilterManager.findMatchingRule(url,webData.url)!=null){
                    if (AppInfo.enableBlockTips)
                        App.toast(App.getStringRes(R.string.ad2jumpTips))
                    return true
                }
            }
        }
        // A URL that contains the tracked URL, such as the same page plus a fragment or query,
        // loads in place and becomes the tracked URL.
        if (StringHelper.containsText(url, webData.url)){
            banBack = true
            webData.url = url
            return false
        }
        // An empty tracked URL means the first navigation; it falls through to the end and loads
        // in place.
        if (webData.url!="") {
            val scheme = when(StringHelper.isEmptyText(url)){
                true-> ""
                else->{
                    val str = substringBefore(url,":")
                    when {
                        str == null || str.contains("/") || str.contains("?") || str.contains("=") || str.contains(".") -> ""
                        else -> str
                    }
                }
            }
            //Jump if it is https or HTTP protocol
            if (scheme == "http" || scheme == "https") {
                // For http(s) with a request object from either web engine, a navigation with no
                // user gesture loads in place; a gestured redirect on Android N or later is
                // reloaded through loadUrl and consumed.
                if (html!=null){
                    if (html is WebResourceRequest){
                        if (!html.hasGesture()){
                            webData.url = url
                            return false
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && html.isRedirect){
                                banBack = true
                                loadUrl(url)
                                return true
                            }
                        }

                    }else if (html is com.tencent.smtt.export.external.interfaces.WebResourceRequest){
                        if (!html.hasGesture()){
                            banBack = true
                            webData.url = url
                            return false
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && html.isRedirect() ){
                                banBack = true
                                loadUrl(url)
                                return true
                            }
                        }
                    }
                }
                // Otherwise the listener decides: a null listener or a true answer leaves the page
                // paused with nothing loaded; false resets the state and loads the URL with the
                // old URL as referer. The original navigation is cancelled either way.
                webData.isPause = nEventListener?.onNewUrl(this as View,url,webData.url)?:true
                if (!webData.isPause){
                    onStart()
                    loadUrl(url,webData.url)
                }
                return true
            } else if (scheme == "file"||StringHelper.containsText(scheme,"dia")||scheme == "m"||scheme == "mapi"||scheme == "qm"){
                Manager.loadUrl(url)
            } else {
                if (config.enableThirdAppOpen)
                    nEventListener?.onOpenThireApp(url)
            }
            return true
        }
        banBack = true
        webData.url = url
        return false
    }

    /**
     * Injects scripts for one phase, first adding the bridge if it is missing in later phases;
     * user scripts are chosen by run-at: start or empty at start, body at body, end or empty at
     * complete, so an empty run-at matches both start and complete.
     */
    fun putScript(state: State){
        if (state!= State.start){
            if (webData.isPutMxScript == false){
                putStateScript()
            }
        }

        if (config.enableScript){
            // With scripts on and none matching, the method returns here, so the ad script and
            // video hooks below are skipped as well.
            val its = WebUtils.matchScripts(pageSign,webData.url)?:return
            for (item in its){
                // A header may name the phase as "document-start" or as "start".
                val runat = item.runat.removePrefix("document-")
                when(state){
                    State.start->{
                        if (runat.trim().isEmpty()||runat.startsWith("start",true)){
                            // "continue" means a script whose sign is not found is skipped, and
                            // the remaining items are still injected in this pass.
                            WebUtils.putScript(this,ScriptUtils.findBySign(item.sign)?:continue, WebUtils.StartScriptPutCallback(item))
                        }
                    }
                    State.body->{
                        if (runat.startsWith("body",true)){
                            WebUtils.putScript(this,ScriptUtils.findBySign(item.sign)?:continue, WebUtils.BodyScriptPutCallback(item))
                        }
                    }
                    State.complete->{
                        if (runat.trim().isEmpty()||runat.startsWith("end",true)){
                            WebUtils.putScript(this,ScriptUtils.findBySign(item.sign)?:continue, WebUtils.CompleteScriptPutCallback(item))
                        }
                    }
                    else->{}
                }
            }
        }

        // Only at completion, and only with both ad blocking and the extra filter on, the extra ad
        // script from assets runs; if that asset is missing the method returns before the video
        // hooks.
        if (state == State.complete){
            if (config.enableAdblock){
                if (config.enableXF){
                    val js = FileUtils.readAsset(App.getContext(),"js/xfad.js")?:return
                    evaluateJavascript(js)
                }
            }
        }
        // With the floating ball on, each phase adds play and pause listeners to the video
        // elements present at that moment and reports their src to the bridge.
        if (AppInfo.floatingBallEnabled){
            val js = "var els = document.getElementsByTagName(\"video\")\n" +
                    "    for (let index = 0; index < els.length; index++) {\n" +
                    "        var el = els[index]\n" +
                    "        //window.mbrowser.videoPlayStart(el.src)\n" +
                    "        el.addEventListener('play',function(){\n" +
                    "            window.mbrowser.videoPlayStart(el.src)\n" +
                    "        }) \n" +
                    "        el.addEventListener('pause',function(){\n" +
                    "            window.mbrowser.videoPlayPause(el.src)\n" +
                    "        })\n" +
                    "    }"
            evaluateJavascript(js)
        }
    }

    /**
     * Returns if the bridge is already in; otherwise the old script cache entry is dropped and
     * pageSign is recomputed from webData.url, so the URL must be updated before this runs.
     */
    fun putStateScript(){
        if (webData.isPutMxScript) return
        if (pageSign!=""){
            WebUtils.scriptCache?.remove(pageSign)
        }
        pageSign = Fun.getMD5(webData.url)
        var js = FileUtils.readAsset(App.getContext(),"js/mbrowser.js")!!
        // The appended hider reads the rule list from the bridge on its first call and splits it
        // on commas, hides each match with display:none, ignores bad selectors, and reports the
        // selectors that matched, joined with full-width commas, the separator upAdSize splits on.
        js += "\n\nvar webmx_elRules=[];var isLoadad=0;function webmx_hideElement(){if(isLoadad===2){return}if(isLoadad===0){isLoadad=2;webmx_elRules=window.mbrowser.getAdblockElement().split(\",\")}else{if(isLoadad===5){isLoadad=6;window.mbrowser.readyState(document.readyState + 'gouzi');return}}isLoadad=1;var webmx_eqRules=[];for(var i=0;i<webmx_elRules.length;i++){try{var v=webmx_elRules[i];var els=document.querySelectorAll(v);if(els.length!=0){webmx_eqRules.push(v);els.forEach(function(el){el.setAttribute(\"style\",\"display:none!important\")})}}catch(e){}}window.mbrowser.onHideElementRules(webmx_eqRules.join(\"，\"))};" // 以上方法隐藏广告元素

        // Hiding and state reports rerun on each readystatechange, and also once at once if the
        // document is already interactive or complete.
        js += """document.addEventListener("readystatechange",function(e){webmx_hideElement();window.mbrowser.readyState(document.readyState)});""" // 以上监听 页面状态改变事件
        js += """if(document.readyState=="interactive"){webmx_hideElement();window.mbrowser.readyState(document.readyState)}else{if(document.readyState=="complete"){webmx_hideElement();window.mbrowser.readyState(document.readyState)}};"""
        // PC mode adds a viewport meta tag with a fixed target density.
        if (config.enablePcMode){
            js += "\n\nvar oMeta = document.createElement('meta');oMeta.content = 'target-densitydpi=400';oMeta.name = 'viewport';document.getElementsByTagName('head')[0].appendChild(oMeta);\n\n"
        }
        evaluateJavascript(js)
    }

    fun putVideoSpeedJavaScript(){
        if (webData.isPutVideoLongSpeedScript) return
        App.runOnSingleThread {}
    }

    /**
     * Needs the bridge: if it is missing, this starts injecting it, reports failure and leaves
     * inspection off, so the caller can try again; otherwise inspection is switched on and the
     * element at the last touch-down point is selected, converted as in the touch handler.
     */
    fun ininElementDebugMode():Boolean{
        if (!webData.isPutMxScript){
            App.toast("未加载调试文件")
            putStateScript()
            isElementDebugState = false
            return false
        }
        isElementDebugState = true
        val x = Fun.px2dp(ctx,nDownX.toInt())
        val y = Fun.px2dp(ctx,nDownY.toInt() - UView.getY(this as View))
        evaluateJavascript("mbrowserElementDebugStart(true)")
        evaluateJavascript("mbrowser_element_select(document.elementFromPoint(${x},${y}))")
        return isElementDebugState
    }

    fun onPause()

    fun onResume()

    fun canGoForward(): Boolean

    fun canGoBack(): Boolean

    /**
     * Called when the page has finished loading.
     */
    fun onLoadComplete(){
        // The state is set before the launches so the scripts see complete; completion scripts run
        // on a background coroutine and color sampling on the main dispatcher, while the finished
        // event goes to the current activity.
        webData.state = State.complete
        GlobalScope.launch {
            launch { putScript(State.complete) }
            launch(Dispatchers.Main) { getHeadColor() }
        }
        App.runOnCurrentActivity {
            nEventListener?.onFinished(this as View,getUrl())
        }
    }

    /**
     * Same as completion, but for the body phase and without the finished event.
     */
    fun onLoadBodyEnd(){
        webData.state = State.body
        GlobalScope.launch {
            launch { putScript(State.body) }
            launch(Dispatchers.Main) { getHeadColor() }
        }
    }

    /**
     * Marks the data killed so queued background jobs are skipped, clears the touch callback so
     * gesture tracking stops, and drops this page's script cache entry.
     */
    fun onKill(){
        webData.onKill()
        nRequestDisallowInterceptTouchEventListener = null
        WebUtils.scriptCache?.remove(pageSign)
    }
}
