/*
 * Click handler that asks for a new catalog name, checks it, and shows an accepted name in the
 * given TextView without writing it to the database.
 */
package cn.wellalix.frame.view

import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import org.litepal.LitePal

//点击后弹出重命名输入框
class ManagerCatalogRenameListener(
    private val originalName: String,
    private val nameView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        DiaUtils.input(
            App.getString(R.string.rename),
            App.getString(R.string.name)
        ) { getA, getT ->
            if (getA.trim() == originalName || getA.trim() == "") {
                return@input
            }
            // The trimmed name clashes if any QmCatalogSql row already has it or if it equals the
            // weifenlei string.
            val isRepeat = (LitePal.where("name=?", getA.trim())
                .count(QmCatalogSql::class.java) > 0
                    || (getA.trim() == App.getString(R.string.weifenlei)))
            if (isRepeat) {
                App.toast(App.getString(R.string.不可重名))
                return@input
            }
            // The untrimmed input is shown, so " A " appears with its spaces.
            nameView.text = getA
        }
    }
}
