/*
 * On false, toasts the no-permission string; on true, runs ImportSelectCallback for the same view
 * on the current activity.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.nr19.mbrowser.R

class ImportPermissionCallback(private val view: BookmarkListView) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted){
            App.toast(App.getStringRes(R.string.未给予文件读写权限))
        }else{
            App.runOnCurrentActivity(ImportSelectCallback(view))
        }
    }
}
