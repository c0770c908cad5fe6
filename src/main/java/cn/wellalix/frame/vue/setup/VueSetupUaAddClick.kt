/*
 * Handles clicks that add a UaSql entry: it opens an input dialog asking for a name and a value,
 * and on confirm stores a new UaSql record and appends a matching item to the ListView it was
 * given.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.InputDialog
import cn.wellalix.utils.InputListener
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R

class VueSetupUaAddClick(private val listView: ListView):View.OnClickListener{
    override fun onClick(view: View?) {
        App.runOnCurrentActivity(InputDialog(App.getStringRes(R.string.edit),App.getStringRes(R.string.name),""
            ,1,App.getStringRes(R.string.value),""
            , null
            , null
            , confirm = App.getStringRes(R.string.add)
            , cancel = App.getStringRes(R.string.cancel)
            , listener = InputListener{ v,vv->
                if(org.apache.commons.lang3.StringUtils.isBlank(v) || org.apache.commons.lang3.StringUtils.isBlank(vv)){
                    // Input is rejected when either field is null, empty or whitespace only, so
                    // nothing is saved and the list stays unchanged.
                    App.toast(App.getStringRes(R.string.tipsValueNotNull))
                    return@InputListener
                }
                val add = UaSql(v,vv)
                add.save()
                // The id is read only after save(), so the item carries the stored record's id,
                // which VueSetupUaItemClick later uses to find and delete that record.
                val item = ListItem(add.id.toInt(),add.name).apply {
                    msg = add.value
                }
                listView.addItem(item)
            }
        ))

    }
}
