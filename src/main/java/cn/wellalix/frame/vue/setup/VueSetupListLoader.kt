/*
 * Fills the settings list with its entries in display order, each labelled from a string resource,
 * then refreshes the list through the browser activity. It implements ()->Unit, so it can be
 * passed wherever a plain callback is expected. The labels must stay identical to those
 * VueSetupItemClickListener compares against, because taps are dispatched by name.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class VueSetupListLoader(
    private val listView: EdListView
):()->Unit{
    override fun invoke() {
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.set2ui)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.set2a)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.隐私设置)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.搜索设置)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.set2player)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.adblock)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.script_setup)
            )
        )
        // This entry takes a different first argument from the others. VueSetupItemClickListener
        // has no branch for its label, so a tap on it triggers nothing.
        listView.add(
            EdListItem(
                8,
                App.getStringRes(R.string.other)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.set2data)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.clearCache)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.appHelp)
            )
        )
        listView.add(
            EdListItem(
                5,
                App.getStringRes(R.string.appAbout)
            )
        )
        // The refresh runs only after every entry has been added, so the list redraws once with
        // the full set.
        App.runOnBrowserActivity {
            listView.refresh()
        }
    }
}
