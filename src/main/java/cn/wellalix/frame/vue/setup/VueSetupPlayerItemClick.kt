/*
 * Handles taps in the player settings list by comparing the tapped row's name to localized labels,
 * and only the speed row reacts. Its input dialog starts from the current AppInfo.videoLongSpeed.
 * The entered text is stored in AppInfo, persisted under the key videoLongSpeed, and shown in the
 * row.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VueSetupPlayerItemClick(val listView: EdListView): BaseQuickAdapter.OnItemClickListener{

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        if(listView.listAdapter[position].name == App.string(R.string.set2player2speed)){
            DiaUtils.input(App.string(R.string.set2player2speed), AppInfo.videoLongSpeed) { inputString, _ ->
                AppInfo.videoLongSpeed = inputString
                AppUtils2.putString("videoLongSpeed",inputString)
                listView.updateValue(position, inputString)
            }
        }
    }
}
