package cn.wellalix.exten.qm.edit

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import p.e.a.c.a.d_2
import p.e.a.c.a.h

class InterfaceItemLongClickListener(
    private val listView: EdListView
): d_2.d_3 {
    override fun a(
        adapter: d_2<Any, h>,
        view: View,
        position: Int
    ): Boolean {
        // The menu is anchored at the last touch X and the row's Y.
        val x: Float = listView.nDownPositionX
        val y: Float = UView.getY(view)
        val click: (int: Int) -> Unit = {
            if( it == 1 ) {
                App.runOnBrowserActivity { b->
                    val data = listView.getItem(position).value
                    try {
                        val cmb = b.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // A null value is copied as an empty string.
                        cmb.text = data?:""
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // The toast comes after the try block, so it shows even if clipboard access
                    // threw.
                    App.toast(App.getStringRes(R.string.tipsCopyComplete))
                }
            }
        }
        val items: ArrayList<IListItem> = ArrayList()
        for (s in arrayOf(App.getStringRes(R.string.copy))) items.add(IListItem(s))
        App.runOnCurrentActivity(
            DiaUtils.redio_mini(items,click,null,120,x,y)
        )
        return false
    }

}
