/*
 * Keeps ad-block rule files and a user list of disabled rules, and matches request and page URLs
 * against them. inin fills the shared ruleFileList on background threads: the custom file at index
 * 0, then one AdFile per stored subscription. It also reloads disableList from disk. Import,
 * delete, stop and custom-rule edits change storage (files and LitePal rows) and change the
 * in-memory list under the write lock. pUrl and pElemList read under the read lock and return null
 * while a writer holds it; they check each enabled file's whitelist before its block or element
 * lists, and pR judges each rule that getUrl's keyed lookup finds.
 */
package cn.wellalix.utils.ad

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.utils.MiniRegex
import cn.wellalix.utils.net.NetUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText
import org.litepal.LitePal
import java.io.File
import java.io.Serializable

object AdManager {

    // The rule files and their lock are those of AdFilterManager, which the web view's filter reads.
    private val readWriteLock = app.ad.filter.AdFilterManager.fileLock
    /**
     * Both locks come from one ReentrantReadWriteLock, so a thread holding the write lock can take
     * it again, as the nested hasDisableRule call in putDisableRule does.
     */
    private val readLock = readWriteLock.readLock()
    val writeLock = readWriteLock.writeLock()
    val ruleFileList = app.ad.filter.AdFilterManager.files

    /**
     * inin's loader replaces the whole object, so a reference taken earlier keeps the old list.
     */
    var disableList: MutableList<AdReg> = mutableListOf()

    /**
     * Returns the live list, not a copy; the lock covers only reading the field.
     */
    fun readDisableList(): List<AdReg> {
        try {
            writeLock.lock()
            return disableList
        }finally {
            writeLock.unlock()
        }
    }

    fun putDisableRule(ad: AdReg) {
        try {
            writeLock.lock()
            // A rule that is already present returns here, and the finally block still saves and
            // unlocks.
            if (hasDisableRule(ad)) {
                return
            }
            AdUtils.esPut(disableList,ad)
        }finally {
            // Saving runs before the lock is released, and it also runs when the rule was already
            // present.
            saveDisableRule()
            writeLock.unlock()
        }
    }
    fun delDisableRule(ad: AdReg) {
        try {
            writeLock.lock()
            AdUtils.esDelete(disableList,ad)
        }finally {
            saveDisableRule()
            writeLock.unlock()
        }
    }

    fun hasDisableRule(ad: AdReg) : Boolean {
        try {
            writeLock.lock()
            return AdUtils.esAdReg(disableList,ad) != null
        }finally {
            writeLock.unlock()
        }
    }

    /**
     * Serializes the whole list as one object; callers hold the write lock, so the list cannot
     * change during the write.
     */
    private fun saveDisableRule() {
        UFile.saveSerializableObj(AppInfo.adblockPath + "disableRule.txt",disableList as Serializable)
    }

    /**
     * The two tasks run on separate threads in no fixed order, so until they finish, matching may
     * see an empty disable list or a partial file list.
     */
    fun inin() {

        // 加载用户自定义规则
        App.thread2 {
            try {
                readWriteLock.writeLock().lock()
                ruleFileList.clear()
                // Id 0 marks the custom file; putCustom and delRule rely on it being at index 0.
                val cf = AdFile(0)
                ruleFileList.add(cf)
            }finally {
                readWriteLock.writeLock().unlock()
            }
            // 加载其他远程订阅文件
            // They are queued once the list is cleared and the custom file sits at index 0.
            val l = LitePal.findAll(AdSubscribeSql::class.java)
            for (s in l) {
                App.thread2(
                        AdSubscribeInit(s)
                )
            }
        }

        // A missing disableRule.txt leaves disableList unchanged; the cast expects the list that
        // saveDisableRule wrote.
        App.thread2 {
            try {
                writeLock.lock()
                val f = AppInfo.adblockPath + "disableRule.txt"
                if (UFile.has(f)) {
                    disableList = UFile.readSerializableObj(f) as MutableList<AdReg>
                }
            }finally {
                writeLock.unlock()
            }

        }
    }

