/*
 * Dialog callback that rejects an empty name with a toast; otherwise it saves a new QmCatalogSql
 * with that name and refreshes the given VueQmList.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.nr19.mbrowser.R

class CreateCatalogListener(val qmList: VueQmList):(String, String)->Unit {
    override fun invoke(name: String, tag: String) {
        if(name.isEmpty()){
            App.toast(App.getStringRes(R.string.notNullName))
            return
        }
        QmCatalogSql(name).save()
        qmList.refresh()
    }
}
