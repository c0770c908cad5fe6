/*
 * Rebuilds the list's pages from scratch: one page per stored catalog in position order, then the
 * unfiled page, then item placement through OnReloadInnerLambda.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import androidx.appcompat.app.AppCompatActivity
import org.litepal.LitePal
import cn.nr19.mbrowser.R

class OnReloadLambda(val list: VueQmList) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        list.clearPages()

        list.nPagerAdapter.list.clear()
        LitePal.order("position asc")
            .find(QmCatalogSql::class.java).forEach {

                list.createQmList(
                    it.name ?: "未命名",
                    it.id
                )
            }

        // This page is added after the loop so that it is last, which OnReloadInnerLambda needs
        // for orphaned rows.
        list.createQmList(
            App.stringRes(R.string.weifenlei),
            0
        )

        OnReloadInnerLambda(this)()
    }
}
