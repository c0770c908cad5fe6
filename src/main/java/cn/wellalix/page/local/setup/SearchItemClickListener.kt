/*
 * Handles taps on the search settings list, and only the first row reacts: it opens an input
 * dialog, saves the entered number as the aggregate engine thread count and writes it back into
 * that row.
 */
package cn.wellalix.page.local.setup

import android.view.View

import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView

import app.ui.StringUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import app.ui.AppUtils2 as Prefs

/** 搜索设置项点击 */
class SearchItemClickListener(private val listView: EdListView): BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        when(position){
            //线程
            0-> DiaUtils.input("聚合引擎线程数", "建议 5-30", {td0, _->
                var int = StringUtils.toInt(td0)
                // Values below 1 are raised to 1, so an input of 0 or -5 is stored and shown as 1.
                int = if(int<1) 1 else int
                Prefs.putInt("msoThreadNumber",int)
                listView.setItemValue(position,int.toString())
                listView.refreshItem(position)
            })
        }
    }

}