    fun getAdFile(id: Int) : AdFile? {
        try {
            readLock.lock()
            for (l in ruleFileList) {
                if (l.id == id) {
                    return l
                }
            }
            return null
        }finally {
            readLock.unlock()
        }

    }

    /**
     * 获取规则列表，返回一个新列表，没有引用旧列表
     */
    fun getRulstList(id: Int) : MutableList<AdReg> {
        // Order is r, wr, e, then we; an unknown id gives an empty list.
        val l = mutableListOf<AdReg>()
        val r = getAdFile(id)
        if (r != null) {
            l.addAll(r.r)
            l.addAll(r.wr)
            l.addAll(r.e)
            l.addAll(r.we)
        }
        return l
    }

    fun putCustom(rule: String) : Boolean {
        // Writes straight to index 0, so inin must have added the custom file first; the result is
        // true whenever put returns.
        writeLock.lock()
        AdManager.ruleFileList[0].put(rule)
        writeLock.unlock()
        return true
    }

    /**
     * 添加一个规则文件
     * fileName 名称
     * updateUrl 更新地址
     * ruleCode 文件内容,如为空，从更新地址下载
     */
    fun importFile(fileName:String,updateUrl: String,ruleCode: String? = null): Boolean {
        // With no content, the update address is downloaded and the call repeats once with that
        // text; a failed download returns false.
        if (ruleCode == null) {
            val urlCode = NetUtils.getCode(updateUrl)
            if (urlCode != null) {
                return importFile(fileName, updateUrl, urlCode)
            }
            return false
        }
        val saveFile = AppInfo.adblockPath + "$fileName"
        // A name counts as a duplicate only when both the file and a row with that name exist.
        if (UFile.has(saveFile) && LitePal.where("name=?",fileName).findFirst(AdSubscribeSql::class.java) != null) {
            DiaUtils.text(App.getString(R.string.tips_fileRepeat) + "\n\n" + fileName)
            return false
        }
        // 先保存文件
        if (!UFile.writeStringFile(saveFile,ruleCode)) {
            return false
        }
        // The file is written before the row so that a failed save() can delete it again.
        val s = AdSubscribeSql()
        s.name = fileName
        s.sign = Fun.getMD5(s.name)
        s.id = 0
        s.subscribeTime = System.currentTimeMillis()
        s.subscribeUrl = updateUrl
        s.stop = false
        if (!s.save()) {
            UFile.del(saveFile)
            return false
        }
        // The AdFile takes s.id as it stands after save(), which ties the loaded file to its row.
        val cf = AdFile(s.id)
        try {
            writeLock.lock()
            ruleFileList.add(cf)
        }finally {
            writeLock.unlock()
        }
        return true
    }

    fun importFile(path: String) : Boolean {
       if (!UFile.has(path)) {
           return false
       }
       // A path with no usable name gets a time-stamped name; the update address stays empty.
       val n = UText.getFileName(path)
        return importFile(
            fileName =
            n
            ?: "rule - ${UText.stringForTime(System.currentTimeMillis())}.txt",
            "",

            UFile.getFile2String(path)
        )
    }

    /**
     * Deletes the folder named by sign, the file named by name, the row, and then the list entry;
     * an unknown id does nothing.
     */
    fun deleteFile(id: Int) {
        val l = LitePal.find(AdSubscribeSql::class.java,id.toLong()) ?: return
        UFile.del(File(AppInfo.adblockPath + l.sign + "/"))
        UFile.del(File(AppInfo.adblockPath + l.name))
        l.delete()
        try {
            writeLock.lock()
            for (i in ruleFileList.indices) {
                if (ruleFileList[i].id == id) {
                    // Returning right after removeAt avoids stepping over shifted indices; finally
                    // still unlocks.
                    ruleFileList.removeAt(i)
                    return
                }
            }
        }finally {
            writeLock.unlock()
        }
    }

