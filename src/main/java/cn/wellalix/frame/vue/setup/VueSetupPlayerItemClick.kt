package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import lib.common.app.util.AppUtils2
import p.e.a.c.a.d_2
import p.e.a.c.a.h

/**
 * Player settings rows are matched by their displayed label. Only the speed row reacts to a click.
 */
class VueSetupPlayerItemClick(val listView: EdListView): d_2.c{

    override fun a(adapter: d_2<Any, h>, view: View, position: Int) {
        if(listView.listAdapter[position].name == App.string(R.string.set2player2speed)){
            DiaUtils.input(App.string(R.string.set2player2speed), AppInfo.videoLongSpeed) { inputString, _ ->
                AppInfo.videoLongSpeed = inputString
                // Saved under this key as typed, without validation.
                AppUtils2.putString("videoLongSpeed",inputString)
                listView.updateValue(position, inputString)
            }
        }
    }
}
