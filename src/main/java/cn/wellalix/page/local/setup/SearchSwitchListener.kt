/*
 * Saves a search settings switch when it is toggled, choosing the preference key by row position.
 * Positions match the order in which SearchSettingsItems adds rows, and position 0 or any other
 * index is ignored.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.wellalix.config.SearchTipsCloser as CloseSearchTipsAction

import app.ui.AppUtils2 as Prefs

object SearchSwitchListener: (Boolean, Int) -> Unit {

    override fun invoke(isChecked: Boolean, position: Int) {
        when(position){
            //从搜索框点击历史进搜索
            1->Prefs.putBoolean("clickRecord2Search",isChecked)
            //从搜索框点击引擎进搜索
            2->Prefs.putBoolean("clickEngine2Search",isChecked)
            //搜索框展示复制的内容
            3->Prefs.putBoolean("showSystemCopyContent",isChecked)
            //搜索框点击空内容退出搜索
            4->Prefs.putBoolean("clickNullContentExitSearch",isChecked)
            //关闭搜索提示
            5->{
                Prefs.putBoolean("closeSearchTips",isChecked)
                // This is the only switch that also posts CloseSearchTipsAction through App, and
                // it does so after saving the new state.
                App.post(CloseSearchTipsAction)
            }
            //搜索书签记录
            6->{
                Prefs.putBoolean("searchBookmarkRecord",isChecked)
            }
        }
    }

}