    /**
     * The flag is saved to the row and copied to the loaded file; matching skips stopped files.
     */
    fun stopFile(id: Int, stop: Boolean) {
        val l = LitePal.find(AdSubscribeSql::class.java,id.toLong()) ?: return
        l.stop = stop
        l.save()
        try {
            writeLock.lock()
            for (i in ruleFileList.indices) {
                if (ruleFileList[i].id == id) {
                    ruleFileList[i].stop = stop
                    return
                }
            }
        }finally {
            writeLock.unlock()
        }
    }

    fun delRule(reg: AdReg) {
        val file = getAdFile(reg.f) ?: return
        file.del(reg)
        if (reg.f == 0) {
            // For the custom file, the line is also cut from custom.txt. Newline padding lets the
            // first and last lines match "\nrule\n": "a\nb" becomes "\na\nb\n", deleting a leaves
            // "\nb\n", and trim saves "b".
            var x = UFile.getFile2String(AppInfo.adblockPath + "custom.txt") ?: return
            if (!x.startsWith("\n")) {
                x = "\n$x"
            }
            if (!x.endsWith("\n")) {
                x += "\n"
            }
            x = x.replace("\n${reg.a}\n","\n")
            UFile.writeStringFile(AppInfo.adblockPath + "custom.txt",x.trim())
        }
    }

    fun size() : Int {
        try {
            readLock.lock()
            var s = 0
            for (i in ruleFileList) {
                s += i.size()
            }
            return s
        }finally {
            readLock.unlock()
        }
    }

    /**
     * 分析链接，返回匹配的拦截规则
     * url 请求地址
     * webSite 当前所在网站地址
     */
    fun pUrl(url: String, webSite: String): AdReg? {
        // 写入规则时不做匹配
        if (readWriteLock.isWriteLocked) {
            return null
        }
        val r = AdUtils.parserUrlRule(url)
        val req = AdRequestWebsiteItem()
        req.url = webSite
        val u = (UText.Center(webSite,"://","/") ?: UText.Right(webSite,"://")) ?: return null
        req.host = u
        if (r.keys.size == 0 || webSite == "") {
            return null
        }
        try {
            readLock.lock()
            // 1. 检查用户是否取消该规则
            if (pUrl(r,req, disableList) != null) {
                return null
            }
            // Files are tried in list order. A whitelist hit in any enabled file ends the search,
            // so later files' block rules are never tried.
            for (l in ruleFileList) {
                if (l.stop) {
                    continue
                }
                if (pUrl(r, req, l.wr) != null) {
                    break
                }
                val x = pUrl(r,req,l.r)
                if (x != null) {
                    return x
                }
            }
            return null
        }finally {
            readLock.unlock()
        }
    }

    /**
     * Uses the page URL as both request and site. Unlike pUrl, it ignores disableList, and a
     * whitelist hit returns null for the whole page, dropping the rules gathered so far.
     */
    fun pElemList(url: String) : List<AdReg>? {

        // 写入规则时不做匹配
        if (readWriteLock.isWriteLocked) {
            return null
        }
        try {
            readLock.lock()
            val r = AdUtils.parserUrlRule(url)
            val req = AdRequestWebsiteItem()
            req.url = url
            val u = (UText.Center(url,"://","/") ?: UText.Right(url,"://")) ?: return null
            req.host = u
            if (r.keys.size == 0 || url == "") {
                return null
            }

            val a = mutableListOf<AdReg>()

            for (l in ruleFileList) {
                if (l.stop) {
                    continue
                }
                if (pUrl(r, req, l.wr) != null) {
                    return  null
                }
                a.addAll(pUrlList(r,req,l.e))
            }

            return a
        }finally {
            readLock.unlock()
        }
    }

    /**
     * 匹配拦截规则，返回第一个匹配的规则
     */
    private fun pUrl(req: AdRequestItem,website: AdRequestWebsiteItem, ruleList: List<AdReg>): AdReg? {
        // Rules filed under each request key are tried first, then the rules with k = 0; the first
        // rule pR accepts wins.
        for (l in req.keys) {
            for (d in getUrl(ruleList,l)) {
                if (pR(d,req,website)) {
                    return d
                }
            }
        }
        for (d in getUrl(ruleList,0L)) {
            if (pR(d,req,website)) {
                return d
            }
        }
        return null
    }

