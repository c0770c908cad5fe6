/*
 * Builds the per-site settings view for a WebsiteDialog. It loads the stored record for the
 * dialog's host and shows a UA row and five switches. Each switch change is written straight back
 * to the database.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.sql.WebsiteSql
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

internal class WebsiteDialogLoader(private val dialog:WebsiteDialog):()->Unit {
    override fun invoke() {
        setUp()
    }

    private fun setUp() {
        // Looks up saved settings by host, and uses a new record when none exist, so the first
        // toggle inserts it through save().
        var webSql = LitePal.where("host=?",dialog.host).findFirst(WebsiteSql::class.java)
        if(webSql == null) webSql = WebsiteSql()
        webSql.host = dialog.host
        val mAttr = EdListView(dialog.ctx!!)
        mAttr.getNAdapter()?.setOnItemClickListener(
                WebsiteItemClickListener(
                        mAttr,
                        webSql
                )
        )
        // position 0 is the UA row, switches start at 1
        mAttr.getNAdapter()?.setNOnSwitchCheckedChangeListener { ison, position ->
            when(position){
                1 -> webSql.disableScript = ison
                2 -> webSql.disableJavascript = ison
                3 -> webSql.enableNoPicMode = ison
                4 -> webSql.disableOpenThirdApp = ison
                5 -> webSql.disableAdblock = ison
            }
            // Saves on every switch event, even when the position matches none of the fields
            // above.
            webSql.save()
        }
        dialog.setView(mAttr)
        dialog.setName(dialog.host)
        App.thread {
            mAttr.add(EdListItem(0,"UA", webSql.ua))
            mAttr.add(EdListItem(2, App.getString(R.string.disable)+dialog.getString(R.string.script), webSql.disableScript.toString()))
            // The JavaScript switch also shows as on whenever scripts are disabled. For example,
            // disableScript=true with disableJavascript=false still shows true.
            mAttr.add(EdListItem(2, App.getString(R.string.disable)+" JavaScript", (webSql.disableScript || webSql.disableJavascript).toString()))
            mAttr.add(EdListItem(2, App.getString(R.string.无图模式), webSql.enableNoPicMode.toString()))
            mAttr.add(EdListItem(2, App.getString(R.string.disableOpenThirdApp), webSql.disableOpenThirdApp.toString()))
            mAttr.add(EdListItem(2, App.getString(R.string.disableAdblock), webSql.disableAdblock.toString()))
        }
    }
}
