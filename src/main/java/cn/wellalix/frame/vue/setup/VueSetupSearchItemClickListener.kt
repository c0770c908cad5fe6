/*
 * Handles row clicks on the search settings list. Only position 0 reacts. It asks for the
 * aggregate-search thread count, stores it under msoThreadNumber with a floor of 1, and shows the
 * new value in that row.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import app.ui.StringUtils as TextParser
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView
import lib.config.data.prefs.putInt
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 搜索设置
 */
class VueSetupSearchItemClickListener(val listView: EdListView) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(fromView: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        if (position == 0) {
            //修改聚合搜索线程数
            DiaUtils.showInputOption("聚合引擎线程数","建议 5-30"){text,items->
                var msoThreadNumber = TextParser.toInt(text)
                // Anything below 1 is raised to 1, so an input of 0 or -5 is stored as 1.
                if(msoThreadNumber < 1){
                    msoThreadNumber = 1
                }
                "msoThreadNumber".putInt(msoThreadNumber)
                listView.setItemValue(position,msoThreadNumber.toString())
                // Setting the value alone does not redraw the row; the refresh makes the new
                // number visible.
                listView.refreshItem(position)
            }
        }
    }

}
