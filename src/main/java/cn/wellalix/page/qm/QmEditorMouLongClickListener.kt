/*
 * Shows a five-entry popup when a module row in the editor's module list is long-pressed, then
 * applies the chosen action to that module. The actions are: select it, rename or clone it under a
 * new unique name, copy it as JSON, or delete it after confirmation. These actions touch up to
 * three stores keyed by module name: the listMou rows, the mainItem.mou map from names to module
 * types, and the items registered through editorListener under their sign.
 */
package cn.wellalix.page.qm

import android.view.View
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.exten.qm.edit.QmEditorMouView
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.TextOptions
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Holds only the editor page; all state it reads or changes lives on that page.
 */
class QmEditorMouLongClickListener(private val editorPage: QmEditorPage) : BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Long-press menu for a module row; indices 0 to 4 follow the order of strList below.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
        // The popup's x is the last touch x recorded by listMou and its y that of the pressed row;
        // both only place the menu.
        val x = editorPage.listMou.nDownX
        val y = UView.getY(view)
        // Runs when an entry is picked, so the row is looked up again by position at that time; a
        // position with no item makes every action a no-op.
        val listener = { index: Int ->
            val mouSignAndName = editorPage.listMou.getItem(position)
            if (mouSignAndName != null){
                when(index){
                    0 -> {
                        // Edit only passes the row's name to setSelected and changes nothing else
                        // here.
                        editorPage.editorListener.setSelected(editorPage.listMou.getItemName(position))
                    }
                    1,2 -> {
                        // Rename (1) and clone (2) share one name dialog; both reject an empty
                        // name or one already registered before touching any data.
                        DiaUtils.showSimpleInput(App.getStringRes(R.string.title),""){ td0, td1 ->
                            if (td0.isNullOrEmpty()) {
                                App.toast(App.getStringRes(R.string.notNullName))
                                return@showSimpleInput
                            }
                            // Names already registered are refused so module keys stay unique.
                            if (editorPage.editorListener.containsKey(td0)){
                                DiaUtils.showMessage(App.getStringRes(R.string.不可重名))
                                return@showSimpleInput
                            }
                            // The module is found under the row's current name; a row with a null
                            // name searches for an empty key.
                            val mouItem = editorPage.editorListener.findItem(mouSignAndName.name ?: "")
                            if (mouItem != null){
                                // Both rename and clone record the new name in mou with the
                                // module's type.
                                editorPage.mainItem.mou[td0!!] = mouItem.type
                                // Example, renaming row a to b: the row name becomes b, the
                                // registration under a is cleared, then the same item is
                                // registered as b. Cloning a to b instead sets the found item's
                                // sign to b, adds a row b and registers that item under b, leaving
                                // the registration under a untouched.
                                if (index == 1){
                                    mouSignAndName.name = td0
                                    editorPage.listMou.refresh()
                                    // The old key is cleared before sign changes, since putItem
                                    // below registers under the new sign.
                                    editorPage.editorListener.putItem(mouItem.sign,null)
                                    mouItem.sign = td0
                                }else{
                                    mouItem.sign = td0
                                    editorPage.listMou.addItem(IListItem(mouItem.sign))
                                }
                                // For rename and clone alike, the item ends up registered under
                                // td0.
                                editorPage.editorListener.putItem(mouItem.sign,mouItem)
                                // The whole list is redrawn after the rename or addItem, and the
                                // new name then becomes the selected module.
                                editorPage.listMou.refreshAdapter()
                                editorPage.editorListener.setSelected(td0)
                            }else{
                                App.toast("欲操作模块未定义")
                            }
                        }
                    }
                    3 -> {
                        // Copy does nothing if the name has no registered item.
                        val item = editorPage.editorListener.findItem(mouSignAndName.name ?: "")
                        if (item != null){
                            // GsonUtils serialises the whole registered item, so the clipboard
                            // receives its full JSON form.
                            val str = GsonUtils.toJson(item)
                            AppUtils2.copyToClipboard(editorPage.ctx, str)
                            DiaUtils.showMessage(App.getStringRes(R.string.qm2edit2copy2mou))
                        }
                    }
                    4 -> {
                        // Deletion asks first. In TextOptions the confirm button reports 0 and
                        // cancel reports 1, and only 0 deletes.
                        val tips = App.getStringRes(R.string.tipsDelete)
                        val listener = { i:Int ->
                            if (i == 0) {
                                // Putting null under the name removes its registration, then the
                                // row at position is removed, so position must still point at the
                                // same row when the user confirms.
                                editorPage.editorListener.putItem(mouSignAndName.name ?: "", null)
                                editorPage.listMou.removeItem(position)
                                val currentV = editorPage.currentView
                                // Selection is cleared only when the open editor shows the module
                                // just deleted.
                                if (currentV is QmEditorMouView && currentV.mouSign == mouSignAndName.name) {
                                    editorPage.editorListener.setSelected(null)
                                }
                            }
                        }
                        val confirm = App.getStringRes(R.string.confirm)
                        val cancel = App.getStringRes(R.string.cancel)
                        App.runOnCurrentActivity(
                            TextOptions(null, tips, confirm, listener, cancel)
                        )
                    }
                }
            }
        }
        // Keep this order in sync with the index cases in the listener above.
        val strList = mutableListOf(
            App.getStringRes(R.string.edit),
            App.getStringRes(R.string.rename),
            App.getStringRes(R.string.clone),
            App.getStringRes(R.string.copy),
            App.getStringRes(R.string.delete),
        )
        // Each label becomes an IListItem; RadioMiniAction is shown with width 120 at x, y and
        // calls listener with the picked index.
        val itemList = ArrayList<IListItem>()
        for (str in strList) itemList.add(IListItem(str))
        App.runOnCurrentActivity(
            RadioMiniAction(itemList, listener, null, 120, x, y)
        )

        // Returning true marks the long press as handled.
        return true
    }
}
