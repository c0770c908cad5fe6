package cn.wellalix.frame.vue

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.KoulingUtils

class KoulingCopyAction(val json: String): (BrowserActivity)->Unit {
    override fun invoke(it: BrowserActivity) {
        // The dialog title shows the json length; its copy choice puts json on the clipboard.
        KoulingUtils.showCopyDialog(it, json)
    }
}