    /**
     * 匹配拦截列表，返回所有匹配的规则
     */
    private fun pUrlList(req: AdRequestItem, website: AdRequestWebsiteItem, ruleList: List<AdReg>) : MutableList<AdReg> {
        // Same walk as the single-rule form, but keeps every accepted rule.
        val d = mutableListOf<AdReg>()
        for (l in req.keys) {
            for (k in getUrl(ruleList,l)) {
                if (pR(k,req,website)) {
                    d.add(k)
                }
            }
        }
        for (l in getUrl(ruleList,0L)) {
            if (pR(l,req,website)) {
                d.add(l)
            }
        }
        return d
    }

    /**
     * 判断指定url是否满足规则
     * req 请求信息
     * website 当前所在主网站地址
     */
    private fun pR(ad: AdReg, req: AdRequestItem,website: AdRequestWebsiteItem): Boolean {

        // 1. 判断规则类型，脚本，图片...
        if (ad.g != "") {
            // Every character of g must pass, and unknown characters are ignored. The pairs 1/2,
            // 3/4, 5/6 and D/E require or exclude one ftype, A excludes "9", 9 requires it, F
            // needs a host other than the site's and G the same host.
            ad.g.forEach {
                when(it.toString()) {
                    "A" -> {
                        if (req.ftype == "9") {
                            return false
                        }
                    }
                    "1" -> {
                        if (req.ftype != "1") {
                            return false
                        }
                    }
                    "2" -> {
                        if (req.ftype == "1") {
                            return false
                        }
                    }
                    "3" -> {
                        if (req.ftype != "3") {
                            return false
                        }
                    }
                    "4" -> {
                        if (req.ftype == "3") {
                            return false
                        }
                    }
                    "5" -> {
                        if (req.ftype != "5") {
                            return false
                        }
                    }
                    "6" -> {
                        if (req.ftype == "5") {
                            return false
                        }
                    }
                    "9" -> {
                        if (req.ftype != "9") {
                            return false
                        }
                    }
                    "D" -> {
                        if (req.ftype != "D") {
                            return false
                        }
                    }
                    "E" -> {
                        if (req.ftype == "D") {
                            return false
                        }
                    }
                    "F" -> {
                        if (req.host == website.host) {
                            return false
                        }
                    }
                    "G" -> {
                        if (req.host != website.host) {
                            return false
                        }
                    }
                }
            }
        }

        // 2. 白/黑名单规则类型
        if (ad.gn != "") {
            var f = false
            for (st in (ad.gn + "|").split("|")) {
                if (st.isEmpty()) {
                    continue
                }
                var tmp = st
                // 结尾是^，去掉结尾,方便后续判断
                if (tmp.endsWith("^")) {
                    tmp = tmp.substring(0,tmp.length - 1)
                }
                // 是否取反
                val z = tmp.startsWith("~")
                if (z) {
                    tmp = tmp.substring(1)
                }
                if (website.host.endsWith(tmp)) {
                    if (tmp.length == website.host.length || (UText.Left(website.host,tmp) ?: ".").endsWith(".")) {
                        if (z) {
                            return false
                        }else{
                            f = true
                            break
                        }
                    }
                }
                // 如果是取反，并且不是当前的域名，直接满足
                if (z) {
                    f = true
                }
            }
            if (!f) {
                return false
            }
        }

        // 3. 正则模式
        if (ad.r.startsWith("/") && ad.r.endsWith("/")) {
            // A rule wrapped in slashes is decided here by UText.equals alone, skipping the "|"
            // end check.
            return UText.equals(req.url,ad.r.substring(1, ad.r.length - 1))
        }

        // 4. 通配符模式
        var tmp = ad.r
        // A trailing "|" is handled in step 5, so it is removed before pattern matching.
        if (tmp.endsWith("|")) {
            tmp = tmp.substring(0,tmp.length - 1)
        }
        val tmp2: Boolean
        if (tmp.startsWith("||")) {
            // 去掉 || 前缀，取出规则中的域名部分
            tmp = tmp.substring(2)
            // "||ads.example.com^" has no ":" or "/", so the domain is taken up to "^":
            // "ads.example.com".
            var txt = UText.Left(tmp,":") ?: UText.Left(tmp,"/")
            if (txt == null || txt.contains("^")) {
                txt = UText.Left(tmp,"^") ?: tmp
            }
            // 查询是否有匹配网址
            var host_index = req.host.indexOf(txt)
            var host_f = false
            // The domain must start the host or follow a "."; otherwise the search resumes at the
            // next index. Host "x.ads.example.com" matches at 2; in "bads.example.com" the only
            // hit, at 1, follows "b", so the rule fails.
            while (host_index != -1) {
                if (host_index == 0) {
                    host_f = true
                    break
                }
                // 匹配位置须在域名开头或紧跟在 . 之后
                val st = req.host.substring(host_index - 1, host_index)
                if (st == ".") {
                    host_f = true
                    break
                }
                host_index = req.host.indexOf(txt,host_index + 1)
            }
            if (host_f) {
                var url = UText.Right(req.url,"://") ?: req.url
                url = url.substring(host_index)
                tmp2 =  MiniRegex.p(url, tmp, true)
            }else{
                tmp2 = false
            }
        }else if (tmp.startsWith("|")) {
            // Anchored forms pass true as MiniRegex's third argument; plain patterns pass false.
            tmp2 =  MiniRegex.p(req.url, tmp.substring(1), true)
        }else if (tmp.startsWith("http")) {
            tmp2 =  MiniRegex.p(req.url, tmp, true)
        }else{
            tmp2 =  MiniRegex.p(req.url, tmp, false)
        }
        if (!tmp2) {
            return false
        }

        // 5. 规则以 | 结尾时，url 须以规则最后一段结尾，分隔符用*或^均可
        if (ad.r.endsWith("|")) {
            // The rule text without its leading and trailing anchors is used here.
            var tmp2 = ad.r.substring(0,ad.r.length - 1).trimStart('|')
            // txt is what UText.Right2 gives after "*", or after "^" when that fails or still
            // holds "^", or else the whole text.
            var txt = UText.Right2(tmp2,"*")
            if (txt == null || txt.contains("^")) {
                txt = UText.Right2(tmp2,"^") ?: tmp2
            }
            return req.url.endsWith(txt)
        }

        return true
    }

