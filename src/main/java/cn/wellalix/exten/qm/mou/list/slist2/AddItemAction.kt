/*
 * Builds one collapsible section of tag links for a sort list and appends it to the list's root
 * view. When invoked with an activity, it inflates the section layout and fills a QrunHostItem
 * with copies of the list's variables, plus CODE and a url. It then runs the list rule on code and
 * turns each matched entry into a tag with a title and a resolved url. Clicking a tag passes the
 * host item that the sort list builds for that position to QmManager.loadTarget.
 */
package cn.wellalix.exten.qm.mou.list.slist2

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.render.slist.SortListView
import app.rule.RuleEngine
import app.ui.UrlParser
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import app.ui.AppUtils2

/**
 * Used as a function of BrowserActivity. name labels the section and code is the rule text
 * evaluated against the sort list's configured keys.
 */
internal class AddItemAction(
    val sortList: SortListView,
    val name: String,
    val code:String,
    val index: Int
) : (BrowserActivity)->Unit{
    override fun invoke(activity: BrowserActivity) {
        val inflate = View.inflate(sortList.context, R.layout.qm_vue_mou_dls, null)
        // The hidediv view shows or hides frame, which later holds the tag list, so the whole list
        // collapses as one.
        inflate.findViewById<View>(R.id.hidediv).setOnClickListener {
            AppUtils2.switchVisibility(it,inflate.findViewById(R.id.frame))
        }
        val nameView = inflate.findViewById<TextView>(R.id.name)
        nameView.text = name
        val item = QrunHostItem()
        // A new list of copies, so setting CODE or url below changes neither nEnList nor its items.
        item.vars = arrayListOf<OItem>().apply {
            addAll(sortList.nVarHelper.nEnList.map { OItem(it.a, it.v) })
        }
        // Put CODE into the vars, replacing the value of an entry with the same key
        val codeItem = OItem("CODE",code)
        // Replace-or-append on AppUtils2.eq keys: only the first match is updated, so vars holding
        // CODE=old becomes CODE=code with no second entry.
        val vars = item.vars ?: arrayListOf()
        var codeSet = false
        for (oItem in vars) {
            if (AppUtils2.eq(oItem.a, codeItem.a)) {
                oItem.v = codeItem.v
                codeSet = true
                break
            }
        }
        if (!codeSet) vars.add(codeItem)
        item.vars = vars

        // Host url: the net url, else the host's "url" var
        val nHost = sortList.nHost
        // When net is null, url starts as an empty string, so the var lookup runs. If no "url" var
        // is found, url ends up null and no url entry is added.
        var url: String? = if (nHost.net != null) nHost.net!!.url else ""
        if (url.isNullOrEmpty()) {
            val hostVars = nHost.vars
            url = if (hostVars != null && !AppUtils2.isEmpty("url")) {
                hostVars.find { it.a == "url" }?.v
            } else null
        }
        if (url != null) {
            val urlItem = OItem("url",url)
            val urlVars = item.vars ?: arrayListOf()
            var urlSet = false
            for (oItem in urlVars) {
                if (AppUtils2.eq(oItem.a, urlItem.a)) {
                    oItem.v = urlItem.v
                    urlSet = true
                    break
                }
            }
            if (!urlSet) urlVars.add(urlItem)
            item.vars = urlVars
        }
        item.net = sortList.nNex.netItem
        val tagListView = TagListView(sortList.context)
        tagListView.applyStyle(R.layout.item_tag)
        // The clicked index i and tagListView go to createHostItem, and the target comes from
        // listView.itemtarget.
        tagListView.setOnItemClickListener { _, i, _ ->
            QmManager.loadTarget(
                sortList.nEvent.getName(),
                sortList.listView.itemtarget,
                sortList.createHostItem(tagListView,i)
            )
        }
        // A null rule result records an error and returns before the section is attached, so
        // nothing is shown for this code.
        val list = RuleEngine.applyRule(code,sortList.sourceConfig.listKey,sortList.nVarHelper,sortList.errorListener)
        if (list == null) {
            sortList.errorListener.addRecord("未定义接口变量", "未定义接口变量 [列表] ", "")
            return
        }
        for (entry in list) {
            val title = RuleEngine.applyRuleText(entry,sortList.sourceConfig.name,sortList.nVarHelper,sortList.errorListener)
            var itemUrl = RuleEngine.applyRuleText(entry,sortList.sourceConfig.url,sortList.nVarHelper,sortList.errorListener)
            // Relative entry urls are resolved against the sort list's baseUrl.
            itemUrl = UrlParser.resolveUrl(itemUrl,sortList.nNex.baseUrl)
            tagListView.addItem(
                ListItem(
                    title,
                    ""
                ).apply { url = itemUrl }
            )
        }
        inflate.findViewById<FrameLayout>(R.id.frame).addView(tagListView)
        sortList.apply {
            sortEntries.add(
                SortListView.SortEntry()
            )
        }

        // The section is attached only after every tag has been added.
        sortList.root.addView(inflate)
    }
}
