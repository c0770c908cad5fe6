package cn.wellalix.dialog

import android.view.View
import cn.wellalix.config.sql.WebsiteSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Row 0 of the website settings list is the UA: tapping it asks for a new value, shows it in the
 * row and saves it to the host's record at once. The other rows are switches and need no click.
 */
internal class WebsiteItemClickListener(
    private val listView: EdListView,
    private val webSql: WebsiteSql
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (position != 0) return
        DiaUtils.showTextDialog("UA", "ua", listView.getItemValue(0)) { td0, _ ->
            listView.setItemValue(0, td0)
            webSql.ua = td0
            webSql.save()
        }
    }
}
