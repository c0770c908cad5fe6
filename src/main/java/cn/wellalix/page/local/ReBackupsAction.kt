/*
 * Takes a choice index; only 0 shows the loading dialog and starts WebdavUtils.reBackups,
 * reporting back through ReBackupsResult.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.WebdavUtils

object ReBackupsAction: (Int) -> Unit {
    override fun invoke(v: Int) {
        when(v){
            0 -> {
                App.showLoadingDialog()
                WebdavUtils.reBackups(
                    ReBackupsResult
                )
            }
        }
    }
}
