/*
 * Takes a choice index; only 0 shows the loading dialog and starts WebdavUtils.upFloccus with
 * UpFloccusResult.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.WebdavUtils

object UpFloccusAction: (Int) -> Unit {
    override fun invoke(it: Int) {
        if(it==0){
            App.showLoadingDialog()
            WebdavUtils.upFloccus(UpFloccusResult)
        }
    }
}
