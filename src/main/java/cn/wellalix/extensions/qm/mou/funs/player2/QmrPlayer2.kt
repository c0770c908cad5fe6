/*
 * Edits a QmPlayer model through one checkbox list row bound to its bxt flag and registers four
 * instruction panels. Toggling the checkbox writes to the row and to player together. ininAttr
 * rebuilds player from JSON and sets the row, and getAttr serializes player back.
 */
package cn.wellalix.extensions.qm.mou.funs.player2

import android.content.Context
import cn.wellalix.extensions.qm.edit.QmouEditDataItem as AttrEditor
import cn.wellalix.extensions.qm.edit.QmEditorMouListener as EditorEvent
import cn.wellalix.extensions.qm.edit.QmouInterfacelItem as EditorPanel
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.funs.player2.QmPlayer

/**
 * Editor for QmPlayer. It has one checkbox row plus four panels, passed to setIns in the order
 * 选集, 页面数据, 嗅探解析, 接口解析.
 */
class QmrPlayer2(ctx: Context,event: EditorEvent) : AttrEditor(ctx,event) {

    /**
     * ininAttr replaces this wholesale, and the check listener writes bxt on whichever instance is
     * current at that moment.
     */
    var player : QmPlayer = QmPlayer()
    lateinit var list: EdListView
    init {

        list = EdListView(ctx)

        // The listener is set before the row is added. Checks at any position other than 0 are
        // ignored.
        list.nAdapter!!.onCheckedChange = { isCheck: Boolean, pos: Int ->
            if(pos == 0) {
                val item = list.itemList.get(pos)
                // The row keeps the flag as the text "true" or "false", while the model keeps the
                // Boolean.
                item.value = isCheck.toString()
                player.bxt = isCheck
                list.refreshItem(pos)
            }
        }

        // This row must stay at position 0, because the check listener and ininAttr both address
        // it by index.
        list.addItem(EdListItem(2,"无需嗅探"))

        nEvent.setAttr(list)

        // 列表
        val panel = EditorPanel()
        panel.name = "选集"
        panel.sign = "sort"
        panel.values.add(EdListItem("sort","列表分类"))
        panel.values.add(EdListItem("s_name","分类标题"))
        panel.values.add(EdListItem("list","列表项目"))
        panel.values.add(EdListItem("name","列表标题"))
        panel.values.add(EdListItem("url","列表地址"))

        // 简介
        val panelInfo = EditorPanel()
        panelInfo.name = "页面数据"
        panelInfo.sign = "info"
        panelInfo.values.add(EdListItem("info","简介"))

        // 解析
        val panelcom = EditorPanel()
        panelcom.name = "嗅探解析（默认）"
        panelcom.sign = "con"
        panelcom.values.add(EdListItem("playurl_regex","真实播放地址匹配正则"))
        panelcom.values.add(EdListItem("putjs","解析注入脚本"))
        panelcom.values.add(EdListItem("header", "解析协议头（name:value 一行一条）"))

        // 接口解析
        val panelapi = EditorPanel()
        panelapi.name = "接口解析（推荐）"
        panelapi.sign = "api"
        panelapi.values.add(EdListItem("videoUrl","视频地址"))

        nEvent.setIns(panel,panelInfo, panelcom,panelapi)

    }

    override fun ininAttr(attr: String) {
        // An empty string makes Gson return null, so a default QmPlayer is used instead.
        player = Gson().fromJson(attr, QmPlayer::class.java) ?: QmPlayer()
        var item = list.getItem(0)
        // A null bxt leaves the row's value empty rather than "false".
        item.value = player.bxt?.toString() ?: ""
        list.refreshItem(0)
    }

    override fun getAttr(): String {
        // Serializes the current player, including any bxt set by the checkbox since the last
        // ininAttr.
        return Gson().toJson(player)
    }

}
