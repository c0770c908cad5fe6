/*
 * Save callback for a bookmark dialog: it writes the name, url, icon and catalog into the given
 * Bookmark, saves it and passes the save result to event. If the name or url is empty it shows a
 * toast and never calls event.
 */
package cn.wellalix.utils

import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.nr19.mbrowser.R

class EditWebBookmarkSave(
    private val sql:Bookmark,
    private val event:(ok:Boolean)->Unit
):(String,String,String,Int,String)->Unit {
    override fun invoke(n: String, url: String, img: String, catalogId: Int, catalogName: String) {
        if (!AppUtils2.isEmpty(n) && !AppUtils2.isEmpty(url)) {
            sql.apply {
                catalog = catalogId
                name = n
                this.url = url
                this.img = img
            }
            event(sql.save())
        } else {
            App.toast(App.getStringRes(R.string.tipsNotNullTitleAndUrl))
        }
    }
}
