/*
 * Acts as a callback that takes a sign, finds the QmSql with that sign and names its catalog after
 * the captured QSql's sort.
 */
package cn.wellalix.config

import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.sql.old.QSql
import cn.wellalix.config.sql.old.QzSortSql
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class CatalogNameSetter(private val q:QSql): (String)->Unit
{
    override fun invoke(sign: String) {
        val qm = LitePal.where("sign=?",sign).findFirst(QmSql::class.java)
        qm?.let { s->
            if(q.id!=0){
                val sort = LitePal.find(QzSortSql::class.java,q.sort.toLong())
                // When q.sort has no QzSortSql row, it falls back to R.string.weifenlei.
                s.catalogName = sort?.name ?: App.getStringRes(R.string.weifenlei)
                s.save()
            }
        }
    }
}
