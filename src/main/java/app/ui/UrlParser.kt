/*
 * Pulls a playable stream address and its extension out of a link, checks whether text looks like
 * a URL or stream, and reads the domain, scheme, last path segment, extension and query parameters
 * of a URL. It also resolves relative links against a base. parseLink takes either a custom regex
 * route or a heuristic route, and hands embedded '=http' targets to parseMediaLink, which runs the
 * same heuristic with a shorter extension list. Both report only through the listener, which may
 * be called once or not at all. isStreamLink combines getLeadingSegment, getExtension and
 * isVideoExtension, and resolveUrl uses getLeadingSegment to decide whether the base needs a
 * scheme. The object keeps no state.
 */
package app.ui

import app.ui.AppUtils2
import app.util.text.StringHelper
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern

/**
 * Url解析
 */
object UrlParser {

    /**
     * 解析流媒体链接
     * @param link
     * @param regexListen 自定义正则规则
     * @param listener 返回播放链接，扩展名
     */
    fun parseLink(link: String,regexListen: String?,listener: (link: String, ex: String) -> Unit){
        // With a custom pattern, only the first case-insensitive match is used; it is decoded and
        // reported with an empty extension. If nothing matches, the listener is never called and
        // the built-in heuristics are not tried.
        if(regexListen != null){
            val pattern = Pattern.compile(regexListen, Pattern.CASE_INSENSITIVE)
            val m = pattern.matcher(link)
            if(m.find()){
                val findUrl = decodeUrl(m.group())
                listener.invoke(findUrl,"")
                return
            }
        }else{
            // A link that carries another address as a parameter value is rebuilt from the text
            // after '=http', with 'http' put back in front, and passed to parseMediaLink. The
            // method returns here even when nothing follows.
            if(link.contains("=http")) {
                val sb = StringHelper.substringAfter(link,"=http")?.let {
                    "http" + it
                }
                if(sb != null)
                    parseMediaLink(sb,listener)
                return
            }else if(link.startsWith("rtmp")){
                listener(decodeUrl(link),"rtmp")
                return
            }
            // Extensions are tried in this order and the first one found decides; rmvb comes
            // before rm, so a .rmvb link is not reported as rm.
            val exs = arrayOf("m3u8","mp4","avi","wmv","rmvb","rm","mkv","f4v","flv","mp3","flac")
            exs.forEach { ex ->
                var idx = link.indexOf(".$ex",1,false)
                // The search starts at index 1 and is case-sensitive, so '.MP4' is not found.
                if(idx != -1){
                    idx+=(".$ex").length
                    var parseResult: String
                    // The extension must end the link or be followed by '?', '&' or '#'; the
                    // length check comes first so substring never reads past the end.
                    if(idx==link.length||(link.substring(idx,idx+1)=="?"||link.substring(idx,idx+1)=="&"||link.substring(idx,idx+1)=="#")){
                        parseResult = if(idx==link.length||link.substring(idx,idx+1)=="?"||link.substring(0,idx).contains("?"))
                            decodeUrl(link)
                        else
                            decodeUrl(link.substring(0,idx))
                    }else{
                        // This return leaves parseLink itself, because forEach is inline, so a hit
                        // followed by another character, as in a.mp4x, ends the scan with no
                        // callback.
                        return
                    }
                    listener(parseResult,ex)
                    return
                }
            }
        }
    }

    /**
     * 解析匹配流媒体，允许判断 rtmp
     */
    fun parseMediaLink(link: String,listener: (link: String, ex: String) -> Unit){
        // Nested '=http' addresses are unwrapped recursively until none is left.
        if(link.contains("=http")) {
            val sb = StringHelper.substringAfter(link,"=http")?.let {
                "http" + it
            }
            if(sb != null)
                parseMediaLink(sb,listener)
        }else if(link.startsWith("rtmp")){
            listener(decodeUrl(link),"rtmp")
        }else{
            // Same suffix test as parseLink but without mp3 and flac, so those audio extensions
            // are not recognised here.
            val exs = arrayOf("m3u8","mp4","avi","wmv","rmvb","rm","mkv","f4v","flv")
            exs.forEach { ex ->
                var idx = link.indexOf(".$ex",1,false)
                if(idx != -1){
                    idx+=(".$ex").length
                    var parseResult: String
                    if(idx==link.length||(link.substring(idx,idx+1)=="?"||link.substring(idx,idx+1)=="&"||link.substring(idx,idx+1)=="#")){
                        parseResult = if(idx==link.length||link.substring(idx,idx+1)=="?"||link.substring(0,idx).contains("?"))
                            decodeUrl(link)
                        else
                            decodeUrl(link.substring(0,idx))
                    }else{
                        return
                    }
                    listener(parseResult,ex)
                    return
                }
            }
        }
    }

