/*
 * Fetches text content for a NetItem and reports it through an OnNetCallBack, using a Jsoup
 * request, an OkHttp request or an Xweb page load depending on net.mode. Every seng overload ends
 * in the five-argument version. That version checks the URL, serves file URLs and cache hits
 * directly, and otherwise has parserNet turn the NetItem into a SengData holding the encoded URL,
 * headers, POST fields and charsets. The chosen fetcher reads that SengData and calls back. The
 * wrapping callback in seng then may store the result in the "net" cache, sends request details to
 * an optional ErrorListener through callbackErrorContent, and forwards the result to the caller.
 * headerOf parses header text the way parserNet does, but without encoding.
 */
package cn.wellalix.utils.net

import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.ErrorListener
import cn.wellalix.utils.CacheUtils
import cn.wellalix.utils.Pw
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.mbrowser.core.net.URLEncoderURI
import cn.wellalix.utils.net.nex.Xweb

import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import com.zhy.http.okhttp.request.RequestCall
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Response
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object E2NetUtils {

    /**
     * Media type for single-body POSTs: when the POST map holds only the "@" key, getOkHttp sends
     * that value as a string body of this type.
     */
    val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * The same request for callers with a ResponseCallback and a StateRecorder (NexHelper): the
     * results go to callback, and the error listener's entries are added to recorder.
     */
    @JvmOverloads
    fun seng(
        net: NetItem,
        callback: app.net.http.ResponseCallback,
        recorder: app.net.util.StateRecorder?,
        cacheTime: Long,
        headers: MutableMap<String, String>? = null
    ) {
        // Adapts OnNetCallBack to the caller's ResponseCallback, passing the cache time and
        // headers through unchanged.
        val listener = object : OnNetCallBack {
            override fun complete(code: String, cacheTime: Long, headers: Map<String, String>?) {
                callback.onSuccess(code, cacheTime, headers)
            }

            override fun error(errmsg: String) {
                callback.onError(errmsg)
            }
        }
        // The wrapper is only built when a recorder is given, so the core seng gets null and skips
        // all logging otherwise.
        val errorListener = if (recorder == null) null else object : ErrorListener() {
            override fun onState(state: cn.wellalix.config.item.StateItem) {
                super.onState(state)
                recorder.addRecord(state.name, state.msg, state.code)
            }
        }
        // headers may be null, in which case parserNet starts from a fresh map; a non-null map is
        // filled in place.
        seng(cacheTime, headers, net, listener, errorListener)
    }

    /**
     * The result comes back as (0, content) after a good request, or (1, message) after a failed one.
     */
    fun seng(net: NetItem, callback: (Int, String) -> Unit) {
        seng(net, object : OnNetCallBack {
            override fun complete(code: String, cacheTime: Long, headers: Map<String, String>?) {
                callback(0, code)
            }

            override fun error(errmsg: String) {
                callback(1, errmsg)
            }
        }, null)
    }

    fun seng(
        net: NetItem,
        listener: OnNetCallBack,
        errorListener: ErrorListener?
    ) {
        // A cacheTime of 0 turns off both reading from and writing to the "net" cache.
        seng(0,net,listener,errorListener)
    }

    fun seng(
        cacheTime:Long,
        net: NetItem,
        listener: OnNetCallBack,
        errorListener: ErrorListener?
    ) {
        // No extra headers, so parserNet builds its own header map.
        seng(cacheTime,null,net, listener, errorListener)
    }

    fun seng(
        cacheTime:Long,
        headers: MutableMap<String, String>?,
        net: NetItem,
        listener: OnNetCallBack,
        errorListener: ErrorListener?
    ) {
        // Everything below, including validation, cache lookup and dispatch, runs inside the block
        // given to App.thread2, so even immediate errors reach the listener from there.
        App.thread2 {
            // An empty URL or one longer than 1000 characters is rejected before anything else;
            // the message shows an empty string for a null URL.
            if (J.empty(net.url) || net.url!!.length>1000) {
                listener.error("${App.getString(R.string.网址无效)}：${if(net.url==null)"" else net.url}")
                return@thread2
            }
            //需要使用文件读写权限
            if (UUrl.getType(net.url) == "file") {
                // File URLs bypass encoding and the cache: after the permission check the whole
                // file is returned as text, with the current time as its load time and no headers.
                Pw({
                    if (it) {
                        val file2String = UFile.getFile2String(net.url!!)
                        if (file2String == null) {
                            listener.error("${App.getString(R.string.找不到文件)}：${net.url!!}")
                        } else {
                            listener.complete(file2String, System.currentTimeMillis(), null)
                        }
                    } else {
                        listener.error("未给予文件读写权限")
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE")
                return@thread2
            }
            //对网址过滤
            if (!net.url!!.startsWith("http")) {
                // Anything not starting with "http" is refused. Only this rejection is also
                // reported to the ErrorListener; the earlier ones go to the listener alone.
                listener.error("非法链接 ${net.url}")
                if (errorListener != null) {
                    errorListener.onFial("非法链接", "无法访问地址 ${net.url}", "")
                }
                return@thread2
            }

            //尝试读取缓存
            if (cacheTime>0){
                // A cache hit finishes the request at once and reports the time stored with the
                // entry instead of the current time.
                var code = CacheUtils.get("net").getCode(net.url!!)
                if(code!=null){
                    listener.complete(
                        code,
                        CacheUtils.get("net").getCacheTime(net.url),
                        null
                    )
                    return@thread2
                }
            }

            // Built after the checks, so data.url is the encoded form of net.url and may differ
            // from it.
            val data: SengData = parserNet(net, headers)

            errorListener?.log(
                "读取（${net.mode}）：${data.url} 开始",
                ""
            )


            try {
                // Only modes 0, 1 and 2 are dispatched. Each success path ignores the fetcher's
                // own time, writes the result to the cache only when cacheTime > 0, and reports
                // loadTime as 0 when nothing was cached.
                when (net.mode) {
                    //jsoup
                    0 -> getJsoup(data, object : OnNetCallBack {


                        override fun complete(
                            s: String,
                            time: Long,
                            headers: Map<String, String>?
                        ){
                            // For example, with cacheTime 600 the page is stored under net.url
                            // (the unencoded address, matching the lookup key above) and loadTime
                            // becomes the current time.
                            var loadTime = 0L
                            if(cacheTime>0){
                                CacheUtils.get("net").put(net.url,cacheTime,s)
                                loadTime = System.currentTimeMillis()
                            }
                            callbackErrorContent(net.mode, data, s, true, errorListener)
                            listener.complete(s, loadTime, headers)
                        }

                        override fun error(errmsg: String) {
                            callbackErrorContent(net.mode, data, errmsg, false, errorListener)
                            listener.error(errmsg)

                        }
                    })
                    //okhttp
                    1 -> {

                        getOkHttp(data, object : OnNetCallBack {
                            override fun complete(
                                s: String,
                                time: Long,
                                headers: Map<String, String>?
                            ) {
                                var loadTime = 0L
                                if(cacheTime>0){
                                    CacheUtils.get("net").put(net.url,cacheTime,s)
                                    loadTime = System.currentTimeMillis()
                                }
                                callbackErrorContent(
                                    net.mode,
                                    data,
                                    s,
                                    true,
                                    errorListener
                                )
                                //消息
                                listener.complete(s, loadTime, headers)
                            }

                            override fun error(errmsg: String) {
                                callbackErrorContent(
                                    net.mode, data, errmsg, false, errorListener
                                )
                                listener.error(errmsg)

                            }
                        })


                    }
                    //Xweb
                    2 -> {
                        // The page is loaded in an Xweb created with the activity given to the
                        // App.un block; code 0 means success, and any other code reports a generic
                        // failure.
                        App.un { mb: AppCompatActivity ->
                            val xweb1 = Xweb(mb) { code, response, bitmap ->
                                if (code == 0) {
                                    //回调成功
                                    var loadTime = 0L
                                    if(cacheTime>0){
                                        CacheUtils.get("net").put(net.url,cacheTime,response)
                                        loadTime = System.currentTimeMillis()
                                    }
                                    callbackErrorContent(
                                        net.mode,
                                        data,
                                        response, true,
                                        errorListener
                                    )
                                    // The third value from Xweb goes into the headers slot of
                                    // complete.
                                    listener.complete(response, loadTime, bitmap)
                                } else {
                                    callbackErrorContent(
                                        net.mode,
                                        data, "加载失败", false,
                                        errorListener
                                    )
                                    listener.error("未知错误")
                                }
                            }
                            xweb1.setUa(net.ua)
                            xweb1.load(data.url!!)
                        }
                    }
                }
            } catch (e: Exception) {
                // Only exceptions thrown while starting a request are caught here; failures inside
                // the fetchers come back through their error callbacks.
                e.printStackTrace()
                callbackErrorContent(
                    net.mode, data, e.toString(), false, errorListener
                )
                // The error text is the exception followed by the plain request summary from
                // getDataContent.
                listener.error(("" + e.toString() + getDataContent(data)).trimIndent())
            }
        }
    }

    //回报请求详情
    internal fun callbackErrorContent(
        mode: Int,
        data: SengData,
        msg: String,
        isSuccess: Boolean,
        listener: ErrorListener?
    ) {
        // Without an ErrorListener there is nothing to build, so the request summary is skipped
        // entirely.
        listener?:return

        var o = "\n\n地址：${data.url}"
        o = "$o\n\n提交转码：${data.sengEncode}"

        if (data.contentDecode != null) {
            o = "$o\n\n解析转码：${data.contentDecode}"
        }

        //头部数据
        if (data.head != null) {
            o = "$o\n\n协议头："
            for (key in data.head!!.keys) {
                o = "$o\n  $key：${data.head!![key]}"
            }
        }

        //提交数据
        if (data.post != null) {
            o = "$o\n\nPOST："
            for (key in data.post!!.keys) {
                o = "$o\n  $key：${data.post!![key]}"
            }
        }


        // The argument order differs between outcomes: on success the request summary is second
        // and the response text third; on failure the message is second and the summary third.
        if (isSuccess) {
            listener.onComplete(
                "读取（$mode）：${data.url} 成功", o, msg
            )
        } else {
            listener.onFial(
                "读取（$mode）：${data.url} 失败", msg, o
            )
        }
    }


    //OKHTTP
    internal fun getOkHttp(data: SengData, listener: OnNetCallBack) {

        // Built in one of three ways: JSON string body, form POST or GET.
        var requst: RequestCall? = null

        // parserNet always sets head, so these defaults only apply when a SengData comes from
        // elsewhere.
        if(data.head == null){
            data.head = HashMap()
            data.head!!["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
            data.head!!["User-Agent"] = AppInfo.webviewUa
        }

        //提交方式选择
        if (data.post != null && data.post!!.isEmpty()!=true) {
            // A raw body is sent only when "@" is the sole key and its value is non-empty; an
            // empty "@" value falls through to a form POST with "@" as a field name.
            if(data.post!!.keys.size == 1){
                for(key in data.post!!.keys){
                    //提交类型选择
                    if(key == "@"){
                        val post = data.post!!.get(key)
                        if(!J.empty(post)){

                            requst = OkHttpUtils.postString()
                                .url(data.url)
                                .mediaType(JSON)
                                .headers(data.head)
                                .content(post)
                                .build()
                        }
                    }
                }
            }
            // Covers every non-empty POST map that did not yield a JSON body above.
            if(requst == null){
                //构建为表单提交
                requst = OkHttpUtils.post()
                    .url(data.url)
                    .headers(data.head)
                    .params(data.post)
                    .build()
            }
        } else {
            //重构为GET方式提交
            requst = OkHttpUtils.get()
                .url(data.url)
                .headers(data.head)
                .build()
        }

        // The result is reported from parseNetworkResponse, so onResponse receives null and does
        // nothing.
        requst!!.execute(object : Callback<Any?>() {
            override fun parseNetworkResponse(
                response: Response,
                id:Int
            ): Any? {
                //返回空判断
                if(response.body() == null){
                    listener.error("返回内容为空")
                    return null
                }

                //返回带有编码要求
                var string: String? = null
                // With contentDecode set, the raw bytes are decoded in that charset; otherwise
                // OkHttp's string() picks the charset. Only one of these reads is made, since a
                // response body can be consumed only once.
                if(!J.empty(data.contentDecode)){
                    //使用构造编码方式
                    string = String(response.body()!!.bytes(), Charset.forName(data.contentDecode))
                }else{
                    string = response.body()!!.string()
                }

                if (string != null) {
                    // OkHttp results always carry time 0 and no headers; seng supplies the real
                    // load time.
                    listener.complete(string, 0L, null)
                } else {
                    listener.error("NULL")
                }
                return null
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                listener.error(e.toString())
            }

            override fun onResponse(
                response: Any?,
                id:Int
            ) {}
        })
    }

    //JSOUP
    internal fun getJsoup(data: SengData, listener: OnNetCallBack) {
        var connect: Document? = null
        var jsoup: Connection?
        try {
            // Connection timeout is 10000 ms; a failure to create the connection is reported and
            // ends the call.
            jsoup = Jsoup.connect(data.url).timeout(10000)
        } catch (e: Exception) {
            listener.error(e.toString())
            return
        }
        if (jsoup == null) {
            return
        }

        jsoup.headers(data.head)
        // Lets Jsoup accept non-HTML responses such as JSON instead of throwing on the content
        // type. contentDecode is not used on this path.
        jsoup.ignoreContentType(true)

        try {
            // Same "@" rule as getOkHttp: a sole non-empty "@" value is posted as the raw request
            // body.
            if (data.post != null && data.post!!.keys.size == 1) {
                for(key in data.post!!.keys){
                    if(key == "@"){
                        val post = data.post!!.get(key)
                        if(!J.empty(post)){
                            jsoup.requestBody(post)
                            connect = jsoup!!.post()
                        }
                    }
                }
            }

                // Falls back to a form POST when any POST map exists, including one holding only
                // an empty "@" value, and to GET when there is none.
                if(connect == null){
                    if (data.post != null) {
                        jsoup.data(data.post)
                        connect = jsoup!!.post()
                    } else {
                        connect = jsoup!!.get()
                    }
                }

            // Returns the parsed document serialized back to HTML, not the raw response bytes.
            val string = connect!!.html()
            listener.complete(string, 0L, null)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.error(e.toString())
        }
    }

    //获取请求信息
    internal fun getDataContent(data: SengData): String {
        // Plain-text summary of the request, appended to error messages when starting a request
        // throws.
        val sb = StringBuilder()
        sb.append("地址：")
        sb.append(data.url)
        sb.append("\n")
        sb.append("编码：")
        sb.append(data.sengEncode)
        sb.append(",")
        // A null contentDecode is appended as the text "null", because StringBuilder.append writes
        // null that way.
        sb.append(data.contentDecode)
        sb.append("\n")
        if (data.head != null) {
            for (key in data.head!!.keys) {
                sb.append(key)
                sb.append("：")
                sb.append(data.head!![key])
                sb.append("\n")
            }
        }
        if (data.post != null) {
            sb.append("POST：")
            for (key in data.post!!.keys) {
                sb.append("\n  >> ")
                sb.append(key)
                sb.append("=")
                sb.append(data.post!![key])
            }
        }
        return sb.toString()
    }

    // 分析网络参数
    internal fun parserNet(net: NetItem?, headers: MutableMap<String, String>?): SengData {

        // head is never null in the returned SengData, so later code can write into it directly.
        var data = SengData()
        data.head = HashMap()
        //设置头部域
        if (headers != null) {
            // The caller's map is used as is, not copied, so the User-Agent, Cookie and other
            // headers added below also appear in the caller's map.
            data.head = headers
        }

        // UTF-8 is the default request encoding; net.code can only replace it when it contains a
        // comma.
        data.sengEncode = "utf-8"
        //加载 UA
        if (net == null) {
            data.head!!["User-Agent"] = AppInfo.webviewUa
            return data
        }

        //加载 CODE
        if (!J.empty(net.code) && net.code!!.contains(",")) {
            //存在代码解置使用双解码
            data.sengEncode = UText.Left(net.code, ",")
            // The part of net.code that UText.Left returns becomes sengEncode, and the part
            // UText.Right returns becomes contentDecode, used later to decode OkHttp response
            // bytes.
            data.contentDecode = UText.Right(net.code, ",")
        }


        //尝试执行编码
        if (!J.empty(data.sengEncode)) {
            //执行编码
            try {
                // If the charset name is not supported, the URL is sent unencoded.
                data.url = URLEncoderURI.encode(net.url, data.sengEncode)
            } catch (e: UnsupportedEncodingException) {
                data.url = net.url
                e.printStackTrace()
            }

        } else {
            data.url = net.url
        }


        //加载协议头
        data.head!!["User-Agent"] = NetUtils.getUserAgent(net.ua)

        // By this point User-Agent has been set from net.ua, overwriting any value in the caller's
        // headers.
        if (!J.empty2(net.cookie)) {
            data.head!!["Cookie"] = net.cookie!!
        }

        if (!J.empty(net.head)) {
            // Full-width colons are normalized so that either colon separates name and value; each
            // line is one header.
            val headText = net.head!!.replace("：", ":")
            //处理head
            val head = headText.split("\n")
            for (h in head) {
                // Lines for which UText.Left or UText.Right returns null are skipped, as are lines
                // with an empty name.
                val leftString = UText.Left(h, ":")?:continue
                val rightString = UText.Right(h, ":")?:continue

                if (!J.empty(leftString)) {
                    var v = rightString!!
                    //头部进行编码
                    if (!J.empty(data.sengEncode)) {
                        try {
                            // Header values are URL-encoded in the request charset; if that
                            // charset is not supported, the raw value is kept.
                            v = URLEncoderURI.encode(v, data.sengEncode)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }

                    }
                    data.head!![leftString] = v
                }

            }

        } else {
            // The default Accept header is added only when no header text is given.
            data.head!!["Accept"] =
                "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
        }

        //加载POST
        if (!J.empty(net.post)) {
            // The null check below always passes, because toString never returns null.
            var post = net.post.toString()
            //以@开头时，@后面的内容作为整体提交数据
            //例子 @1,2,3 其中@为提交提交方式
            if(post!=null && post.length>1 && post.substring(0,1) == "@"){
                // For example "@{\"a\":1}" becomes a single "@" entry holding {"a":1}, and parsing
                // ends here. Fetchers post this as a raw body. A lone "@" is not treated this way.
                data.post = HashMap()
                data.post!!["@"] = post.substring(1)
                return data
            }

            //试图解决网址参数部分有 & 实体问题 当前解决方式使用通配式替换然后替换回来
            post = post.replace("\\&", "##dg45EvAx8w#")

            // Field values may contain an escaped ampersand written as backslash-&; it is swapped
            // for the placeholder before splitting on "&" and restored to a plain "&" afterwards.
            data.post = HashMap()
            // For example q=a\&b&n=1 gives q = "a&b" and n = "1".
            val postList = post.split("&")
            for (postData in postList) {
                // 0 key
                // 1 value
                val leftString = UText.Left(postData, "=")?:continue
                val rightString = UText.Right(postData, "=")?:continue
                var rightString2 = rightString

                if (!J.empty(leftString)) {
                    try {
                        //替换回来
                        rightString2 = rightString2.replace("##dg45EvAx8w#", "&")
                        // Decoding follows URLDecoder rules, so "+" becomes a space and %XX
                        // sequences are decoded in the request charset. On failure the value with
                        // the restored ampersand is kept.
                        rightString2 = URLDecoder.decode(rightString2, data.sengEncode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // If a key appears more than once, the last value wins.
                    data.post!![leftString] = rightString2
                }
            }
        }

        return data
    }

    /**
     * Request details produced by parserNet and read by the fetchers, callbackErrorContent and
     * getDataContent.
     */
    class SengData {
        /**
         * Already encoded with sengEncode when built by parserNet.
         */
        var url: String? = null
        // 编码，提交解码
        var sengEncode: String? = null
        // 平面读取编码
        var contentDecode: String? = null
        /**
         * Header map; parserNet may pass in the caller's own map here.
         */
        var head: MutableMap<String, String>? = null
        var post: MutableMap<String, String>? = null
    }

    //解析协议头文本
    fun headerOf(head: String): Map<String, String> {
        // Empty or blank input gives an empty map; header values are kept as written, not
        // URL-encoded.
        val data = HashMap<String, String>()

        if (!J.empty(head)) {
            // Same line format as NetItem.head: one "name:value" per line, with either colon form.
            val headText = head.replace("：", ":")
            val heads = headText.split("\n")
            for (h in heads) {
                val leftString = UText.Left(h, ":")?:continue
                val rightString = UText.Right(h, ":")?:continue
                if (!J.empty(leftString)) {
                    data[leftString] = rightString
                }
            }
        }

        return data
    }

}
