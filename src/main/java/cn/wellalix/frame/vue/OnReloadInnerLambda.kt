/*
 * Loads every saved QmSql row in ascending position order and attaches each to the pager page
 * whose title equals the row's catalog name. A row whose catalog has no page is renamed to the
 * unfiled catalog, saved, and added to the last page. It relies on OnReloadLambda having rebuilt
 * the pages first, with the unfiled page last.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import android.content.ContentValues
import org.litepal.LitePal
import cn.nr19.mbrowser.R

class OnReloadInnerLambda(
    private val onReload: OnReloadLambda
) : () -> Unit {
    override fun invoke() {
        LitePal.order("position asc")
            .find(QmSql::class.java).forEach {
                // This records whether a page matched. The first page with an equal title takes
                // the row, so duplicate titles only fill the earliest page.
                var has = false
                for (page in onReload
                    .list
                    .nPagerAdapter
                    .list) {
                    if (page.title == it.catalogName){
                        onReload.list.addQmItem(
                            page.view,
                            it
                        )
                        has = true
                        break
                    }
                }
                //本地分类已经删除，自动归属未分类
                if (!has){
                    it.catalogName = App.stringRes(R.string.weifenlei)

                    // Only the catalogName column is updated, keyed by the row id.
                    ContentValues().apply {
                        put("catalogName", it.catalogName)
                        LitePal.update(QmSql::class.java,this,it.id)
                    }

                    // The last page is the unfiled one, because OnReloadLambda creates it after
                    // the stored catalogs.
                    onReload.list.addQmItem(
                        onReload.list.nPagerAdapter.list.last().view,
                        it
                    )

                }
            }
    }
}
