/*
 * Implements ListEditor for a QmEditorMouView by filling the editor's frames. These are the
 * attribute frame, one block per interface slot, and the extra views frame. It also lists the
 * signs of the other modules. setData rebuilds editor.insItems and the interface views from
 * scratch, and then restores the values saved in editor.mouItem.ins into the new lists. The
 * editor's frames, insItems and mouItem are the state shared with the view.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import android.widget.TextView

import app.list.ui.EditorClickListener as ElementClickListener
import app.core.ext.module.edit.HideClickListener
import app.list.ui.ListData as InterfaceItem
import app.list.ui.ListEditor as MouEditListener
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2 as TextChecks
import cn.wellalix.exten.qm.edit.QmEditorMouView

class QmEditorMouEditListener(
    private val editor: QmEditorMouView,
):MouEditListener{

    /**
     * 获取其它模块的标识，根据传入的模块类型筛选，不含当前模块
     */
    override fun getNames(vararg types: Int): List<String> {
        val items = ArrayList<String>()
        val mou = editor.editerListener.item.mou
        val names = ArrayList<String>()
        // If mou is null, the result is an empty list.
        if ( mou != null){
            if ( types.isEmpty()){
                names.addAll(mou.keys)
            }else{
                for ( key in mou.keys){
                    for ( type in types){
                        // mou maps each sign to its type. For example, with {"a":1,"b":2} and
                        // types (1), only "a" is kept. A type repeated in types adds the key more
                        // than once.
                        if ( mou[key] == type){
                            names.add(key)
                        }
                    }
                }
            }
        }
        items.addAll(names)
        // Only the first entry equal to the current module's sign is removed. The break is
        // required, because going on iterating the ArrayList after remove would throw
        // ConcurrentModificationException.
        for ( value in items){
            if ( TextChecks.isEqual(value, editor.mouItem.sign)){
                items.remove(value)
                break
            }
        }
        return items
    }
    /**
     * 设置属性界面，传入 null 时隐藏
     */
    override fun bindView(view: View?) {
        // The frame is cleared first, so it never holds more than one attribute view.
        editor.frameAttr.removeAllViews()
        if (view == null){
            editor.frameAttrDiv.visibility = View.GONE
            return
        }
        editor.frameAttrDiv.visibility = View.VISIBLE
        editor.frameAttr.addView(view)
    }

    /**
     * 设置界面插槽
     */
    override fun setData(vararg ins: InterfaceItem) {
        App.withBrowser {
            // The old slots and views are cleared on every call, so each call replaces the
            // previous content rather than adding to it.
            editor.insItems.clear()
            editor.frameInterfacel.removeAllViews()
            if ( ins.isNotEmpty()) {
                editor.frameInterfacel.visibility = View.VISIBLE
                ins.forEach { item ->
                    val root = View.inflate(editor.context, R.layout.qm_vue_mou_edit_interface,null)
                    val listView = root.findViewById<EdListView>(R.id.listInterface)
                    root.findViewById<TextView>(R.id.ttName).text = item.title
                    root.findViewById<View>(R.id.btnHide).setOnClickListener(HideClickListener(listView))
                    root.findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
                    root.findViewById<View>(R.id.btnAdd).setOnClickListener(AddVarClickListener(listView))
                    listView.nAdapter?.setOnItemClickListener(EditVarListener(listView))
                    listView.nAdapter?.setOnItemLongClickListener(ListViewItemLongClickListener(listView))
                    item.items.forEach {
                        listView.addItem(EdListItem(it.sign,it.name,0))
                    }

                    root.findViewById<View>(R.id.btnElementck).setOnClickListener(ElementClickListener(editor,listView))
                    root.findViewById<View>(R.id.btnElementck).setOnLongClickListener(ListViewLongClickListener(editor,listView))

                    editor.frameInterfacel.addView(root)
                    // The list is linked back to the item so the restore loop below can reach it.
                    item.listView = listView
                    editor.insItems.add(item)
                }
                // 将当前模块已保存的接口值填回各接口列表
                for ( interfa1 in editor.insItems) {
                    if ( interfa1.listView == null)continue
                    for ( interfa2 in editor.mouItem.ins) {
                        // A saved entry belongs to this slot when its a equals the slot's desc.
                        // The break further down means only the first such entry is used.
                        if ( interfa2.a != interfa1.desc)continue
                        for ( item1 in interfa1.listView!!.list) {
                            for ( itemSign in interfa2.s) {
                                // Items are matched by sign, and the first saved value with that
                                // sign wins.
                                if ( itemSign.a == item1.sign){
                                    item1.setValue(itemSign.v)
                                    break
                                }
                            }

                        }
                        break
                    }
                    // Each list is refreshed even when no saved values matched it.
                    interfa1.listView!!.refreshList()
                }
                editor.postInvalidate()
            }else{
                // For an empty call, insItems has already been cleared and the slot area is
                // hidden.
                editor.frameInterfacel.visibility = View.GONE
            }
        }
    }

    /**
     * 设置是否隐藏所有属性界面
     */
    override fun setEditable(isHide: Boolean) {
        // Passing true hides the attribute, variable and host frames together.
        if ( isHide){
            editor.frameAttrDiv.visibility = View.GONE
            editor.frameVar.visibility = View.GONE
            editor.frameHost.visibility = View.GONE
        }else{
            // Showing also restores frameAttrDiv, even if bindView hid it for a null view.
            editor.frameAttrDiv.visibility = View.VISIBLE
            editor.frameVar.visibility = View.VISIBLE
            editor.frameHost.visibility = View.VISIBLE
        }
    }

    /**
     * 设置其它界面
     */
    override fun addViews(vararg views: View) {
        // Previous extra views are dropped, so calling with no views just empties the frame.
        editor.frameOther.removeAllViews()
        views.forEach {
            editor.frameOther.addView(it)
        }
    }
}
