/*
 * Completion callback for the false-flag reFloccus call that closes the loading dialog before
 * reporting.
 */
package cn.wellalix.page.local

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R

object ReFloccusRemoteResult: (String?) -> Unit {
    override fun invoke(it: String?) {
        App.closeLoadingDialog()
        DiaUtils.showMessage(
            if(it!=null){
                App.getStringRes(R.string.err) + "\n" + it
            }else{
                App.getStringRes(R.string.complete)
            }
        )
    }
}
