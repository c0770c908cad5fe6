/*
 * Copies the value of the item that the parent ItemMenu points at to the clipboard, then shows a
 * copy-complete toast.
 */
package cn.wellalix.extensions.qm.edit

import android.content.ClipboardManager
import android.content.Context
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.nr19.mbrowser.R

class CopyValueListener(private val parent:ItemMenu) : Function1<BrowserActivity, Unit> {
    override fun invoke(it: BrowserActivity) {
        val v = parent.owner.listView.getItem(parent.position).value
        //复制
        try {
            // A failure getting or casting the clipboard service is only printed, and the toast
            // below still shows.
            it.getSystemService(Context.CLIPBOARD_SERVICE).run {
                val cm = this as ClipboardManager
                // A null value is copied as an empty string.
                cm.setText(v?:"")
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
        App.toast(App.getString(R.string.tips_copycomplete))
    }
}
