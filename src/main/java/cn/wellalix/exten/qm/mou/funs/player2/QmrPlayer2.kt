/*
 * Edits a player rule. A single switch row drives the bxt flag of a QmPlayer, and four fixed field
 * groups cover episode lists, page info, sniffing and API parsing. The switch callback is set
 * before the row is added, and it writes both the row value and playerData. onAttrChanged reloads
 * playerData from JSON and shows bxt on the row, while getKey turns playerData back into JSON.
 */
package cn.wellalix.exten.qm.mou.funs.player2

import android.content.Context
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson

class QmrPlayer2(ctx: Context, event: ListEditor):
    BaseListHelper(ctx, event) {

    var playerData = QmPlayer()
    var listView   = EdListView(ctx)

    init {
        listView.let{
            // Only position 0, the single switch row, is handled, and its value is stored as the
            // text "true" or "false".
            it.nAdapter!!.onSwitchChanged={isChecked,position->
                if(position==0){
                    listView.itemList[position].value = isChecked.toString()
                    playerData.bxt = isChecked
                    listView.refreshItem(position)
                }
            }
            it.addItem(EdListItem(2,"无需嗅探"))//0
        }
        event.bindView(listView)

        event.setData(
            ListData().apply {
                title = "选集"
                desc = "sort"
                items.add(EdListItem("sort","列表分类"))
                items.add(EdListItem("s_name","分类标题"))
                items.add(EdListItem("list","列表项目"))
                items.add(EdListItem("name","列表标题"))
                items.add(EdListItem("url","列表地址"))
            },
            ListData().apply {
                title = "页面数据"
                desc = "info"
                items.add(EdListItem("info","简介"))
            }
            ,
            ListData().apply {
                title = "嗅探解析（默认）"
                desc = "con"
                items.add(EdListItem("playurl_regex","真实播放地址匹配正则"))
                items.add(EdListItem("putjs","解析注入脚本"))
                items.add(EdListItem("header","解析协议头"))
            },
            ListData().apply {
                title = "接口解析（推荐）"
                desc = "api"
                items.add(EdListItem("videoUrl","视频地址"))
            },
        )

    }

    override fun onAttrChanged(attr: String) {
        // A JSON null literal makes fromJson return null, so a default QmPlayer is used instead.
        playerData = Gson().fromJson(attr, QmPlayer::class.java) ?: QmPlayer()
        // A null bxt leaves the row value empty rather than "false".
        listView.getItem(0).value = playerData.bxt?.toString() ?: ""
        listView.refreshItem(0)
    }

    override fun getKey(): String {
        // The result includes the latest switch state, because the callback updates playerData
        // directly.
        return Gson().toJson(playerData)
    }
}
