/*
 * Keeps the loaded ad-block rule files in a shared list behind a read/write lock, and decides
 * whether a request URL should be blocked on a given page. subscribe downloads or receives rule
 * text, writes it under the adblock path, records it in the database, loads it into an AdFile and
 * appends it under the write lock. Lookups parse the request into a Session, skip stopped files,
 * let a white-rule hit end the search, then query a file's rule lists through findMatch or
 * findAllMatches. Both use findRulesByKey to pick candidates and matches to test each one.
 * getRules and findMatchingRule return null at once while the write lock is held, instead of
 * waiting.
 */
package app.ad.filter

import app.touch.matchRule
import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.ui.substringBetween
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ad.AdFile
import cn.wellalix.utils.ad.AdReg
import cn.wellalix.utils.ad.AdRequestWebsiteItem
import cn.nr19.mbrowser.R
import org.litepal.LitePal
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

object AdFilterManager {

    val customFilePath get() = AppInfo.adblockPath+"custom.txt"

    val fileLock = ReentrantReadWriteLock()
    private val readLock = fileLock.readLock()
    val writeLock = fileLock.writeLock()

    /**
     * List order matters: findMatchingRule stops at the first file with a hit, and addRule writes
     * into element 0. In this object it is changed only while writeLock is held.
     */
    val files = mutableListOf<AdFile>()

    /**
     * Linear scan under the read lock that returns the first file whose subscribeId equals id, or
     * null.
     */
    fun findFileById(id: Int): AdFile? {
        readLock.lock()
        try {
            for (f in files) {
                if (f.subscribeId == id) return f
            }
        } finally {
            readLock.unlock()
        }
        return null
    }

    /**
     * With null data it fetches updateUrl with a 15-second connect timeout and calls itself with
     * the body. Any exception, including a null body, makes it return false.
     */
    fun subscribe(fileName: String, updateUrl: String, data: String?): Boolean {
        if (data == null) {
            //获取内容
            var d: String? = null
            try {
                val headers = LinkedHashMap<String, String>()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val call = com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(updateUrl, null, null, headers, 0))
                call.connTimeOut(15000L)
                d = call.execute().body()!!.string()
            } catch (e: Exception) {}
            if (d != null) {
                return subscribe(fileName, updateUrl, d)
            }
            return false
        }
        val path = AppInfo.adblockPath+fileName

        // A name is refused only when both the file and a database row with that name exist. A
        // file on disk with no row is overwritten.
        if (FileUtils.exists(path)) {
            val sql = LitePal.where("name=?",fileName).findFirst(AdSubscribeSql::class.java)
            if (sql != null) {
                DiaUtils.showMessage(App.getString(R.string.tips_fileRepeat) + "\n\n" + fileName)
                return false
            }
        }
        //写入文件
        if (!FileUtils.writeText(path, data)) {
            return false
        }

        val sql = AdSubscribeSql()
        sql.name = fileName
        sql.sign = Fun.getMD5(sql.name)
        sql.id = 0
        sql.subscribeTime = System.currentTimeMillis()
        sql.subscribeUrl = updateUrl
        sql.stop = false

        // If the row cannot be saved, the file just written is deleted so that no file is left
        // without a row.
        if (!sql.save()) {
            FileUtils.delete(path)
            return false
        }

        // AdFile is built from the id that the first save gave the row, so this must come after
        // save; the rule count is only known after reload, hence the second save.
        val file = AdFile(sql.id)
        file.reload()
        sql.size = file.countRules()
        sql.save()

