/*
 * Filters a HistoryListView's items live by the typed text. The first change copies the full list
 * into backupItems. Every later change rebuilds items from that copy, keeping names that contain
 * the text. Empty text restores everything and drops the copy, so the next search takes a fresh
 * snapshot.
 */
package cn.wellalix.frame.vue

import android.text.Editable
import android.text.TextWatcher
import app.ui.AppUtils2 as Utils
import cn.nr19.u.view.list.i.IListItem

class HistoryFilterWatcher(private val historyList: HistoryListView): TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        val key = s.toString()
        // The snapshot is taken only once per search, so each keystroke filters the full list
        // rather than the previous result.
        if(historyList.backupItems == null){
            historyList.backupItems = ArrayList<IListItem>()
            historyList.backupItems!!.addAll(historyList.items)
        }

        historyList.items.clear()
        if (Utils.isEmptyText(key)) { //关键词为空 全部显示
            historyList.items.addAll(historyList.backupItems!!) //从备用列表添加回来
            historyList.backupItems = null
        } else {
            for (item in historyList.backupItems!!) {

                //为空跳过
                if(Utils.isEmptyText(item.name)) continue
                //名字包含关键字
                if(item.name!!.contains(key)){
                    historyList.items.add(item)
                }

            }
        }


        // The adapter must be told, because items was changed in place.
        historyList.styleAdapter!!.notifyDataSetChanged()


    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {

    }
}
