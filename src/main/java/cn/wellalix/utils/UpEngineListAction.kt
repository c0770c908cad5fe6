/*
 * Asks the browser activity's search view, if present, to refresh its engine list.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity

/**
 * 通知浏览器活动：更新渲染搜索引擎列表
 */

object UpEngineListAction:(BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) {
        activity.search?.upEngine()
    }
}