        // The file becomes visible to lookups only after it is loaded and its row is complete.
        writeLock.lock()
        try {
            files.add(file)
        } finally {
            writeLock.unlock()
        }
        return true
    }

    /**
     * Collects every matching except rule across non-stopped files, using the same URL as both
     * request and page. It returns null when the write lock is held, the host cannot be cut, c.ids
     * is empty, or any file's white rule matches. A white rule in a later file discards except
     * rules already gathered from earlier files.
     */
    fun getRules(url: String): List<AdReg>? {

        //判断文件列表是否已被锁定写入，若已被锁定则直接退出
        if (fileLock.isWriteLocked) return null

        readLock.lock()
        try {
            //创建request
            val c = AdRuleParser.parseUrl(url)
            val ai = AdRequestWebsiteItem()
            ai.url = url
            //截取host
            val host = url.substringBetween("://", "/") ?: url.substringAfter("://")
            ?: return null
            ai.host = host
            //排除空参数和空链接
            if (c.ids.size == 0 || url == "") return null;
            //执行过滤检测
            val pendingRules = mutableListOf<AdReg>()
            for (file in files) {
                //此文件被停止则跳过
                if (file.stopped)
                    continue
                //白名单判断
                if (findMatch(c, ai, file.whiteRules) != null)
                    return null

                //例外规则
                val list = findAllMatches(c, ai, file.exceptRules)
                pendingRules += list
            }

           return pendingRules

        } finally {
            readLock.unlock()
        }
    }

    /**
     * Checks run in order: type flags in g, then the domain list gn, then the pattern r. Each flag
     * letter either requires or forbids one value of c.name. 'F' rejects when c.url equals the
     * page host, and 'G' requires that equality.
     */
    private fun matches(r: AdReg, c: Session, pageSite: AdRequestWebsiteItem): Boolean {
        //=====文档类型检测

        if (r.g != "") {
            for (gs in r.g) {
                when (gs) {
                    '3' -> {
                        if (c.name != "3") return false
                    }

                    '4' -> {
                        if (c.name == "3") return false
                    }

                    'A' -> {
                        if (c.name == "9") return false
                    }

                    '9' -> {
                        if (c.name != "9") return false
                    }

                    'D' -> {
                        if (c.name != "D") return false
                    }

                    'E' -> {
                        if (c.name == "D") return false
                    }

                    '5' -> {
                        if (c.name != "5") return false
                    }

                    '6' -> {
                        if (c.name == "5") return false
                    }

                    '1' -> {
                        if (c.name != "1") return false
                    }

                    '2' -> {
                        if (c.name == "1") return false
                    }

                    'F' -> {
                        if (c.url == pageSite.host) return false
                    }

                    'G' -> {
                        if (c.url != pageSite.host) return false
                    }

                }
            }
        }

        //=====域名检测

        when {
            //例外域名检测
            r.gn != "" -> {
                var isDomObj = false
                // A "|" is appended and empty pieces are skipped. A trailing ^ is dropped and a
                // leading ~ marks an exclusion. An entry hits only at a label boundary: "b.com"
                // hits host "a.b.com" but not "ab.com". A hit on a ~ entry rejects the rule, and a
                // hit on a plain entry accepts it. Any ~ entry that does not hit also accepts, so
                // "~x.com|y.com" lets host "z.com" through.
                for (ds in "${r.gn}|".split("|")) {
                    if (ds.isEmpty()) continue
                    var d = ds
                    if (d.endsWith("^")) d = d.substring(0, d.length - 1)
                    val not = d.startsWith("~")
                    if (not) d = d.substring(1, d.length)
                    if (pageSite.host.endsWith(d)) {
                        var isD = true
                        if (d.length != pageSite.host.length) {
                            val spl = pageSite.host.substringBefore(d) ?: "."
                            if (!spl.endsWith(".")) isD = false;
                        }
                        if (isD) {
                            when (not) {
                                true -> return false
                                false -> {
                                    isDomObj = true
                                    break
                                }
                            }
                        }
                    }
                    if (not)
                        isDomObj = true
                }
                if (!isDomObj) {
                    return false
                }
            }
        }

        // A rule wrapped in slashes is a regex, searched case-insensitively in c.title. A title
        // equal to the regex text passes at once, and an invalid pattern counts as no match.
        if (r.r.startsWith("/") && r.r.endsWith("/")) {
            val regex = r.r.substring(1, r.r.length - 1)
            if (c.title == regex) return true
            if (c.title == null) return false
            return try {
                val pattern = Pattern.compile(
                    regex,
                    Pattern.CASE_INSENSITIVE
                )
                pattern.matcher(c.title).find()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        //表达式匹配

        var rule = r.r
        // A trailing "|" anchors the end. It is removed here and checked again after matching.
        if (rule.endsWith("|")) {
            rule = rule.substring(0, rule.length - 1)
        }
        // For "||" rules, the domain item is the text before ":" or "/". If there is none, or it
        // contains ^, the text before the first ^ is used. Example: "||ads.com^x" gives the item
        // "ads.com".
        val isitemNer = if (rule.startsWith("||")) {
            rule = rule.substring(2, rule.length)
            val before = rule.substringBefore(":") ?: rule.substringBefore("/")
            val item = if (before == null || before.contains("^")) {
                rule.substringBefore("^") ?: rule
            } else {
                before
            }
            //域名须位于host开头或紧跟在点号之后
            var mi = c.url.indexOf(item, 0)
            while (mi != -1 && mi != 0) {
                val icu = c.url.substring(mi - 1, mi)
                if (icu == ".") break
                mi = c.url.indexOf(item, mi + 1)
            }
            if (mi == -1) {
                return false
            }
            // The offset found in c.url is applied to c.title after its scheme, so both strings
            // must begin with the same host text.
            val icuStart = (c.title.substringAfter("://") ?: c.title)!!
            val icuNer = icuStart.substring(mi)
            icuNer.matchRule(rule, true)
        } else if (rule.startsWith("|")) {
            rule = rule.substring(1, rule.length)
            c.title.matchRule(rule, true)
        } else {
            // Here the second matchRule argument is true only for rules that start with "http".
            c.title.matchRule(rule, rule.startsWith("http"))
        }
        // isitemNer holds whichever matchRule result was taken. For an end-anchored rule, the
        // title must also end with the last literal piece: the text after the last "*", or, if
        // there is none or it contains ^, the text after the last ^.
        if (isitemNer) {
            if (r.r.endsWith("|")) {
                val rs = r.r.substring(0, r.r.length - 1).trimStart('|')
                val afterStar = rs.substringAfterLast("*")
                val lastItem = if (afterStar == null || afterStar.contains("^")) {
                    rs.substringAfterLast("^") ?: rs
                } else {
                    afterStar
                }
                return c.title.endsWith(lastItem)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Returns the first match. It tries the keyed candidates for each id in c.ids order, then the
     * key-0 rules, and returns null if none match.
     */
    fun findMatch(c: Session, pageSite: AdRequestWebsiteItem, reges: MutableList<AdReg>): AdReg? {
        for (id in c.ids) {
            val list = reges.findRulesByKey(id)
            for (r in list) {
                if (matches(r, c, pageSite))
                    return r
            }
        }

        //匹配不确定规则
        val uml = reges.findRulesByKey(0)
        for (r in uml) {
            if (matches(r, c, pageSite))
                return r
        }
        return null
    }

    /**
     * The host comes from the page webSite, while the Session is parsed from the request url.
     * Files are checked one by one, white rules before block rules. A white rule in a later file
     * therefore cannot override a block hit in an earlier file.
     */
    fun findMatchingRule(url: String, webSite: String): AdReg? {
        //判断文件列表是否已被锁定写入，若已被锁定则直接退出
        if (fileLock.isWriteLocked) return null

        //创建request
        val c = AdRuleParser.parseUrl(url)
        val ai = AdRequestWebsiteItem()
        ai.url = webSite
        //截取host
        val host = webSite.substringBetween("://", "/") ?: webSite.substringAfter("://")
        ?: return null
        ai.host = host
        //排除空参数和空链接
        if (c.ids.size == 0 || webSite == "") return null;

        //执行过滤检测
        readLock.lock()
        try {
            for (file in files) {
                //此文件被停止则跳过
                if (file.stopped)
                    continue
                //白名单判断
                if (findMatch(c, ai, file.whiteRules) != null)
                    return null

                //查找是否命中
                val rule = findMatch(c, ai, file.rules) ?: continue
                return rule
            }
        } finally {
            readLock.unlock()
        }

        return null
    }


    /**
     * Uses the same candidate order as findMatch but keeps every hit. A repeated id in c.ids adds
     * its rules again.
     */
    fun findAllMatches(
        c: Session,
        pageSite: AdRequestWebsiteItem,
        reges: MutableList<AdReg>
    ): MutableList<AdReg> {
        val rules = mutableListOf<AdReg>()
        for (id in c.ids) {
            val list = reges.findRulesByKey(id)
            for (r in list) {
                if (matches(r, c, pageSite)) {
                    rules.add(r)
                }
            }
        }

        //匹配不确定规则
        val uml = reges.findRulesByKey(0)
        for (r in uml) {
            if (matches(r, c, pageSite)) {
                rules.add(r)
            }
        }
        return rules
    }

    /**
     * Requires the list to be sorted ascending by k, with key-0 rules at the front. For id 0 it
     * takes that leading run. Otherwise it runs a binary search, which is skipped when id exceeds
     * the last k. Example: with k = [0,0,5,7,7,7,9] and id 7, the hit is at index 3. The code then
     * adds index 4 and 5, then 3, so the result is not in list order.
     */
    fun MutableList<AdReg>.findRulesByKey(id: Long): MutableList<AdReg> {
        val list = mutableListOf<AdReg>()
        if (id == 0L) {
            for (ji in this) {
                if (ji.k != 0L)
                    break
                list.add(ji)
            }
        } else {
            var s = 0
            var e = this.size - 1
            if (this.size != 0 && id <= this[e].k)
                while (s <= e) {

                    val m = (s + e) / 2
                    if (id == this[m].k) {
                        var mi = m - 1
                        while (mi >= 0 && this[mi].k == id) {
                            list.add(this[mi])
                            --mi
                        }
                        mi = m + 1
                        while (mi < this.size && this[mi].k == id) {
                            list.add(this[mi])
                            ++mi
                        }
                        list.add(this[m])
                        break
                    }


                    if (this[m].k < id) {
                        s = m + 1
                    } else if (this[m].k > id) {
                        e = m - 1
                    }
                }
        }
        return list
    }

    /**
     * Taking the write lock waits for running lookups that hold the read lock.
     */
    fun addFile(file: AdFile) {
        writeLock.lock()
        try {
            files.add(file)
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Always returns true. With an empty files list, files[0] throws IndexOutOfBoundsException
     * after the lock is taken, and finally still releases the lock.
     */
    fun addRule(rule: String): Boolean {
        writeLock.lock()
        try {
            val f = files[0]
            f.put(rule)
        } finally {
            writeLock.unlock()
        }
        return true
    }

}
