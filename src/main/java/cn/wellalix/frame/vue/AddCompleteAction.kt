/*
 * Callback for a saved HomeItemSql that ignores the item, shows the add-complete toast and runs
 * ReloadAction on the browser activity.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.utils.ReloadAction
import cn.nr19.mbrowser.R

/**
 * 添加完成动作
 */
object AddCompleteAction: (HomeItemSql)->Unit {
    override fun invoke(it: HomeItemSql) {
        App.toast(App.getStringRes(R.string.tips_addcomplete))
        App.runOnBrowserActivity(ReloadAction)
    }
}
