/*
 * Binds the coder view to a dialog: its result closes the dialog and forwards text.
 */
package cn.wellalix.page.local

import android.app.Activity
import android.app.Dialog

/**
 * 展示编辑回调
 */
class ShowCallback(
        private val vue: E2DebugLpageCoderVue, private val callback:(v: String)-> Unit,
        private val code:String
        ): (Dialog,Activity)->Unit{
    override fun invoke(it: Dialog,ctx:Activity) {
        // Cancel also dismisses, but null never reaches callback.
        vue.callback = { v ->
            it.dismiss()
            v?.let { rv->
                callback(rv)
            }
        }
        vue.code = code
    }
}
