package cn.wellalix.frame.vue

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.utils.KoulingDialogListener
import cn.wellalix.utils.TextCopyDialogAction

class KoulingCopyAction(val json: String): (BrowserActivity)->Unit {
    override fun invoke(it: BrowserActivity) {
        // The dialog title shows the json length. The copy choice goes to KoulingDialogListener
        // with this activity.
        App.runOnCurrentActivity(TextCopyDialogAction("生成完毕（长度:${json.length}）",json,"复制",KoulingDialogListener(it,json),"取消"))
    }
}
