/*
 * Implements ListEditor by routing each call onto the frames of one QmEditorMouView. getNames
 * reads keys from the editor item's mou map, setData builds interface panels and fills them from
 * the module's stored ins entries, and the other methods swap, show or hide frames.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

class SetTypeListEditor(val mouView: QmEditorMouView):ListEditor {
    override fun getNames(vararg types:Int):List<String>{
        val arr = ArrayList<String>()
        var mou = mouView.editerListener.item.mou
        // With no types every key of mou is kept; otherwise a key is kept when its value equals
        // one of the types, e.g. mou {a→1, b→2} with types 2 gives [b]; a null mou gives an empty
        // list.
        types.apply {
            val k = ArrayList<String>()
            if(mou != null)
                if(size == 0)
                    mou.keys.forEach { k.add(it) }
                else
                    mou.keys.forEach { i ->
                        forEach { i2 -> if(mou[i] == i2) k.add(i) }
                    }
            arr.addAll(k)
        }
        // Only the first name matching the module's own sign is removed; breaking right after
        // keeps the loop off the changed list.
        for (name in arr) {
            if(AppUtils2.isEqual(name,mouView.mouItem.sign)){
                arr.remove(name)
                break
            }
        }
        return arr
    }
    override fun bindView(view: View?) {
        mouView.frameAttr.removeAllViews()

        view?.run{
            mouView.frameAttrDiv.visibility = View.VISIBLE
            mouView.frameAttr.addView(this)
        }?:run{
            mouView.frameAttrDiv.visibility = View.GONE
        }
    }
    override fun setData(vararg ins:ListData){


        // Panels and insItems are cleared first so repeated calls don't stack views.
        App.withActivity{
        mouView.insItems.clear()
        mouView.frameInterfacel.removeAllViews()
        if(ins.isNotEmpty()){
            mouView.frameInterfacel.visibility = View.VISIBLE
            ins.forEach {
                // Called back by getInterfaceView; only ListData bound here gets a listView and
                // joins insItems.
                fun bindItem(root:View,listView: EdListView){
                    it.listView = listView
                    mouView.insItems.add(it)
                    mouView.frameInterfacel.addView(root)
                }

                mouView.getInterfaceView(it, ::bindItem)
            }

            // 初始化数据
            for (i in mouView.insItems){
                i.listView ?: continue
                // Uses the first stored entry whose a equals the item's desc, copying each v onto
                // the row whose sign matches its a.
                for (i2 in mouView.mouItem.ins){
                    if( !(i2.a == i.desc) ) continue
                    for ( j in i.listView!!.list){
                        for (oItem in i2.s) {
                            if( !(oItem.a == j.sign) ) continue
                            j.value = oItem.v
                            break
                        }
                    }
                    break
                }
                i.listView!!.setData()
            }
            mouView.postInvalidate()
        }else{
            mouView.frameInterfacel.visibility = View.GONE
        }
    }}
    /**
     * Editable mode hides the attribute, var and host frames; read-only mode shows them.
     */
    override fun setEditable(bool: Boolean){
        val visible = if(bool) View.GONE else View.VISIBLE
        mouView.frameAttrDiv.visibility = visible
        mouView.frameVar.visibility = visible
        mouView.frameHost.visibility = visible
    }
    override fun addViews(vararg views:View){
        mouView.frameOther.removeAllViews()
        views.forEach { mouView.frameOther.addView(it) }
    }
}
