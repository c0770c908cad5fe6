/*
 * Sends an editable list's rows to CssToolsActivity and merges the edited values back. invoke
 * copies each row's name, sign and value into DataItem JSON and starts the activity with request
 * code 14. It then sets a result callback on the BrowserActivity, which copies returned values
 * onto rows with the same sign.
 */
package cn.wellalix.extensions.qm.edit

import android.content.Intent
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.activity.CssToolsActivity
import cn.wellalix.config.App
import cn.wellalix.config.item.DataItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ShowElementToolsAction(
    val defaultUrl: String,
    /**
     * 目标列表
     */
    val targetList: EdListView,
) : (BrowserActivity) -> Unit{
    override fun invoke(t: BrowserActivity) {

        val intent = Intent(t, CssToolsActivity::class.java)

        intent.putExtra("url",defaultUrl)
        val list = arrayListOf<DataItem>()
        targetList.list.forEach {
            list.add(DataItem().apply {
                name = it.name
                sign = it.sign
                value = it.value
            })
        }

        intent.putExtra("data", Gson().toJson(list))
        t.startActivityForResult(intent,14)

        // Assigning the callback replaces any earlier one on the activity. It acts only when
        // resultCode is 14, and requestCode is not checked.
        t.activityResultCallback = { requestCode, resultCode, data ->

            if(resultCode == 14) data?.apply {
                val str = getStringExtra("data") ?: ""

                try {
                    val list2 = Gson().fromJson<List<DataItem>>(str, object : TypeToken<List<DataItem>>() {}.type)
                    // A row takes a returned item's value when their signs match, and returned
                    // items with no matching row are ignored. refreshAll runs once per returned
                    // item, so an empty result refreshes nothing.
                    list2.forEach {
                        targetList.list.forEach {itt ->
                            if(itt.sign == it.sign) {
                                itt.value = it.value
                            }
                        }
                        targetList.refreshAll()
                    }
                }catch (e:Exception) {
                    // A missing or malformed "data" string ends here. Gson yields null for an
                    // empty string, so forEach then throws.
                    DiaUtils.toast(App.getString(R.string.tips_error))
                }
            }
        }
    }
}
