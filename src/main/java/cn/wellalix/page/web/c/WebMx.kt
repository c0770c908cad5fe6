/*
 * Provides the methods that page JavaScript can call, linking scripts to the WebKt this bridge was
 * built with and to app-wide helpers. Scripts can read the clipboard, run blocking HTTP requests
 * that return JSON, and install extension code. They can also report document ready states,
 * collect ad-block hiding strings and look up recorded resource URLs. Long-press text, element
 * selection, HTML dumps and video events are forwarded to listeners or app actions. readyState and
 * getAdblockElement share WebKt.webData state: readyState advances the load state, and
 * getAdblockElement stops handing out hiding rules once the state is complete.
 */
package cn.wellalix.page.web.c

import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.content.ClipboardManager
import android.content.Context

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.page.web.WebKt
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.WidgetUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.mbrowser.view.main.pageview.web.c.XmlHttpItem

import app.touch.matchRule
import app.ui.UrlParser

import com.google.gson.Gson

import app.ui.AppUtils2

import org.json.JSONObject

import com.zhy.http.okhttp.builder.PostFormBuilder
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.PostFormRequest
import com.zhy.http.okhttp.request.RequestCall

open class WebMx(webkt: WebKt) {
    val kt: WebKt = webkt
    /**
     * videoInfo invokes this listener with (text, 0), while videoProgress invokes it with (null,
     * progress).
     */
    var videoInfoListener:((type:String?,int:Int)->Unit)? = null
    @JavascriptInterface
    fun getCopyContent():String{
        // Only the first clip item's text is returned. A missing clip, non-text content or any
        // exception yields "".
        val ctx = App.getAppContext()
        try {
            return ctx.run {
                val cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val data = cm.primaryClip
                if(data != null && data.itemCount > 0){
                    val item = data.getItemAt(0)
                    if (item != null) {
                        val s = item.text ?: return@run ""
                        return@run s.toString()
                    }
                }
                return@run ""
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 提供 xmlhttp 请求，失败时返回 404
     */
    @JavascriptInterface
    fun xmlhttprequest(
        timeout:Long,
        method:String?,
        finalUrl:String?,
        headers:String?,
        params:String?,
        mineType:String?
    ):String {
        try {
            val request: RequestCall
            // Only the exact spellings "POST" and "post" take the form-post path. Any other
            // method, including "Post", is sent as GET.
            if (AppUtils2.isEqual(method, "POST") || AppUtils2.isEqual(method, "post")) {
                val file:MutableList<PostFormBuilder.FileInput> = mutableListOf()
                // params must be a JSON object. Null or unparsable input becomes null, and the
                // request is then sent without form fields.
                val b:Map<String,Any>? = params.run {
                    this?:return@run null
                    return@run try {
                        Gson().fromJson(params, Map::class.java) as Map<String, Any>
                    }catch (e:Exception){
                        null
                    }
                }
                val h:Map<String,Any>? = headers.run {
                    this?:return@run null
                    return@run try {
                        Gson().fromJson(headers, Map::class.java) as Map<String, Any>
                    }catch (e:Exception){
                        null
                    }
                }
                // The file list is empty, so no files are uploaded.
                val r = PostFormRequest(finalUrl,null,h as Map<String, String>?,b as Map<String, String>?,file,0)
                request = RequestCall(r)
            } else {
                // The GET branch sends only headers; params is not used.
                val h:Map<String,String>? = try {
                    headers?.let { Gson().fromJson(it, Map::class.java) as Map<String, String> }
                }catch (e:Exception){
                    null
                }
                val r = GetRequest(finalUrl,null,null,h,0)
                request = RequestCall(r)
            }
            // A timeout of 0 keeps the client's default connect timeout.
            if (timeout != 0L) {
                request.connTimeOut(timeout)
            }
            // execute runs synchronously, so the calling script thread waits for the response.
            val response = request.execute()
            response.body().run {
                // A missing body throws here and is caught below, so the script receives "404".
                if(this == null) throw NullPointerException()
                val html = this.string()
                if(AppUtils2.isEmpty(html)) return "404"
                val xmlHttpItem = XmlHttpItem()
                xmlHttpItem.finalUrl = finalUrl
                // readyState is always set to 200, regardless of the actual HTTP status.
                xmlHttpItem.readyState = 200
                val m = hashMapOf<String,String>()
                // Headers with an empty name or value are skipped. If a name repeats, the later
                // value overwrites the earlier one in the map.
                for (n in 0 until response.headers().size()){
                    val name = response.headers().name(n)
                    val hs = response.headers().value(n)
                    if(AppUtils2.isEmpty(name) || AppUtils2.isEmpty(hs)) continue
                    m[name] = hs
                }
                xmlHttpItem.responseHeaders = m
                xmlHttpItem.response = html
                return Gson().toJson(xmlHttpItem)
            }
        }catch (e:Exception){
            e.printStackTrace()
            return "404"
        }
    }

    @JavascriptInterface
    fun addon(value:String){
        try {
            // The value is decoded twice: the outer Base64 holds a JSON object whose "code" field
            // is itself Base64 script text. Any failure along the way shows an error message
            // instead of installing.
            val json = String( Base64.decode(value,Base64.DEFAULT) )
            val obj = JSONObject(json)

            val jsBase = obj.getString("code")
            val code = String(Base64.decode(jsBase,Base64.DEFAULT))
            ExtendUtils.installScriptCode(code)
        }catch (e:Exception){
            e.printStackTrace()
            App.showMessage("解析数据失败")
        }
    }



    @JavascriptInterface
    fun copyCode(code:String?){
        if (code != null) ExtendUtils.installValue(code)
    }

    /**
     * 获取广告拦截元素
     */
    @JavascriptInterface
    fun getAdblockElement():String {
        //web支持去广告
        return if(kt.config.enableAdblock && kt.webData.state != State.complete)
            // The finally block clears hideElementStr after it is read, so each hiding string is
            // returned only once. When kt is a View, it is also asked to redraw.
            try {
                kt.webData.hideElementStr
            }catch (e: Exception){
                ""
            }finally {
                kt.webData.hideElementStr = ""
                if(kt is View) kt.postInvalidate()
            }
        else ""
    }

    /**
     * 判断当前网站是否有log url 并返回
     */
    @JavascriptInterface
    fun getweblog(key:String):String?{
        // Returns the first recorded resource URL that matches key, in resList order, or null if
        // none match.
        kt.webData.resList.forEach {
            if(matchRule(it.url,key,false)) return it.url
        }
        return null
    }

    /**
     * 判断当前网站是否有log url 并返回
     * 多个
     */
    @JavascriptInterface
    fun getweblogs(key:String):String?{
        // Collects every matching URL, trimmed and followed by a newline. Returns "" when nothing
        // matches.
        var r= ""
        kt.webData.resList.forEach {
            if(matchRule(it.url,key,false)) r+=it.url.trim()+"\n"
        }
        return r
    }

    @JavascriptInterface
    fun htmlCallback(html:String?){
        // A null HTML value is passed to the listener as "".
        kt.getHtmlListener?.invoke(html?:"")
    }

    /**
     * 安装脚本
     */
    @JavascriptInterface
    fun install(type:Int,code:String?){
        if (code != null) ExtendUtils.installValue(code)
    }

    /**
     * 长按文本触发的回调
     * @param type 1 长按菜单 2 翻译 3 打开网址或搜索
     * @param value 文本内容
     */
    @JavascriptInterface
    fun longTextCallBack(type:Int, value:String?){
        // The copy action is closed first, even when the text turns out to be blank. Types other
        // than 1, 2 and 3 do nothing further.
        App.withActivity {
            kt.closeCopyAction()
            if (AppUtils2.isBlank(value)) return@withActivity
            when(type){
                1->App.runOnBrowserActivity(WebUtils.CopyLongClickTextAction(value!!))
                3->{
                    if(UrlParser.isUrl(value)){
                        // The text is resolved with an empty base URL before it is loaded.
                        val url = UrlParser.resolveUrl(value!!,"")
                        Manager.loadUrl( url )
                    }else{
                        Manager.searchSogou(value!!,AppInfo.longSearchJumpWindow)
                    }
                }

                2->{
                    WidgetUtils.fanyi(value?:"")
                }
            }

        }
    }

    /**
     * 元素选择结果回调
     */
    @JavascriptInterface
    fun mbrowser_element_select_value_callback(code:Int,str:String?){
        // The callback is dropped when no element-select listener is set.
        kt.nElementSelectCallbackListener?.run {
            this.select(code,str)
        }
    }

    @JavascriptInterface
    fun mlog(v:String){
        App.log("mlog",v)
    }

    /**
     * 处理完全隐藏的广告元素
     */
    @JavascriptInterface
    fun onHideElementRules(v:String){
        // upAdSize runs only when the rule string actually changes, so repeated identical reports
        // cost nothing.
        if(kt.webData.hideCompleteElementRuleListString != v) {
            kt.webData.hideCompleteElementRuleListString = v
            kt.upAdSize()
        }
    }


    @JavascriptInterface
    fun openUrl(url:String?){
        if(url!=null) Manager.loadUrl(url)
    }

    @JavascriptInterface
    fun readyState(str:String){
        // A case-insensitive "complete" is acted on only while the state is not already complete.
        if(str.startsWith("complete",true) && kt.webData.state!= State.complete) {
            // A complete report that arrives before 20% progress is treated as early. For example,
            // at progress 10 both script flags are reset and the state goes back to ready, so
            // onLoadComplete is not called.
            if (kt.webData.progress < 20) {
                kt.webData.isPutMxScript = false
                kt.webData.isPutStateScript = false
                kt.webData.state = State.ready
                return
            }
            kt.onLoadComplete()
        }else if(str.startsWith("interactive",true) ){
            // "interactive" triggers onLoadBodyEnd on every report, with no state guard.
            kt.onLoadBodyEnd()
        }else if(str == "scriptEnd"){
            // Only the exact string "scriptEnd" marks the injected script as in place.
            kt.webData.isPutMxScript = true
        }

    }

    /**
     * video 信息回调
     */
    @JavascriptInterface
    fun videoInfo(t:String){
        videoInfoListener?.invoke(t,0)
    }

    @JavascriptInterface
    fun videoProgress(i:Int){
        videoInfoListener?.invoke(null,i)
    }

    @JavascriptInterface
    fun videoPlayStart(type:String?){

    }
}
