package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QHostType
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.net.netbug.NetEr
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.google.gson.Gson
import app.fileselect.InputDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.wellalix.exten.qm.edit.QmEditorMouView

/**
 * Position 0 opens a picker for editor.hostItem.a; position 1 opens an editor for editor.hostItem.v,
 * chosen by host type.
 */
class ChildClickListener(val editor: QmEditorMouView) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        if(position == 0) {
            val list = ArrayList<String>()
            // Only the first seven QHostType constants are offered, each with a "#" prefix; the
            // item's val map keys follow, unprefixed.
            QHostType.values().forEachIndexed {
                index, qHostType ->
                if (index<7) list.add("#" + qHostType.name)
            }
            list.addAll(editor.editerListener.item.`val`.keys)
            val x = editor.listHost.nDownPositionX
            val y = UView.getY(view)
            val listItems = ArrayList<IListItem>()
            for (s in list) listItems.add(IListItem(s))
            App.withActivity(
                RadioMiniAction(
                    listItems, {
                        // Choosing the value already set does nothing, so setHostType runs only
                        // on a real change.
                        if(list[it] == editor.hostItem.a) {
                            //取消修改
                        }else editor.setHostType(list[it]);
                    },
                    null,
                    120,
                    x,y
                )
            )
        }else if(position == 1) {
            // Only a "#"-prefixed QHostType name has an editor here; any other value is left
            // as it is.
            val type = QHostType.values().firstOrNull { "#" + it.name == editor.hostItem.a } ?: return
            // host types are told apart by their declaration position in QHostType
            when (type.ordinal) {
                3 -> {
                    App.withActivity {
                        InputDialog.showNamed(it,"文本",editor.hostItem.v) {
                            editor.hostItem.v = it
                        }
                    }
                }
                2 -> {
                    var bean:NetItem? = null
                    try {
                        // Null, empty or unparsable JSON falls back to a new NetItem; the edited
                        // result is stored back as JSON.
                        bean = Gson().fromJson(editor.hostItem.v,NetItem::class.java)
                    }catch (e:Exception) {e.printStackTrace()}
                    if(bean == null) {
                        bean = NetItem()
                    }
                    App.withBrowser {
                        NetEr(bean
                        ) {
                            editor.hostItem.v = Gson().toJson(it)
                        }.show(it.supportFragmentManager,null)
                    }
                }
            }
        }
    }
}
