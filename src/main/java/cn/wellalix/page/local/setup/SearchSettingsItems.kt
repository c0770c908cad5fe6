/*
 * Fills an EdListView with the search settings rows when invoked, reading each row's current value
 * from preferences. Row order is a contract: position 0 is the thread count edited by
 * SearchItemClickListener, and positions 1–6 are the switches whose keys SearchSwitchListener
 * writes by the same index.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import app.ui.AppUtils2 as Prefs

/** 搜索设置项列表 */
class SearchSettingsItems(private val listView: EdListView): () -> Unit {

    /**
     * Unset preferences fall back to these defaults: thread count 10, true for clickRecord2Search,
     * clickEngine2Search, showSystemCopyContent and searchBookmarkRecord, and false for
     * clickNullContentExitSearch and closeSearchTips.
     */
    override fun invoke() {
        // 引擎线程数
        listView.addItem(EdListItem(6,
            App.getString(R.string.search_msou_thread),
            Prefs.getInt("msoThreadNumber",10).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_record2search),
            Prefs.getBoolean("clickRecord2Search",true).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_engine2search),
            Prefs.getBoolean("clickEngine2Search",true).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_displayCopyContent),
            Prefs.getBoolean("showSystemCopyContent",true).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_clickNull2Exit),
            Prefs.getBoolean("clickNullContentExitSearch",false).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_closeSearchTips),
            Prefs.getBoolean("closeSearchTips",false).toString()
        ))
        listView.addItem(EdListItem(2,
            App.getString(R.string.search_searchRecord),
            Prefs.getBoolean("searchBookmarkRecord",true).toString()
        ))
    }

}