    fun isUrl(_url: String?): Boolean{
        if(_url==null)
            return false
        // Spaces and control characters at both ends are trimmed before matching.
        val shortUrl = _url.trim { it <= ' ' }
        // Host names whose last label has 1–5 letters, with an optional port, pass, as does any
        // http, https, rtmp, rtsp or file URL in the next test.
        if(Regex("^(\\w+://)?([-\\w]+\\.)+[a-zA-Z]{1,5}(:[0-9]{1,6})?(/.*)*$").matches(shortUrl))
            return true
        if(Regex("^((https?)|(rtmp)|(rtsp)|(file))://.*$").matches(shortUrl))
            return true
        if(Regex("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,5})?(/.*)*$").matches(shortUrl)){
            StringHelper.findRegex(shortUrl,"([0-9]{1,3}\\.){3}[0-9]{1,3}")!!.split(".").forEach {str->
                if(str.length>1&&str.substring(0,1) == "0")
                    return false
                else if(StringHelper.toInt(str) > 255)
                    return false
            }
            return true
        }
        return false
    }

    /**
     * 读取域名
     *
     * @param url
     * @return
     */
    fun extractDomain(url: String?): String {
        val tempV = StringHelper.findRegex(url,"[^|\\.|/][0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.[a-zA-Z]{1,10}(/|$|\\^|:)")
        if(!AppUtils2.isEmpty(tempV)){
            // Trailing separators caught by the pattern are stripped; a match beginning with '*'
            // gives ''.
            val m = tempV!!.replace("/","").replace("^","").replace(":","")
            return if(m.length>1&&(m.substring(0,1)=="^"||m.substring(0,1)=="*"))
                ""
            else m
        }
        return ""
    }

    /**
     * 读取链接最后一段
     */
    fun getLastPathSegment(url: String):String? {
        val temp = if(url.contains("?"))
             StringHelper.substringBefore(url,"?")!!
        else url
        return StringHelper.substringAfterLast(temp,"/")
    }

    /**
     * 去掉协议头、路径与端口
     */
    fun stripScheme(_url: String):String? {
        if(AppUtils2.isEmpty(_url))
            return ""

        var url = _url

        if(url.contains("://")){
            url = StringHelper.substringAfter(url,"://")?:url
        }

        if(url.contains("/")){
            url = StringHelper.substringBefore(url,"/")?:url
        }

        if(url.contains(":")){
            url = StringHelper.substringBefore(url,":")?:url
        }
        return url
    }

    /**
     * 读取协议段
     */
    fun getLeadingSegment(url: String?): String {
        if(AppUtils2.isEmpty(url))
            return ""
        val str = StringHelper.substringBefore(url,":")
        return if(str==null
            ||str.contains("/")
            ||str.contains("?")
            ||str.contains("=")
            ||str.contains(".")) "" else str
    }

