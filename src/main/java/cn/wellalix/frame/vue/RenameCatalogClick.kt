/*
 * Asks for a new catalog name and shows it in nameView without writing anything to the database.
 * The input is trimmed. An empty name, or one equal to oldName, is ignored. A name already used by
 * a QmCatalogSql row, or equal to the weifenlei string, is rejected with a toast.
 */
package cn.wellalix.frame.vue

import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class RenameCatalogClick(val oldName:String,val nameView:TextView) :View.OnClickListener{
    override fun onClick(view: View?) {
        DiaUtils.showSimpleInput(App.getStringRes(R.string.rename), App.getStringRes(R.string.name), {td0,_->
            if(td0.trim() == oldName || td0.trim() == ""){
                return@showSimpleInput
            }
            // The count matches an exact name, so "News" and "news" count as different names.
            if(LitePal.where("name=?",td0.trim()).count(QmCatalogSql::class.java) > 0
                    || td0.trim() == App.getStringRes(R.string.weifenlei)){
                App.toast(App.getStringRes(R.string.不可重名))
                return@showSimpleInput
            }else{
                nameView.text = td0.trim()
            }
        })
    }
}
