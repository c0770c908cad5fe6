package cn.wellalix.frame.vue.setup

import cn.wellalix.config.AppInfo
import lib.config.data.prefs.putBoolean

/**
 * Stores a search switch toggle by row position, following the row order of
 * VueSetupSearchListLoader. Position 0 and any position outside 1 to 7 are ignored.
 */
object VueSetupSearchSwitchListener : (Boolean, Int) -> Unit {

    override fun invoke(p1: Boolean, position: Int) {
        when(position){
            //点击记录进行搜索
            1 -> "clickRecord2Search".putBoolean(p1)
            //点击引擎进行搜索
            2 -> "clickEngine2Search".putBoolean(p1)
            //显示系统复制内容
            3 -> "showSystemCopyContent".putBoolean(p1)
            //点击非内容时退出搜索
            4 -> "clickNullContentExitSearch".putBoolean(p1)
            //关闭搜索提示
            5 -> {
                // Unlike the other positions, this one sets an AppInfo field instead of calling
                // putBoolean on a key.
                AppInfo.closeSearchTips = p1
            }
            //搜索同时搜索书签
            6 ->{
                "searchBookmarkRecord".putBoolean(p1)
            }
            //搜索同时搜索历史浏览记录
            7 ->{
                "search2History".putBoolean(p1)
            }
        }

    }

}