    /**
     * Percent escapes are decoded as UTF-8 and '+' becomes a space. A malformed escape, such as a
     * trailing '%', makes URLDecoder throw, and the input is returned unchanged.
     */
    fun decodeUrl(url: String): String {
        return try {
            URLDecoder.decode(url, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            url
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            url
        }
    }

    fun isStreamLink(_url: String?): Boolean{
        val leading = getLeadingSegment(_url)
        if(!AppUtils2.isEmpty(leading)){
            // Schemes are compared without regard to case, so RTMP counts; otherwise the link
            // qualifies by a video extension.
            if(arrayOf("p2p","tvbus","p3p","p7p","p9p","rtsp","rtmp","rtp","rtcp","mms","hls").any {
                    it.lowercase(Locale.getDefault()) == leading.lowercase(Locale.getDefault()) }){
                return true
            }
        }
        val ex = getExtension(_url)
        if(ex!=null&&isVideoExtension(ex)){
            return true
        }
        return false
    }

    fun isVideoExtension(url: String?):Boolean{
        /**
         * 默认支持视频扩展名
         */
        val videoExs = arrayOf("m3u8","flac","mp4","3gp","flv","wmv","av1","avi","wav",
            "mov","ogg","flac","mky","navi","mpeg","mpeg1","mpeg2","mpeg4","mpg","rm","rmvb","rmvp","mkv","f4v")
        // The lower-cased input must equal a list entry exactly; null or empty gives false.
        if(AppUtils2.isEmpty(url)||videoExs.none { it == url!!.lowercase(Locale.getDefault()) }){
            return false
        }
        return true
    }

    fun isImageExtension(hz: String): Boolean{
        /**
         * 默认支持图片扩展名
         */
        val imgExs = arrayOf("png","jpg","gif","ico","jpeg")
        // Comparison ignores case, so PNG counts.
        if(!imgExs.any { it.lowercase(Locale.getDefault()) == hz.lowercase(Locale.getDefault()) })
            return false
        return true
    }

    /**
     * 读取扩展名
     */
    @JvmStatic
    fun getExtension(_url: String?):String?{
        if(_url==null)
            return null
        var url: String?
        if(_url.contains("?")){
            // Text from the last '?' on is dropped, and the extension is what follows the last
            // '.'.
            url = StringHelper.substringBeforeLast(_url,"?")
        }else{
            url = _url
        }
        val ext = StringHelper.substringAfterLast(url!!,".")

        return if(AppUtils2.isEmpty(ext)||ext!!.contains(".")||ext.contains("/")) null else ext
    }

    fun resolveUrl(url1: String,baseUrl:String?):String{
        // Links with the 'm:' prefix, anchors and empty strings are returned as given.
        if(url1.startsWith("m:")) return url1
        if(AppUtils2.isEmpty(url1))
            return url1

        if(url1.startsWith("#"))return url1

        var url = url1

        // Text with no '.', '\', '/' or ':' is not treated as a link and comes back untouched.
        if(!arrayOf(".", "\\", "/", ":").any {
          url.contains(it) })
              return url
        var base = baseUrl
        if(baseUrl!=null&&AppUtils2.isEmpty(getLeadingSegment(baseUrl))){
            base = "http://"+baseUrl
        }

        // The scheme is the text before '://', or failing that before ':?'; resolving only happens
        // when neither gives one.
        val sh = StringHelper.substringBefore(url,"://")
        val resouceType = if(AppUtils2.isEmpty(sh)){
            StringHelper.substringBefore(url,":?")
        }else{
            sh
        }

        if(resouceType == null || resouceType.isEmpty() ){
            // Protocol-relative //host/... takes the base's part before '//', or http: when there
            // is no base.
            if((url.length>1&&url.substring(0,2) == "//") ){
                if(base==null) {
                    base = "http:"
                    return StringBuilder().append(base).append(url).toString().replace("\\/","/")
                }
                return StringBuilder().append(StringHelper.substringBefore(base,"//")).append(url).toString().replace("\\/","/")
            }else if(url.substring(0,1) != "/")
            {
                var after: Int
                if(base==null){
                    url = StringBuilder().append("http://").append(url).toString()
                }else if(base.lastIndexOf("/").also{after=it} == base.length-1){
                    url = StringBuilder().append(base).append(url).toString()
                }else if(after < 8){
                    url = StringBuilder().append(base).append("/").append(url).toString()
                }else if(base.indexOf(".",after,false) != -1||base.substring(after+1,after+2)=="?"){
                    // 最后一段是文件名或参数时，取其所在目录
                    url = StringBuilder().append(base.substring(0,after)).append("/").append(url).toString()
                }else{
                    url = StringBuilder().append(base).append("/").append(url).toString()
                }
            }else if(base!=null){
                url = StringHelper.substringBeforeFrom(base,9,"/") + url
            }
        }
        // Escaped slashes '\/', as found in JSON text, are unescaped on every path reaching here.
        return url.replace("\\/","/")
    }

    /**
     * 读取链接参数列表
     */
    fun parseQueryParams(URL:String):Map<String,String>{
        val map = HashMap<String,String>()
        // The whole URL is lower-cased, so keys and values come back in lower case.
        val url = URL.trim{it<=' '}.lowercase(Locale.getDefault())

        val urArr = url.split("[?]".toRegex()).toTypedArray()
        var str: String? = null
        // Only the text after the last '?' becomes the query.
        if(url.length > 1 && urArr.size > 1){
            for(i in 1 until urArr.size)
                str = urArr[i]
        }


        if (str != null) {
            // Only the part before a second '=' is kept as the value. Keys without '=' map to '',
            // empty pieces are skipped, and a repeated key keeps its last value, e.g. ?A=1&b&c=x=y
            // gives a=1, b='', c=x.
            for(i2 in str.split("[&]".toRegex()).toTypedArray()){
                val kv = i2.split("[=]".toRegex()).toTypedArray()
                if(kv.size > 1){
                    map[kv[0]] = kv[1]
                }else if(kv[0]!="")
                {
                    map[kv[0]] = ""
                }
            }
        }

        return map
    }

}
