/*
 * Wraps page loading and local queries for the app: asynchronous fetches through the okhttp-utils
 * request classes, a disk-cached variant, and blocking loads through OkHttp or Jsoup. Async
 * results reach a listener as a code, 0 for success and -1 with a message for failure. The cached
 * `get` looks up a `CacheSql` row and a `.tmp` file keyed by the url's md5, and calls `fetch` only
 * when that cache is missing or expired. `queryMData` answers `mdata:` urls from LitePal tables as
 * small XML lists, and `resolveRedirect` pulls the target out of tiny script-only redirect pages.
 */
package cn.wellalix.utils.net

import app.touch.DiskCache
import app.ui.AppUtils2
import app.ui.FileUtils
import app.ui.UrlParser
import app.ui.substringAfter
import app.ui.substringBetween
import app.ui.toInt
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.CacheSql
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.e2paresr.js.JsUtils
import java.io.File
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.litepal.LitePal
import okhttp3.OkHttpClient
import okhttp3.Call
import okhttp3.Response

object NetUtils {
    /**
     * Shared client for `getCode`; while it is null, each call builds a fresh `OkHttpClient`.
     */
    @JvmStatic
    var httpClient: OkHttpClient? = null

    /** Without a cache time the url is fetched afresh, uncached. */
    fun get(url: String, listener: (Int, String) -> Unit) = fetch(url, listener)

    /**
     * The listener's third argument is true only when the content comes from an expired cache and
     * a network refresh follows; fresh cache hits and network results pass false, and failures
     * pass -1 with false.
     */
    fun get(url: String, cacheTime: Long, listener: (Int, String, Boolean) -> Unit) {
        val cookie_dir = AppInfo.cachePath
        val cookie_dir_file = File(cookie_dir)
        if (!cookie_dir_file.exists()) cookie_dir_file.mkdirs()
        val net_dir = AppInfo.cachePath + "net/"
        val net_dir_file = File(net_dir)
        if (!net_dir_file.exists()) net_dir_file.mkdirs()
        //isTimeout 为 true 时再从网络获取并写入缓存
        val callback: (Boolean, String?) -> Unit = { isTimeout, code ->
            if (!code.isNullOrEmpty()) listener(0, code!!, isTimeout)
            if (isTimeout) fetch(url) { id, content ->
                if (id == 0) {
                    val cache_dir = File(AppInfo.cachePath)
                    if (!cache_dir.exists()) cache_dir.mkdirs()
                    DiskCache("net").writeCache(url, cacheTime, content)
                }
                listener(id, content, false)
            }
        }
        // Cache rows are matched by the url's md5 plus sort "net", and the body lives at
        // `cachePath/net/<md5>.tmp`, so both the row and the file must exist for a hit.
        val sql = LitePal.where("sign=? and sort=?", AppUtils2.md5(url), "net").findFirst(CacheSql::class.java)
        if (sql != null) {
            try {
                val file = net_dir + AppUtils2.md5(url).toString() + ".tmp"
                // A row without its file is treated as a miss, so the page is fetched again.
                if (!FileUtils.exists(file)) {
                    callback(true, null)
                    return
                }
                // An stime of -1 means the entry never expires; otherwise stime is in seconds, so
                // time 1,000,000 ms with stime 60 expires after 1,060,000 ms.
                if (sql.stime != -1L) {
                    //过期
                    if (sql.time + sql.stime * 1000 < System.currentTimeMillis()) {
                        //更新网络
                        callback(true, FileUtils.readText(file))
                        sql.delete()
                        com.blankj.utilcode.util.FileUtils.delete(file)
                        return
                    }
                }
                // A fresh hit returns the cached text with no network call.
                callback(false, FileUtils.readText(file))
                return
            } catch (e: Exception) {
            }
        }
        // Reached when there is no row or reading the cache threw, so the page comes only from the
        // network.
        callback(true, null)

    }

