/*
 * Long-pressing a row of an EdListView shows a small popup next to the touch point with a single
 * copy option. Choosing it copies that row's value to the system clipboard and then shows a toast.
 */
package cn.wellalix.exten.qm.edit

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class InterfaceItemLongClickListener(
    private val listView: EdListView
): BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ): Boolean {
        // The x position comes from the list's recorded touch point and the y position from the
        // pressed row.
        val x: Float = listView.nDownPositionX
        val y: Float = UView.getY(view).toFloat()
        val click: (int: Int) -> Unit = {
            if( it == 0 ) {
                App.runOnBrowserActivity { b->
                    val data = listView.getItem(position).value
                    try {
                        val cmb = b.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // A null value is copied as an empty string.
                        cmb.text = data?:""
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    App.toast(App.getStringRes(R.string.tipsCopyComplete))
                }
            }
        }
        val items: ArrayList<IListItem> = ArrayList()
        for (s in arrayOf(App.getStringRes(R.string.copy))) items.add(IListItem(s))
        App.runOnCurrentActivity(
            RadioMiniAction(items,click,null,120,x,y)
        )
        // Returning true marks the long press as handled.
        return true
    }

}
