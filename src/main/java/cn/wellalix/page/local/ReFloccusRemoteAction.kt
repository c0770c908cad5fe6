/*
 * Takes a choice index; only 0 shows the loading dialog and calls WebdavUtils.reFloccus with
 * false.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.WebdavUtils

object ReFloccusRemoteAction: (Int) -> Unit {
    override fun invoke(it: Int) {
        if(it==0){
            App.showLoadingDialog()
            // The flag false is the only difference from ReFloccusLocalAction, which passes true.
            WebdavUtils.reFloccus(
                ReFloccusRemoteResult,
                false
            )
        }
    }
}
