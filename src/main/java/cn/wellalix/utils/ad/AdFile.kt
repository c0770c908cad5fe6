/*
 * Keeps one ad-block rule source in memory as four AdReg lists, chosen by each rule's w value, and
 * caches them as four JSON files under baseDir. Construction and reload() fill the lists from that
 * cache or, when it is missing or can't be trusted, by parsing the rule text file line by line
 * through AdRuleParser and then rewriting the cache. Single rules arrive through putRule, which
 * skips duplicates and queues their raw text in pendingRules until saveTxtFile or AdFilePutAction
 * appends it to the text file. The constructor, reload, addRule, putRule, saveTxtFile and del take
 * writeLock, which is reentrant, so addRule nested inside them takes it again without blocking.
 */
package cn.wellalix.utils.ad

import app.ad.filter.AdRuleParser
import app.ui.FileUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import app.ui.FileUtils as FileIo
import app.util.JsonUtils
import java.io.File
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.litepal.LitePal

/**
 * subscribeId 0 is the custom rule set backed by custom.txt and a positive id is an AdSubscribeSql
 * row; any other id leaves baseDir empty and all lists empty.
 */
class AdFile(val subscribeId: Int) {
    val readWriteLock = ReentrantReadWriteLock()
    /**
     * Public so AdFilePutAction can hold the same lock across its whole flush.
     */
    val writeLock: Lock = readWriteLock.writeLock()

    /**
     * findSameRule's binary search only finds matches when each list is ordered by k ascending.
     */
    var rules: MutableList<AdReg> = ArrayList()
    var whiteRules: MutableList<AdReg> = ArrayList()
    var exceptRules: MutableList<AdReg> = ArrayList()
    var whiteExceptRules: MutableList<AdReg> = ArrayList()

    var baseDir = ""
    /**
     * Copied from AdSubscribeSql.stop at construction; stays false for id 0.
     */
    var stopped = false

