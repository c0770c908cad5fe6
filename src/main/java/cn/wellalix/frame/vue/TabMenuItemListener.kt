/*
 * Carries out a tab-menu choice for one catalog tab, using parent.qmList's pager items and tab
 * layout, which both index tabs by position. Moves swap the stored position values of two
 * neighbouring catalogs and then refresh the list. Rename and delete go through inner callbacks
 * that rewrite or remove every QmSql row whose catalogName matches the tab title before they
 * change the QmCatalogSql row. Those callbacks read position from the outer instance, so they act
 * on the tab that was long-pressed.
 */
package cn.wellalix.frame.vue

import android.content.ContentValues
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.TextOptions
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class TabMenuItemListener(val parent: TabManagerListener, val position:Int) : (Int) -> Unit {
    override fun invoke(shang: Int) {
        // The last tab (weifenlei, catalog 0) accepts no action. Any action on it shows a message
        // and stops before any lookup.
        if(position == parent.qmList.mTabLayout.tabCount-1) {
            DiaUtils.showMessage(App.getStringRes(R.string.weiFenLeiBuKeBianJi))
            return
        }
        // The tab title is also the catalogName key stored in QmSql rows; a null title becomes an
        // empty string.
        val catalogName = parent.qmList.nPagerAdapter.items[position].title ?: ""
        when(shang) {
            0->{
                val catalog = parent.qmList.nPagerAdapter.items[position].id
                val title = parent.qmList.nPagerAdapter.items[position].title
                VueQmList.showCatalogManager(parent.qmList,catalog,title ?: "")
            }
            1->{
                val message = App.getStringRes(R.string.edit)
                val hint = App.getStringRes(R.string.name)
                DiaUtils.showTextDialog(
                    message,
                    hint,
                    catalogName,
                    RenameCatalogListener(catalogName))
            }
            2->{
                // The first tab has no left neighbour, so moving it left stops here.
                if(position == 0){
                    return
                }
                // Swaps with the left neighbour: for position 2, this catalog's stored position
                // becomes 1 and the catalog at index 1 gets 2.
                val qmCatalogSql2 = ContentValues()
                qmCatalogSql2.put("position",position-1)
                LitePal.update(QmCatalogSql::class.java,qmCatalogSql2,parent.qmList.nPagerAdapter.items[position].id.toLong())
                val qmCatalogSql1 = ContentValues()
                qmCatalogSql1.put("position",position)
                LitePal.update(QmCatalogSql::class.java,qmCatalogSql1,parent.qmList.nPagerAdapter.items[position-1].id.toLong())
                parent.qmList.refresh()
            }
            3->  {
                // Since the last tab was already rejected, tabCount-2 is the rightmost tab that
                // can be acted on, so moving it right stops here.
                if(position == parent.qmList.mTabLayout.tabCount-2) {
                    return
                }
                // Swaps with the right neighbour: for position 1, this catalog gets 2 and the
                // catalog at index 2 gets 1.
                val qmCatalogSql2 = ContentValues()
                qmCatalogSql2.put("position",position+1)
                LitePal.update(QmCatalogSql::class.java,qmCatalogSql2,parent.qmList.nPagerAdapter.items[position].id.toLong())
                val qmCatalogSql1 = ContentValues()
                qmCatalogSql1.put("position",position)
                LitePal.update(QmCatalogSql::class.java,qmCatalogSql1,parent.qmList.nPagerAdapter.items[position+1].id.toLong())
                parent.qmList.refresh()
            }
            4->{
                val tips = App.getStringRes(R.string.engine_tips_deleteCatalog)
                val note = ""
                val deleteUp = App.getStringRes(R.string.confirm)
                val cancel = App.getStringRes(R.string.cancel)
                val deleteDown = App.getStringRes(R.string.engine_all_delete)

                // DeleteCatalogListener acts only on choice 0 or 2 and ignores every other choice.
                App.runOnCurrentActivity(TextOptions(note, tips, deleteUp, DeleteCatalogListener(catalogName), cancel, deleteDown))
            }
        }
    }
    /**
     * Removes this tab's catalog. Choice 0 keeps the catalog's items by renaming their catalogName
     * to the weifenlei name; choice 2 deletes the items as well. In both cases the QmCatalogSql
     * row at the outer position is then deleted and the list is refreshed.
     */
    inner class DeleteCatalogListener(val tabName: String) : (Int) -> Unit {
        override fun invoke(shang: Int) {
            when (shang) {
                0 -> {
                    App.toast("删除")
                    val af = ContentValues()
                    af.put("catalogName", App.getStringRes(R.string.weifenlei))
                    // Items are matched by tabName, the title captured when the menu entry was
                    // chosen.
                    LitePal.updateAll(QmSql::class.java, af, "catalogName=?", tabName)
                    LitePal.delete(QmCatalogSql::class.java, parent.qmList.nPagerAdapter.items[position].id.toLong())
                    parent.qmList.refresh()
                }
                2 -> {
                    App.toast("全部删除")
                    LitePal.deleteAll(QmSql::class.java, "catalogName=?", tabName)
                    LitePal.delete(QmCatalogSql::class.java, parent.qmList.nPagerAdapter.items[position].id.toLong())
                    parent.qmList.refresh()
                }
                else -> {

                }
            }
        }
    }
    /**
     * Rename callback for the tab's catalog. It updates the items and the catalog row in storage,
     * then the pager item and tab title on screen, without refreshing the list.
     */
    inner class RenameCatalogListener(val tabName: String) : (String, String) -> Unit {
        override fun invoke(inputName: String, tabTag: String) {
            // A name that is empty after trimming is rejected here. Everything stored below uses
            // the trimmed input.
            if (inputName.trim().isEmpty()) {
                App.toast(App.getStringRes(R.string.notNullName))
                return
            }
            val find = LitePal.where("name=?", inputName.trim()).count(QmCatalogSql::class.java)
            // A name already used by a catalog, or equal to the weifenlei name, ends the rename
            // quietly with no toast and no change.
            if (find > 0 || inputName.trim() == App.getStringRes(R.string.weifenlei)) {
                return
            }
            val af = ContentValues()
            af.put("catalogName", inputName.trim())
            // The items move to the new name first, matched by the old tabName; after that the
            // catalog row is renamed by its id.
            LitePal.updateAll(QmSql::class.java, af, "catalogName=?", tabName)
            val af2 = ContentValues()
            af2.put("name", inputName.trim())
            LitePal.update(QmCatalogSql::class.java, af2, parent.qmList.nPagerAdapter.items[position].id.toLong())
            // The pager item keeps the new title so later menu actions on this tab use the new
            // name as their catalogName key.
            parent.qmList.nPagerAdapter.items[position].title = inputName.trim()
            val tabLayout: SlidingTabLayout = parent.qmList.mTabLayout
            val titles = tabLayout.mTitles
            // only update the tab title when the index is within the title list
            if (titles != null && titles.size > position && position >= 0) {
                tabLayout.mTitles[position] = inputName.trim()
                tabLayout.notifyDataSetChanged()
            }
        }
    }
}
