/*
 * Installs an item from text that is either a URL or the item itself. A URL is fetched, and the
 * body is handled by a new instance on the single worker thread. Other text is taken from its
 * marked part, or used whole, and then parsed as JSON into a QItem.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import org.apache.commons.lang3.StringUtils
import com.google.gson.Gson
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall

class QmTextInstaller(private val text: String, private val listener: (txt: String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        if (text.startsWith("http")) {
            val result = try {
                val headers = LinkedHashMap<String, String>()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val call = RequestCall(GetRequest(text, null, null, headers, 0))
                call.connTimeOut(15_000L)
                call.execute().body()!!.string()
            } catch (e: Exception) {
                null
            }
            // A failed request and an empty body both report an empty string.
            if (result.isNullOrEmpty()) {
                listener("")
            } else {
                // Non-breaking spaces become plain spaces before the second pass.
                App.runOnSingleThread(QmTextInstaller(result.replace("\u00a0", " "), listener))
            }
            return
        }

        // the encoded item sits between the start marker and "ΦΦ", read as installCode reads it
        val decoded = KoulingUtils.extractCode(text, "фΦ")
        // Blank decoded text falls back to the raw text.
        val result = if (!StringUtils.isBlank(decoded)) StringUtils.trim(decoded) else text
        try {
            val item = Gson().fromJson(result, QItem::class.java)
            ExtendUtils.installQmItem(item, InstallMode.TipsUser, listener)
        } catch (e: Exception) {
            // Bad JSON or an install error also reports an empty string.
            listener("")
            App.toast(e.toString())
        }
    }
}
