/*
 * Flushes an AdFile's queued rule text in the background; as a () -> Unit it fits the listener
 * slot of putRule or put2. The work holds the AdFile's writeLock, so it cannot interleave with
 * that AdFile's locked methods on another thread.
 */
package cn.wellalix.utils.ad

import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import org.litepal.LitePal

class AdFilePutAction(private val adFile: AdFile) : () -> Unit {

    // Appends the pending rules to the rule text file and saves the parsed rules.
    override fun invoke() {
        App.runAsync {
            try {
                adFile.writeLock.lock()
                var path = ""
                val adSubscribeSql: AdSubscribeSql?
                if (adFile.subscribeId == 0) {
                    path = AppInfo.adblockPath + "custom.txt"
                } else {
                    // A missing row ends the task with pendingRules kept; finally still releases
                    // the lock.
                    adSubscribeSql = LitePal.find(AdSubscribeSql::class.java, adFile.subscribeId.toLong()) ?: return@runAsync
                    adSubscribeSql.size = adFile.countRules()
                    adSubscribeSql.save()
                    path = AppInfo.adblockPath + adSubscribeSql.name
                }
                val data = FileUtils.readText(path) ?: ""
                // Not trimmed, so pendingRules' leading newline separates it from the old text.
                FileUtils.writeText(path,(data+ adFile.pendingRules))
                adFile.saveRules()
                adFile.pendingRules = ""
            } finally {
                adFile.writeLock.unlock()
            }
        }
    }
}