    fun fetch(url: String, listener: (Int, String) -> Unit) {
        // Urls that do not start with "http" are rejected with -1 and the url in the message, and
        // no request is made.
        if (!url.startsWith("http")) {
            listener(-1, "无效链接 $url")
            return
        }
        try {
            run {
                val headers = mutableMapOf<String, String>()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val request = com.zhy.http.okhttp.request.GetRequest(url, null, null, headers, 0)
                val call = com.zhy.http.okhttp.request.RequestCall(request)
                // Every outcome of the call, body or error, reaches the listener through
                // `ResponseCallback`.
                val callback = ResponseCallback(listener)
                call.execute(callback)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while building or starting the call land here; request
            // failures arrive through `onError`.
            listener(-1, e.toString())
        }
    }

    class ResponseCallback(private val listener: (Int, String) -> Unit) : com.zhy.http.okhttp.callback.Callback<Any>() {
        /**
         * Reads the whole body as a string, and `onResponse` passes it on as that String.
         */
        override fun parseNetworkResponse(response: Response?, id: Int): Any {
            return response!!.body()!!.string()
        }

        override fun onError(call: Call?, e: Exception?, id: Int) {
            listener(-1, e.toString())
        }

        override fun onResponse(response: Any?, id: Int) {
            listener(0, response as String)
        }
    }

    /**
     * Loads the page source at once on the calling thread (not on the UI thread). Null when the url
     * is not http(s), the answer is not 2xx, or the load fails.
     */
    fun getCode(url: String): String? {
        if (!url.startsWith("http")) return null
        return try {
            val request = okhttp3.Request.Builder().url(url)
                .header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                .header("User-Agent", AppInfo.webviewUa)
                .build()
            // `use` closes the response whether or not the status is 2xx.
            val response = (httpClient ?: OkHttpClient()).newCall(request).execute()
            response.use { if (it.isSuccessful) it.body()?.string() else null }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** As getCode, but loads through Jsoup and gives the parsed document's HTML. */
    fun getCodeJsoup(url: String): String? {
        return try {
            // `ignoreContentType` lets non-HTML responses be parsed instead of rejected.
            Jsoup.connect(url).userAgent(AppInfo.webviewUa).ignoreContentType(true).get().outerHtml()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun queryMData(url: String): String {
        // The prefix checks run in order, and any url that matches none of them gives an empty
        // string.
        if (url.startsWith("mdata:qm")) {
            // The record sign is the text after the first "/", so "mdata:qm/abc" looks up sign
            // "abc"; an unknown sign gives an empty string.
            val id = substringAfter(url, "/")
            var result = ""
            if (id != null) {
                val sql = LitePal.where("sign=?", id).findFirst(QmSql::class.java)
                if (sql != null) {
                    val d = Document("")
                    val xml = d.appendElement("qm")
                    xml.appendElement("name").appendText(sql.getName())
                    xml.appendElement("sign").appendText(sql.getSign())
                    xml.appendElement("version").appendText(sql.version.toString())
                    result = d.toString()
                }
            }
            return result
        } else if (url.startsWith("mdata:bookmark")) {
            // Bookmarks are type 2 and videos type 8 in the same `Bookmark` table.
            return queryBookmarks(2, url)
        } else if (url.startsWith("mdata:history")) {
            val params = UrlParser.parseQueryParams(url)
            var sql = LitePal.order(idOrder(params.get("order")))
            val size = if (params.get("size") != null) toInt(params.get("size")) else 30
            sql = sql.limit(size)
            // Pages count from 1, so page=3 with size=30 skips the first 60 rows; without page the
            // first size rows are returned.
            if (params.get("page") != null) sql = sql.offset((toInt(params.get("page")) - 1) * size)
            val list = sql.find(HistorySql::class.java)
            val d = Document("")
            val dir = d.appendElement("list")
            for (bm in list) {
                val item = dir.appendElement("item")
                item.appendElement("id").appendText(bm.id.toString())
                item.appendElement("name").appendText(bm.name)
                item.appendElement("url").appendText(bm.url)
            }
            return d.toString()
        } else if (url.startsWith("mdata:video")) {
            return queryBookmarks(8, url)
        } else {
            return ""
        }
    }

    fun getUserAgent(user_agent: String?): String {
        // Both null and "" fall back to the WebView agent.
        if (user_agent.isNullOrEmpty()) return AppInfo.webviewUa
        when (user_agent) {
            null -> throw NullPointerException()
            else -> {
                // A leading "#" marks a named agent: a `UaSql` row with that name wins, then the
                // built-in PC, IE and IP strings, else the WebView agent; any other value is used
                // as the agent itself.
                return if (user_agent.startsWith("#")) {
                    val value = LitePal.select("name", "value").where("name=?", user_agent.substring(1)).findFirst(UaSql::class.java)
                    if (value != null) return value.value
                    when {
                        user_agent.substring(1) == "PC" -> {
                            return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36"
                        } user_agent.substring(1) == "IE" -> {
                        return "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko"
                    } user_agent.substring(1) == "IP" -> {
                        return "Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1"
                    }
                        else -> {
                            return AppInfo.webviewUa
                        }
                    }

                } else {
                    return user_agent
                }
            }
        }
    }

    /**
     * Only "desc", trimmed and in any case, sorts by descending id; a missing or other value sorts
     * ascending.
     */
    private fun idOrder(order: String?): String =
        if (order != null && order.trim().equals("desc", ignoreCase = true)) "id desc" else "id asc"

    fun queryBookmarks(type: Int, url: String): String {
        val params = UrlParser.parseQueryParams(url)
        var sql = LitePal.order(idOrder(params.get("order")))
        val size = if (params.get("size") != null) toInt(params.get("size")) else 30
        sql = sql.limit(size)
        if (params.get("page") != null) sql = sql.offset((toInt(params.get("page")) - 1) * size)
        // The type filter is added after paging, so offset and limit apply to the filtered rows.
        sql = sql.where("type=" + type)
        val list = sql.find(Bookmark::class.java)
        val d = Document("")
        val dir = d.appendElement("list")
        for (bm in list) {
            val item = dir.appendElement("item")
            item.appendElement("id").appendText(bm.id.toString())
            item.appendElement("name").appendText(bm.name)
            item.appendElement("url").appendText(bm.url)
        }
        return d.toString()
    }

    fun resolveRedirect(loadUrl: String, resultCode: String): String? {
        //长度不能太大
        try {
            // Only pages under 800 characters are examined; longer ones, and any parse or script
            // error, give null.
            if (resultCode.length < 800) {
                val scripts = Jsoup.parse(resultCode).select("script")
                // The page must hold exactly one script, and it must mention `window.location`.
                if (scripts.size != 1) return null
                val script = scripts[0].html()
                if (script.isNullOrBlank()) return null
                if (!script.contains("window.location")) return null
                val location = script.trim { it <= ' ' }
                // For a script like `window.location='/next'` the target is taken from the first
                // quoted string, double quotes first and then single; otherwise the script is run
                // with `window.location` renamed to a local variable, and its result is taken as
                // the target.
                var url = if (location.startsWith("window.location")) {
                    substringBetween(location, "\"", "\"") ?:
                    substringBetween(location, "'", "'")
                } else {
                    JsUtils("", null, null).runScript(location.replace("window.location".toRegex(), "var location"))
                }
                if (url.isNullOrBlank()) return null
                // Relative targets are resolved against the page that was loaded.
                url = UrlParser.resolveUrl(url, loadUrl)
                return url
            }
        } catch (e: Exception) {
        }
        return null
    }
}
