package cn.wellalix.extensions.qm.mou.funs.player2

import android.content.Context
import app.qm.mou.editor.base.AttrEditor
import app.qm.mou.editor.base.EditorEvent
import app.qm.mou.editor.base.EditorPanel
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.funs.player2.QmPlayer

/**
 * Editor for QmPlayer. It has one checkbox row plus four panels, passed to setPages in the order
 * 选集, 页面数据, 嗅探解析, 接口解析.
 */
class QmrPlayer2(ctx: Context,event: EditorEvent) : AttrEditor(ctx,event) {

    var player : QmPlayer = QmPlayer()
    lateinit var list: EdListView
    init {

        list = EdListView(ctx)

        // Only position 0, the 无需嗅探 row, is handled. It writes bxt and stores "true" or "false" as
        // the row value.
        list.nAdapter!!.onCheckedChange = { isCheck: Boolean, pos: Int ->
            if(pos == 0) {
                val item = list.itemList.get(pos)
                item.value = isCheck.toString()
                player.bxt = isCheck
                list.refreshItem(pos)
            }
        }

        // This row must stay at position 0, because the check listener and applyAttr both address
        // it by index.
        list.addItem(EdListItem(2,"无需嗅探"))

        PanelHelper.setList(list)

        // 列表
        val panel = EditorPanel()
        panel.setName("选集")
        panel.setSign("sort")
        panel.items.add(EdListItem("sort","列表分类"))
        panel.items.add(EdListItem("s_name","分类标题"))
        panel.items.add(EdListItem("list","列表项目"))
        panel.items.add(EdListItem("name","列表标题"))
        panel.items.add(EdListItem("url","列表地址"))

        // 简介
        val panelInfo = EditorPanel()
        panelInfo.setName("页面数据")
        panelInfo.setSign("info")
        panelInfo.items.add(EdListItem("info","简介"))

        // 解析
        val panelcom = EditorPanel()
        panelcom.setName("嗅探解析（默认）")
        panelcom.setSign("con")
        panelcom.items.add(EdListItem("playurl_regex","真实播放地址匹配正则"))
        panelcom.items.add(EdListItem("putjs","解析注入脚本"))
        panelcom.items.add(EdListItem("header", "解析协议头（name:value 一行一条）"))

        // 接口解析
        val panelapi = EditorPanel()
        panelapi.setName("接口解析（推荐）")
        panelapi.setSign("api")
        panelapi.items.add(EdListItem("videoUrl","视频地址"))

        PanelHelper.setPages(panel,panelInfo, panelcom,panelapi)

    }

    override fun applyAttr(attr: String) {
        // A null parse result falls back to a fresh QmPlayer. A null bxt shows as an empty value
        // rather than "false".
        player = Gson().fromJson(attr, QmPlayer::class.java) ?: QmPlayer()
        var item = list.getItem(0)
        item.value = player.bxt?.toString() ?: ""
        list.refreshItem(0)
    }

    /**
     * Each toggle already updates player, so serializing it is all that saving needs.
     */
    override fun saveAttr(): String {
        return Gson().toJson(player)
    }

}
