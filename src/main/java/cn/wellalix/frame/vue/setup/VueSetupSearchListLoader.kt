/*
 * Fills the search settings list with one numeric row followed by seven switch rows. Each row
 * shows its stored preference value, or the given fallback when nothing is stored. The row order
 * fixes the positions used by VueSetupSearchItemClickListener (position 0) and
 * VueSetupSearchSwitchListener (positions 1 to 7), so reordering rows means updating both.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import lib.config.data.prefs.getBoolean
import lib.config.data.prefs.getInt

/**
 * 搜索设置
 */
class VueSetupSearchListLoader(val listView: EdListView) : Function0<Unit> {

    override fun invoke() {

        // Type 6 value row at position 0; it shows 10 when msoThreadNumber is unset.
        listView.addItem(EdListItem(6,App.getStringRes(R.string.search_msou_thread),"msoThreadNumber".getInt(10).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search_record2search),"clickRecord2Search".getBoolean(true).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search_engine2search),"clickEngine2Search".getBoolean(true).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search_displayCopyContent),"showSystemCopyContent".getBoolean(true).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search_clickNull2Exit),"clickNullContentExitSearch".getBoolean(false).toString()))

        // Position 5 reads the closeSearchTips preference, but the switch handler for that
        // position writes AppInfo.closeSearchTips.
        listView.addItem(EdListItem(2,App.getStringRes(R.string.search_closeSearchTips),"closeSearchTips".getBoolean(false).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search2Bookmark),"searchBookmarkRecord".getBoolean(false).toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.search2History),"search2History".getBoolean(false).toString()))

    }
}
