/*
 * Keeps an in-memory list of user scripts read from the script directory, and writes scripts back
 * as ".js" files that start with a "// ==UserScript==" header. saveScript builds that header from
 * the item's fields and appends the code. loadScripts reads each ".js" file back through
 * parseHeader, so the header written on save must stay parseable on load. createScript checks for
 * an existing file and asks before overwriting it. Successful writes refill the shared list on the
 * list thread, and findBySign looks scripts up by the MD5-based sign.
 */
package cn.wellalix.utils

import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import app.ui.UrlParser
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.util.text.StringHelper
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.nr19.mbrowser.R
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

object ScriptUtils {

    /**
     * Copy-on-write, so a loop over the list iterates a snapshot and does not fail while
     * loadScripts clears and refills it on another thread.
     */
    val scripts = CopyOnWriteArrayList<ScriptItem>()

    fun createScript(item: ScriptItem, listener: (Boolean) -> Unit) {
        var exists = false
        try {
            // "/" becomes "%", so the name "a/b" checks "a%b.js" instead of a subdirectory; this
            // matches the path that saveScript writes. An exception here counts as the file not
            // existing.
            exists = File(AppInfo.scriptPath + item.name.replace("/","%") + ".js").exists()
        } catch (e: Exception) {
        }
        if (exists) {
            // ask before overwriting an existing script file
            App.runOnCurrentActivity(TextOptions(null,App.getStringRes(R.string.tips_fileExists2Replace),App.getStringRes(R.string.confirm),{
                // Only a callback value of 0 saves; any other value reports false.
                if (it == 0) {
                    saveScript(item){
                        if (it) {
                            loadScripts()
                        }
                        listener.invoke(it)
                    }
                    return@TextOptions
                }
                listener.invoke(false)
            },App.getStringRes(R.string.cancel)))
            return
        }
        saveScript(item, listener)
    }

    /**
     * 由脚本源码创建：先读出头部信息，再按 createScript(item) 保存
     */
    fun createScript(code: String, listener: (Boolean) -> Unit) {
        val item = parseHeader(code)
        createScript(item, listener)
    }

    /**
     * 在当前网页中注入脚本，当前页面不是网页时不做任何事
     */
    fun runScript(item: ScriptItem) {
        App.runOnBrowserActivity {
            (it.getCurrentPage() as? cn.wellalix.page.web.WebPage)?.mWeb?.evaluateJavascript(item.code)
        }
    }

    /**
     * 删除脚本文件并重新载入列表，listener 得到是否删除成功
     */
    fun delScript(item: ScriptItem, listener: (Boolean) -> Unit) {
        // The listener gets the delete result, and the list is reloaded only when the delete
        // succeeded.
        val res = FileUtils.delete(item.path)
        if (res) {
            loadScripts()
        }
        listener.invoke(res)
    }

    /**
     * 直接编辑: the edited text (header included) replaces the whole script file, then the list is
     * reloaded
     */
    fun editScript(item: ScriptItem, text: String) {
        if (FileUtils.writeText(item.path, text)) {
            App.runOnListThread {
                loadScripts()
            }
        }
    }

    /**
     * When the item already has a different existing file, for example ".../old.js" after being
     * renamed to "new", the old file is deleted first so that only ".../new.js" remains.
     */
    fun saveScript(item: ScriptItem, listener: (Boolean) -> Unit) {
        var name = item.name.replace("/","%")
        val path = AppInfo.scriptPath + name + ".js"
        if ((item.path != path) && (!StringHelper.isEmptyText(item.path)) && FileUtils.exists(item.path)) {
            FileUtils.delete(item.path)
        }
        item.path = path
        var buf = StringBuilder("// ==UserScript==\n")
        buf.append("// @name ").append(item.name).append("\n")
        buf.append("// @version ").append(item.version).append("\n")
        buf.append("// @run-at ").append(item.runat).append("\n")
        // The stop line is written only when stop is true.
        if (item.stop) {
            buf.append("// @stop true").append("\n")
        }
        item.match.forEach {
            buf.append("// @match ").append(it).append("\n")
        }
        item.require.forEach {
            buf.append("// @require ").append(it).append("\n")
        }
        item.resource.forEach {
            // parseHeader takes the key up to the first space and the path after the last space,
            // so these two parts must not contain spaces.
            buf.append("// @resource   ").append(it.key).append(" ").append(it.value).append("\n")
        }
        buf.append("\n")
        // parseHeader recovers the code by cutting the text at this closing marker.
        buf.append("// ==/UserScript==").append("\n\n")
        buf.append(item.code)
        // The listener gets the write result at once, while the reload is posted to the list
        // thread and runs only on success.
        val res = FileUtils.writeText(item.path,buf.toString())
        if (res) {
            App.runOnListThread {
                loadScripts()
            }
        }
        listener.invoke(res)
    }