    init {
        writeLock.lock()
        try {
                if (subscribeId == 0) {
                    baseDir = AppInfo.adblockPath + "custom/"
                    if (!loadRules()) {
                        importFromText(AppInfo.adblockPath + "custom.txt")
                    }
                } else if (subscribeId > 0) {
                    val adSubscribeSql = LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong())
                    this.stopped = adSubscribeSql.stop
                    baseDir = AppInfo.adblockPath + adSubscribeSql.sign + "/"
                    // A size of zero or less, including the -1 marker set below, forces a fresh
                    // parse of the text file even when r.json exists.
                    if (adSubscribeSql.size <= 0 || !loadRules()) {
                        // Saved before the import so that if it stops partway, the next
                        // construction sees -1 and re-imports instead of loading a half-written
                        // cache.
                        adSubscribeSql.size = -1
                        adSubscribeSql.save()
                        importFromText(AppInfo.adblockPath + adSubscribeSql.name)
                        // Example: 120 block rules plus 5 white rules store size 125.
                        adSubscribeSql.size = countRules()
                        adSubscribeSql.save()
                    }
                }
        } finally {
            writeLock.unlock()
        }
    }

    fun reload(){
        writeLock.lock()
        try {
            when(subscribeId){
                0->{
                    // Id 0 has no database row, so only the text is parsed again.
                    importFromText(AppInfo.adblockPath + "custom.txt")
                }
                else->{
                    val adSubscribeSql = LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong())
                    // A missing row leaves the current lists untouched.
                    if(adSubscribeSql!=null) {
                        adSubscribeSql.size = -1
                        adSubscribeSql.save()
                        importFromText(AppInfo.adblockPath + adSubscribeSql.name)
                        adSubscribeSql.size = countRules()
                        adSubscribeSql.save()
                    }
                }
            }
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Returns true only when all four JSON files parse to non-null lists; a missing r.json, a null
     * parse or any exception gives false, which the constructor takes as the cue to import from
     * text.
     */
    fun loadRules(): Boolean {
        return try {
            val exists = try {
                File(baseDir + "r.json").exists()
            } catch (e: Exception) {
                false
            }
            if (!exists) return false
            val readText = FileIo.readText(baseDir + "r.json")
            val jsonArr = JsonUtils.fromJson<MutableList<AdReg>?>(readText?:"",JsonUtils.listType(AdReg::class.java)) ?: return false
            rules = jsonArr
            val readText2 = FileIo.readText(baseDir + "wr.json")
            val jsonArr2 = JsonUtils.fromJson<MutableList<AdReg>?>(readText2?:"",JsonUtils.listType(AdReg::class.java)) ?: return false
            whiteRules = jsonArr2
            val readText3 = FileIo.readText(baseDir + "e.json")
            val jsonArr3 = JsonUtils.fromJson<MutableList<AdReg>?>(readText3?:"",JsonUtils.listType(AdReg::class.java)) ?: return false
            exceptRules = jsonArr3
            val readText4 = FileIo.readText(baseDir + "we.json")
            val jsonArr4 = JsonUtils.fromJson<MutableList<AdReg>?>(readText4?:"",JsonUtils.listType(AdReg::class.java)) ?: return false
            whiteExceptRules = jsonArr4
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Creates baseDir when needed, then writes the four lists as JSON; the first write that throws
     * skips the remaining files and returns false.
     */
    fun saveRules(): Boolean {
        try {
            val file = File(baseDir)
            if (!file.exists()) {
                file.mkdirs()
            }
            FileIo.writeText(baseDir + "r.json",JsonUtils.toJson(rules))
            FileIo.writeText(baseDir + "wr.json",JsonUtils.toJson(whiteRules))
            FileIo.writeText(baseDir + "e.json",JsonUtils.toJson(exceptRules))
            FileIo.writeText(baseDir + "we.json",JsonUtils.toJson(whiteExceptRules))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Replaces all four lists with the rules parsed from the text at path, tagging each with f =
     * subscribeId, then rewrites the JSON cache. It takes no lock apart from the one addRule takes
     * per rule, so the constructor and reload hold writeLock around it.
     */
    fun importFromText(path: String){
        FileUtils.ensureDir(baseDir)
        rules.clear()
        whiteRules.clear()
        exceptRules.clear()
        whiteExceptRules.clear()
        val text = FileUtils.readText(path)
        // Lines are split on \n only, so a trailing \r stays in the line handed to the parser.
        val split = (text?:"").split("\n")
        for (item in split) {
            AdRuleParser.parseRule(item) {
                it.f = subscribeId
                addRule(it)
            }
        }
        saveRules()
    }

    /**
     * Picks the list by w: 1 white, 2 except, 3 white-except, any other value the main list. No
     * duplicate check is made here; putRule does that.
     */
    fun addRule(ad: AdReg) {
        writeLock.lock()
        try {
            val list = when (ad.w) {
                1 -> whiteRules
                2 -> exceptRules
                3 -> whiteExceptRules
                else -> rules
            }
            AdRuleParser.insertRule(list, ad)
        } finally {
            writeLock.unlock()
        }
    }
    /**
     * Each entry gets a leading newline, so adding "a" then "b" gives "\na\nb".
     */
    var pendingRules = ""
    /**
     * For each AdReg the parser hands back that has no equal in its list, adds it, queues the raw
     * rule text and calls listener while writeLock is still held. A duplicate triggers neither the
     * queue nor the listener.
     */
    fun putRule(rule: String, listener: () -> Unit){
        writeLock.lock()
        try {
            AdRuleParser.parseRule(rule) {
                val list = when (it.w) {
                    1 -> whiteRules
                    2 -> exceptRules
                    3 -> whiteExceptRules
                    else -> rules
                }
                val findSameRule = findSameRule(list, it)
                if (findSameRule == null) {
                    addRule(it)
                    pendingRules = pendingRules + "\n" + rule
                    listener()
                }
            }
        } finally {
            writeLock.unlock()
        }
    }

    // Binary search by k, then scans the neighbours with the same k for an equal rule.
    private fun findSameRule(list: List<AdReg>, ad: AdReg): AdReg? {
        var middle: Int
        var index: Int
        var i = 0
        var i2 = list.size - 1
        // Empty list, k of 0, or k above the last element's k cannot match, so the search is
        // skipped.
        if (list.size == 0 || ad.k == 0L || ad.k > list.get(i2).k) {
            return null
        }
        while (i <= i2) {
            middle = (i + i2) / 2
            if (ad.k == list.get(middle).k) {
                if (!AdRuleParser.isSameRule(list.get(middle), ad)) {
                    // Example: ks [3,5,5,5,9] and ad.k 5: middle 2 has k 5 but differs, so index 1
                    // is checked, the scan stops at 0 (k 3), then index 3 is checked and the scan
                    // stops at 4 (k 9).
                    index = middle - 1
                    while (index >= 0 && list.get(index).k == ad.k) {
                        if (AdRuleParser.isSameRule(list.get(index), ad)) {
                            return list.get(index)
                        }
                        index--
                    }
                    index = middle + 1
                    while (index < list.size && list.get(index).k == ad.k) {
                        if (AdRuleParser.isSameRule(list.get(index), ad)) {
                            return list.get(index)
                        }
                        index++
                    }
                    return null
                }
                return list.get(middle)
            } else if (list.get(middle).k < ad.k) {
                i = middle + 1
            } else if (list.get(middle).k > ad.k) {
                i2 = middle - 1
            }
        }
        return null
    }

    /**
     * Total across the four lists; stored as AdSubscribeSql.size, where a value above 0 lets the
     * next construction use the JSON cache.
     */
    fun countRules(): Int {
        return rules.size + whiteRules.size + exceptRules.size+whiteExceptRules.size
    }

    // Names the wellalix callers (AdManager, the adblock dialogs and setup views) use for the same
    // state and actions.
    val id: Int get() = subscribeId
    /**
     * Setting stop changes only this object's flag; no AdSubscribeSql row is saved here.
     */
    var stop: Boolean
        get() = stopped
        set(value) { stopped = value }
    val r: MutableList<AdReg> get() = rules
    val wr: MutableList<AdReg> get() = whiteRules
    val e: MutableList<AdReg> get() = exceptRules
    val we: MutableList<AdReg> get() = whiteExceptRules

    fun size(): Int = countRules()

    fun import() = reload()

    fun put2(rule: String, listener: () -> Unit) = putRule(rule, listener)

    /** Adds one rule and writes it to the rule text file at once. */
    fun put(rule: String) {
        // If the rule was a duplicate nothing new is queued, but saveTxtFile still flushes any
        // earlier pending text and rewrites the JSON cache.
        putRule(rule) {}
        saveTxtFile()
    }

    /** The rule text file: custom.txt for id 0, else the subscription's file. */
    private fun textPath(): String? {
        if (subscribeId == 0) return AppInfo.adblockPath + "custom.txt"
        // A missing row gives null, which makes saveTxtFile return early.
        val sql = LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong()) ?: return null
        return AppInfo.adblockPath + sql.name
    }

    /** Appends the rules added by putRule to the rule text file, then rewrites the JSON cache. */
    fun saveTxtFile() {
        writeLock.lock()
        try {
            if (pendingRules.isNotEmpty()) {
                // Returning here skips saveRules and keeps pendingRules for a later call; the
                // finally block still unlocks.
                val path = textPath() ?: return
                val old = FileUtils.readText(path) ?: ""
                // Example: old text "x" plus pending "\na" gives "x\na"; trim also drops
                // whitespace at both ends of the old text.
                FileUtils.writeText(path, (old + pendingRules).trim())
                pendingRules = ""
            }
            saveRules()
        } finally {
            writeLock.unlock()
        }
    }

    /** Removes the rule from its list (by AdReg.w) and rewrites the JSON cache. */
    fun del(reg: AdReg) {
        // Only the JSON cache changes; the rule text file is not edited here.
        writeLock.lock()
        try {
            val list = when (reg.w) {
                1 -> whiteRules
                2 -> exceptRules
                3 -> whiteExceptRules
                else -> rules
            }
            AdRuleParser.removeRule(list, reg)
            saveRules()
        } finally {
            writeLock.unlock()
        }
    }
}
