/*
 * Shows a dialog with the URL of the long-pressed item in playerView.listItemCode and, when the
 * copy button is chosen, puts that URL on the clipboard and shows a toast.
 */
package cn.wellalix.frame.vue.videoplayer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 列表项的长按菜单：复制该列表项的地址。
 */
class CopyUrlLongClickListener(private val playerView: VideoPlayerView) : BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>, clickedView: View, position: Int): Boolean {
        // A missing item or a null url shows empty text instead of failing.
        val url = playerView.listItemCode.getItem(position)?.url ?: ""
        val actionCopy = App.getString(R.string.copy)
        val cancel = App.getString(R.string.cancel)
        DiaUtils.text(null, url, actionCopy, { which: Int ->
            if (which == 0) {
                val context = App.getContext()
                // The item is read again when the button is pressed, so the URL copied is the one
                // in the list at that moment.
                val itemUrl = playerView.listItemCode.getItem(position)?.url
                try {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(itemUrl ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The toast appears even if setText threw.
                App.toast(App.getString(R.string.tipsCopyComplete))
            }
        }, cancel)
        // Returns false, so the long press is reported as not consumed.
        return false
    }
}
