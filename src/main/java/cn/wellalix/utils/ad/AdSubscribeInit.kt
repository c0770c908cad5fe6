package cn.wellalix.utils.ad

import cn.wellalix.config.sql.AdSubscribeSql

/**
 * Loads one remote subscription's rule file and adds it to AdManager.ruleFileList (run on a
 * background thread by AdManager.inin).
 */
class AdSubscribeInit(val s: AdSubscribeSql) : () -> Unit {
    override fun invoke() {
        val cf = AdFile(s.id)
        try {
            AdManager.writeLock.lock()
            AdManager.ruleFileList.add(cf)
        } finally {
            AdManager.writeLock.unlock()
        }
    }
}