    fun loadScripts() {
        // The list is cleared first, so readers may briefly see it empty or partly filled.
        scripts.clear()
        // listFiles gives null when the directory is missing or unreadable, and the list then
        // stays empty.
        File(AppInfo.scriptPath).listFiles()?.forEach {
            val ext = UrlParser.getExtension(it.name)?:""
            if (ext != "js") {
                return@forEach
            }
            try {
                val bytes = FileInputStream(it).use { stream ->
                    ByteArray(stream.available()).also { b -> stream.read(b) }
                }
                val item = parseHeader(String(bytes, Charsets.UTF_8))
                // The path comes from the actual file rather than from the name, so a file renamed
                // by hand keeps its own path.
                item.path = it.path
                scripts.add(item)
            } catch (e: Exception) {
                // A file that fails to read is skipped, and the other files still load.
                e.printStackTrace()
            }
        }
    }

    /**
     * Linear search that returns the first script with this sign, or null when there is none.
     */
    fun findBySign(sign:String):ScriptItem? {
        for (i in scripts) {
            if (i.sign == sign) {
                return i
            }
        }
        return null
    }

    fun parseHeader(code: String): ScriptItem {
        val item = ScriptItem()
        // header lines look like "// @key value" or " * @key value"
        val pattern = Pattern.compile("(^|\\s)((//)|(\\*))[ ]*@([a-z-A-Z]+)[ |:]+(.+)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(code)
        var token:String
        var value:String
        while(matcher.find()) {
            if (matcher.groupCount() != 6) {
                continue
            }
            token = matcher.group(5)?:continue
            value = matcher.group(6)?:continue
            // A later name, version or run-at line overwrites an earlier one, while match and
            // require values are deduplicated.
            if (token.equals("name",true)) {
                item.name = value
                continue
            }
            if (token.equals("version",true)) {
                item.version = value
                continue
            }
            if (token.equals("run-at",true)) {
                item.runat = value
                continue
            }
            if (token.equals("stop",true)) {
                // Only "true" after trimming counts; "TRUE" and "yes" both give false.
                item.stop = when (value.trim()) {
                    "true" -> true
                    else -> false
                }
                continue
            }
            // Unlike the other keys, "include" is compared case-sensitively.
            if (token.equals("match",true) || token == "include" ) {
                if (!StringHelper.isEmptyText(value) && !item.match.contains(value)) {
                    item.match.add(value)
                }
                continue
            }
            if (token.equals("require",true)) {
                if (!StringHelper.isEmptyText(value) && !item.require.contains(value)) {
                    item.require.add(value)
                }
                continue
            }
            if (token.equals("resource",true)) {
                val tds = substringBefore(value, " ")
                if (tds != null) {
                    val path = substringAfterLast(value, " ")
                    if (path != null && !StringHelper.isBlankText(tds) && !StringHelper.isBlankText(path)) {
                        item.resource[tds] = path
                    }
                }
            }
        }
        // Two scripts with the same name get the same sign, and findBySign then returns whichever
        // comes first.
        item.sign = Fun.getMD5(item.name)
        // The markers are tried in this order, and the code is whatever follows the first marker
        // found.
        item.code = substringAfter(code,"// m-script-end")?:substringAfter(code,"==/configs/==")?:substringAfter(code, "==/UserScript==")?:""
        // When nothing follows the marker, or no marker is found, the whole text, header included,
        // is kept as the code.
        if (StringHelper.isBlankText(item.code)) {
            item.code = code
        }
        item.code = item.code.trim()
        return item
    }

}
