/*
 * Fills the settings list with its rows, then refreshes it on the browser thread. It is invoked as
 * a function, and each label must equal one that VueSetupItemClick compares against.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class VueSetupItems(
        private val listView:EdListView//列表控件 用于提供数据
):()->Unit{
    override fun invoke() {
        // The first argument is 5 for every entry that can be tapped and 8 only for the
        // R.string.other row, which no click branch matches.
        listView.add(EdListItem(5 ,App.getString(R.string.个性化)));
        listView.add(EdListItem(5 ,App.getString(R.string.通用设置)));
        listView.add(EdListItem(5 ,App.getString(R.string.隐私设置)));
        listView.add(EdListItem(5 ,App.getString(R.string.搜索设置)));
        listView.add(EdListItem(5 ,App.getString(R.string.广告拦截)));
        listView.add(EdListItem(5 ,App.getString(R.string.script_setup)));
        listView.add(EdListItem(8 ,App.getString(R.string.other)));
        listView.add(EdListItem(5 ,App.getString(R.string.setup_data)));
        listView.add(EdListItem(5 ,App.getString(R.string.setup_clearCache)));
        listView.add(EdListItem(5 ,App.getString(R.string.setup_help)));
        listView.add(EdListItem(5 ,App.getString(R.string.setup_about)));
        // The refresh is posted once, after all rows are added.
        App.runOnBrowser{
            listView.refresh()
        }
    }

}
