/*
 * Takes code entered by the user. Empty code shows a toast and stops; otherwise
 * ExtendUtils.installCode runs with an InstallCallback that points back here to reach the script
 * list.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.utils.ExtendUtils
import cn.nr19.mbrowser.R

class InstallCodeInput(val outer:CreateMenuItemListener): (String,String)->Unit {
    override fun invoke(code: String, type: String) {
        if(code.isEmpty()) {
            App.toast(App.getStringRes(R.string.notNullName))
            return
        }
        ExtendUtils.installCode(code, InstallCallback(this), null)
    }
}
