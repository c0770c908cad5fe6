/*
 * On a long press of a play item, shows the item's URL in a dialog with copy and cancel buttons.
 * Choosing copy puts that URL on the clipboard and shows a confirmation toast.
 */
package cn.wellalix.page.videoplayer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoPageItemLongClickListener(private val page: VideoPage): BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ): Boolean {

        val u = page.listItemCode.getItem(position);
        // A missing item or a null url shows as an empty string instead of failing.
        val aUrl = u?.url ?: ""

        DiaUtils.text(aUrl, App.getStringRes(R.string.copy), App.getStringRes(R.string.cancel)){
            if( it==0 ){
                val context = App.context
                // The item is looked up again when copy is chosen, so the URL copied is whatever
                // sits at that position at that moment.
                val url = page.listItemCode.getItem(position)?.url
                // 复制地址到剪贴板
                try {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = url ?: ""
                } catch (e: Exception) {
                    // A clipboard failure is only printed, and the completion toast still shows.
                    e.printStackTrace()
                }
                App.toast(App.getStringRes(R.string.tipsCopyComplete))
            }
        }
        // Returning true consumes the long press, so releasing the finger does not also play the
        // item.
        return true
    }
}
