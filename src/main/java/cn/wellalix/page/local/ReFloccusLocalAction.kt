/*
 * Takes a choice index; only 0 shows the loading dialog and calls WebdavUtils.reFloccus with true.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.WebdavUtils

object ReFloccusLocalAction: (Int) -> Unit {
    override fun invoke(it: Int) {
        if(it==0){
            App.showLoadingDialog()
            // The flag true is the only difference from ReFloccusRemoteAction, which passes false.
            WebdavUtils.reFloccus(
                ReFloccusLocalResult,
                true
            )
        }
    }
}
