/*
 * Opens the element-tools screen for a list of editable rows and writes the returned values back
 * into it. Rows go out as JSON under "data" with request code 14, and the stored result callback
 * decodes the reply and matches rows by sign.
 */
package cn.wellalix.exten.qm.edit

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

class ElementToolsLauncher(
    private val defaultUrl: String?,
    private val targetList: EdListView,
) : (BrowserActivity) -> Unit {

    override fun invoke(it: BrowserActivity) {
        val intent = Intent(it, CssToolsActivity::class.java)
        intent.putExtra("url", defaultUrl)

        // Each row's name, sign and value are copied into a fresh DataItem, keeping list order.
        val temp: MutableList<DataItem> = ArrayList()
        for (ediItemd in targetList.list) {
            val dataItem = DataItem()
            dataItem.name = ediItemd.name
            dataItem.sign = ediItemd.sign
            dataItem.value = ediItemd.value
            temp.add(dataItem)
        }

        intent.putExtra("data", Gson().toJson(temp))
        it.startActivityForResult(intent, 14)
        // Acts only when resultCode is 14 and an Intent came back; otherwise the rows stay as they
        // were.
        it.activityResultCallback = { requestCode, resultCode, data ->
            if (resultCode == 14) {
                if (data != null) {
                    val json = data.getStringExtra("data")
                    try {

                        val dataItems = Gson().fromJson<List<DataItem>>(json ?: "", object :
                            TypeToken<List<DataItem>>() {}.type)

                        // A returned item updates every row with the same sign; items with no
                        // matching sign change nothing.
                        for (dataItem in dataItems) {
                            for (ediItem in targetList.list) {
                                if (ediItem.sign == dataItem.sign) {
                                    ediItem.value = dataItem.value
                                }
                            }
                            targetList.setData()
                        }
                    } catch (e:Exception){
                        // Any failure while decoding or applying shows a generic error tip.
                        DiaUtils.showMessage(App.getString(R.string.tips_error))
                    }

                }
            }
        }
    }
}
