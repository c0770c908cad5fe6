/*
 * Builds one foldable section of a sort list and appends it to the list's root layout. Tapping the
 * header toggles the inner frame. A QrunHostItem is given a copy of the list's variables plus POS,
 * CODE and, when one is found, a url. QmManager turns that item into a module view, which goes
 * into the frame, and its holder is registered in itemHolders.
 */
package cn.wellalix.exten.qm.mou.list.slist

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.AppUtils2 as SerializeUtils
import app.net.state.putItem
import app.ui.sortlist.SortListView
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.exten.qm.mou.list.list.QmvList
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.mbrowser.R
import com.blankj.utilcode.util.CloneUtils
import com.blankj.utilcode.util.GsonUtils
import app.ui.AppUtils2
import androidx.appcompat.app.AppCompatActivity

/**
 * Nothing is built when this is called; the inflate, item setup and append run only when the
 * returned lambda is invoked.
 */
fun AddItemAction(sortListView: SortListView, name: String, index: Int, code: String) = { it: AppCompatActivity ->
    val view = View.inflate(sortListView.context, R.layout.qm_vue_mou_dls, null)
    view.findViewById<View>(R.id.hidediv).setOnClickListener { v ->
        AppUtils2.toggleFold(v, view.findViewById<View>(R.id.frame))
    }
    view.findViewById<TextView>(R.id.name).text = name
    val item = QrunHostItem()
    item.vars = CloneUtils.deepClone(sortListView.nVarHelper.nEnList, GsonUtils.getListType(OItem::class.java))
    item.vars = item.vars.putItem(OItem("POS", index.toString()))
    item.vars = item.vars.putItem(OItem("CODE", code))
    // the host's net url, else its "url" variable
    val host = sortListView.nHost
    var url: String? = if (host.net != null) host.net!!.url else ""
    if (url.isNullOrEmpty()) {
        // An empty net url is turned into null, so no url variable is added unless a variable
        // named "url" is found below.
        url = null
        val vars = host.vars
        if (vars != null && !AppUtils2.isEmpty("url")) {
            for (v in vars) {
                // The first variable named "url" wins.
                if (v.a == "url") {
                    url = v.v
                    break
                }
            }
        }
    }
    url?.let {
        item.vars = item.vars.putItem(OItem("url", it))
    }
    if (sortListView.nNex.netItem != null) {
        // The list's NetItem is copied so each created module holds its own instance.
        item.net = SerializeUtils.serializeCopy(sortListView.nNex.netItem) as NetItem
    }
    val holder = SortListView.ItemHolder()
    holder.view = QmManager.createMou(
        sortListView.context, true,
        sortListView.mouItem!!,
        item,
        sortListView.nEvent,
        sortListView.errorListener
    )?.apply {
        // Only QmvList modules are given the section name.
        if (this is QmvList) {
            this.nameme = name
        }
    }
    sortListView.itemHolders.add(holder)
    try {
        // The holder is registered even when creation returned null; that case gets a placeholder
        // error text instead.
        if (holder.view != null) {
            view.findViewById<FrameLayout>(R.id.frame).addView(holder.view)
        } else {
            view.findViewById<FrameLayout>(R.id.frame).addView(
                (View.inflate(sortListView.context, R.layout.page_error, null) as TextView).apply {
                    text = "数据不对"
                }
            )
        }
    } catch (e: Exception) {
        // A failure while filling the frame is only printed, and the section is still appended to
        // rootLayout.
        e.printStackTrace()
    }
    sortListView.rootLayout!!.addView(view)
}
