/*
 * Handles taps on the two-row host area of QmEditorMouView: row 0 opens a popup for picking the
 * host type, and row 1 opens an editor for the host value. The picked type goes through
 * editorView.setHostType. Row 1 chooses its editor from the '#'-prefixed type stored in
 * editorView.hostItem.a, and both editors write their result straight back into
 * editorView.hostItem.v.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QHostType
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.net.netbug.NetEr
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HostClickListener(
    private val editorView: QmEditorMouView
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        if (position == 0) {
            // The options are every QHostType name with a '#' prefix, followed by the keys of the
            // edited item's val map, so popup index i maps to l[i].
            val l: ArrayList<String> = ArrayList()
            for (item: QHostType in QHostType.values()) l.add("#${item.name}")
            l.addAll(editorView.editerListener.getItem().`val`.keys)
            // The popup is anchored at the list's recorded touch x and the tapped row's y.
            val x: Float = editorView.listHost.nDownPositionX
            val y: Float = UView.getY(view).toFloat()
            val tag: (int: Int) -> Unit = {
                if (l[it] != editorView.hostItem.a) {
                    editorView.setHostType(l[it])
                }
            }
            val items: ArrayList<IListItem> = ArrayList()
            for (s in l) items.add(IListItem(s))
            App.runOnCurrentActivity(RadioMiniAction(items, tag, null, 120, x, y))
        } else if (position == 1) {
            //编辑
            val type = QHostType.valueOf(editorView.hostItem.a.substring(1))
            when (type.ordinal) {
                //网络
                2 -> {
                    var o: NetItem? = null
                    try {
                        o = Gson().fromJson(
                            editorView.hostItem.v,
                            NetItem::class.java
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // A parse failure or a null result falls back to an empty NetItem, so the
                    // dialog always receives an object.
                    o = o ?: NetItem()
                    App.runOnBrowserActivity { bwv ->
                        NetEr(o!!) {
                            // The edited NetItem is serialized back to JSON and stored in
                            // hostItem.v.
                            editorView.hostItem.v = Gson().toJson(it)
                        }.showDialog(bwv.supportFragmentManager, null)
                    }
                }
                //文本
                3 -> {
                    App.runOnCurrentActivity {
                        InputDialog.showNamed(
                            it,
                            "文本",
                            editorView.hostItem.v
                        ) {
                            editorView.hostItem.v = it
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}