    /**
     * 在按 k 排序的列表中二分查找 k 等于 target 的规则，target 为 0 时返回列表开头 k 为 0 的规则
     */
    private fun getUrl(list: List<AdReg>, target: Long): List<AdReg> {
        // Expects list sorted by ascending k with the k = 0 rules first. Key 0 takes the leading
        // run of zeros; other keys use a binary search and then collect equal neighbours.
        var i = 0
        val l = list.size
        var e = list.size - 1
        val l2 = mutableListOf<AdReg>()
        // 匹配key 0
        if (target == 0L) {
            for (d in list) {
                if (d.k != 0L) {
                    break
                }
                l2.add(d)
            }
            return l2
        }
        // The size check comes first, so list[e] is never read with e = -1.
        if (l == 0 || target > list[e].k) {
            return l2
        }
        // For keys [0,0,5,7,7,7,9] and target 7, m = 3 hits. The backward walk stops at index 2,
        // the forward walk adds 4 and 5, and 3 is added last, giving indices [4,5,3]. An absent
        // key ends with i > e and an empty list.
        while (i <= e) {
            val m = (i + e) / 2
            if (target == list[m].k)
            {
                // 向前查找
                for (j in m - 1 downTo 0) {
                    if (list[j].k == target) {
                        l2.add(list[j])
                    }else{
                        break
                    }
                }
                // 向后查找
                for (j in m + 1 until list.size) {
                    if (list[j].k == target) {
                        l2.add(list[j])
                    }else{
                        break
                    }
                }
                l2.add(list[m])
                return l2
            }else if (list[m].k < target){
                i = m + 1
            }else if (list[m].k > target){
                e = m - 1
            }
        }
        return l2
    }

}
