/*
 * Opens a small menu at the long-pressed play-source item, offering to show, open or copy that
 * item's URL, or to parse it again. The URL is the item's url resolved against
 * playerView.sourceAbsUrl, worked out when an option is picked, not when the menu opens.
 */
package cn.wellalix.frame.vue.videoplayer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.utils.UUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 播放源列表项长按菜单：查看地址 / 打开地址 / 复制地址 / 重新解析。
 */
class PlaySourceLongClickListener(private val playerView: VideoPlayerView,
                                  private val listIndex: Int) : BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>, clickedView: View, position: Int): Boolean {

        // The menu is anchored at the pressed view's screen coordinates.
        val x = UView.getX(clickedView)
        val y = UView.getY(clickedView)

        val items = arrayOf(
            "查看地址",
            "打开地址",
            "复制地址",
            "重新解析"
        )

        // 菜单项逐项追加到列表，点击回调的索引与数组索引一致
        val dataList = ArrayList<String>()
        for (item in items) {
            dataList.add(item)
        }

        DiaUtils.redio_mini(dataList, 0, { which: Int ->

            val url = UUrl.newUrl(playerView.listPlayList.list[position].url, playerView.sourceAbsUrl)

            when (which) {
                0 -> {
                    //查看地址
                    DiaUtils.showText(url)
                }
                1 -> {
                    //打开地址
                    Manager.openUrl(url)
                }
                // Copies the resolved URL, not the raw list entry.
                2 -> {
                    //复制地址
                    val context = App.getContext()
                    try {
                        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(url)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The toast shows even if copying threw.
                    App.toast(App.getString(R.string.tipsCopyComplete))
                }
                // Clears this item's stored parser results under the key listIndex-position, the
                // same form the parser callback's sign uses, and then plays the item again.
                3 -> {
                    //重新解析
                    playerView.parserResultList.remove("${listIndex}-${position}")
                    playerView.playItem(listIndex,position)
                }
            }


        }, null, 120, x, y)

        // Returns false, so the long press is reported as not consumed.
        return false
    }
}
