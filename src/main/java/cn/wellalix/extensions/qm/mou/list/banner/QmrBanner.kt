/*
 * Edits a QmBanner's attributes through a three-row EdListView: tapping a row opens a
 * single-choice popup or a text input, and the result is written both to the banner and to that
 * row's displayed value. The constructor also hands the list to nEvent via setAttr and registers,
 * through setIns, a QmListType signed "list" with four field entries. ininAttr rebuilds banner
 * from JSON and refreshes the rows, while getAttr serializes it back, so banner is the state both
 * paths share.
 */
package cn.wellalix.extensions.qm.mou.list.banner

import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QmLocalTarget
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.extensions.qm.edit.QmouEditDataItem as QmAttrEditor
import cn.wellalix.extensions.qm.edit.QmEditorMouListener as QmAttrEvent
import cn.wellalix.extensions.qm.edit.QmouInterfacelItem as QmListType
import app.ui.StringUtils as Convert
import com.chad.library.adapter.base.BaseQuickAdapter
import cn.wellalix.exten.qm.mou.list.banner.QmBanner

class QmrBanner(ctx: Context, nEvent: QmAttrEvent) : QmAttrEditor(ctx, nEvent) {

    /**view关联数据以便设置属性等*/
    lateinit var banner: QmBanner

    lateinit var listView: EdListView

    init {
        banner = QmBanner()
        listView = EdListView(ctx)
        listView.addItem(EdListItem(App.getString(R.string.目标)))
        listView.addItem(EdListItem(App.getString(R.string.style)))
        listView.addItem(EdListItem(App.getString(R.string.高度)))
        // Positions follow the addItem order above (0 target, 1 style, 2 height), and ininAttr
        // writes rows by the same indices.
        listView.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, position ->
            when (position) {
                0 -> {
                    // targets offered by the editor, the local targets, then an entry that clears the value
                    var items = ArrayList<IListItem>()
                    nEvent.getMouList().forEach {
                        items.add(IListItem(it))
                    }
                    QmLocalTarget.values().forEach {
                        items.add(IListItem("#${it.name}"))
                    }
                    items.add(IListItem(App.getString(R.string.置空数据)))
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), items) { pos ->
                        var str = items[pos].name
                        if (str == App.getString(R.string.置空数据)) {
                            str = ""
                        }
                        // A null item name becomes an empty string, so target is never set to
                        // null.
                        banner.target = str ?: ""
                        listView.getItem(position).value = str ?: ""
                        listView.updateItem(position)
                    }
                }
                1 -> {
                    val items = ArrayList<IListItem>()
                    QmBanner.styleCn.forEach {
                        items.add(IListItem(it))
                    }
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), items) {
                        // it is the chosen index, stored as the style, so style stays an index
                        // into styleCn and the row shows styleCn[it].
                        banner.style = it
                        listView.setItemValue(position, QmBanner.styleCn[it])
                    }
                }
                2 -> {
                    // Only td0 is used: the row shows it trimmed, while Convert.toInt receives the
                    // untrimmed text.
                    DiaUtils.input(App.getString(R.string.高度), App.getString(R.string.高度)) { td0, td1 ->
                        listView.setItemValue(position, td0.trim())
                        banner.height = Convert.toInt(td0)
                    }
                }
            }
        }

        nEvent.setAttr(listView)
        var itemS = ArrayList<EdListItem>()
        itemS.add(EdListItem("list", "\u8868\u9879", 5))
        itemS.add(EdListItem("name", "\u6807\u9898", 2))
        itemS.add(EdListItem("url", "\u5730\u5740", 3))
        itemS.add(EdListItem("img", "\u56fe\u7247", 4))
        var editor_set_qr = QmListType()
        editor_set_qr.name = App.getString(R.string.幻灯片)
        editor_set_qr.sign = "list"
        editor_set_qr.values = itemS
        nEvent.setIns(editor_set_qr)
    }

    override fun ininAttr(attr: String) {
        banner = QmBanner().formJson(attr)
        listView.setItemValue(0, banner.target)
        listView.setItemValue(1, QmBanner.styleCn[banner.style])
        listView.setItemValue(2, banner.height.toString())
    }

    /**
     * Reflects every popup edit made since the last ininAttr, because each edit writes straight
     * into banner.
     */
    override fun getAttr(): String {
        return banner.toJson()
    }
}
