/*
 * Shows the resource requests recorded by a browser page as a filterable list, and offers actions
 * on each entry. loadContent reads a JSON list of WebResItem from the page identified by pageSign,
 * sorts each URL into a category code by file extension, and adds the entries that match the
 * selected category. The type button changes that category and reloads the list. Typing in the
 * search box narrows whatever is currently loaded. Tapping an entry opens a menu to open,
 * download, copy, hand off to another app, or add an ad-block rule.
 */
package cn.wellalix.page.local

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.ui.AppUtils2
import app.ui.UrlParser
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.pages.local.BaseFramePage
import app.ad.filter.AdFilterManager
import cn.wellalix.config.App
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import app.util.text.StringHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.nr19.u.view.list.i.IListView

// views of R.layout.lpage_logcat, looked up by id
private val android.view.View.editRetrieval get() = findViewById<android.widget.EditText>(R.id.editRetrieval)!!
private val android.view.View.listView get() = findViewById<cn.nr19.u.view.list.i.IListView>(R.id.listView)!!
private val android.view.View.buttonType get() = findViewById<android.view.View>(R.id.buttonType)!!
private val android.view.View.textType get() = findViewById<android.widget.TextView>(R.id.textType)!!

class LogcatLpage(context: Context) : BaseFramePage(context){

    /**
     * Index into typeNames, where 0 means all. Values 1 to 3 and 5 are compared with the type2
     * code of each item, and 4 selects entries that have an ad rule.
     */
    private var selectType = 0;

    /**
     * Identifies which page of the current window loadContent asks for its "logcat" content. It
     * must be set before loadContent runs, or no page is found.
     */
    var pageSign = "";

    init {
        inflate(context, R.layout.lpage_logcat,this)
        editRetrieval.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val keyword = p0.toString()
                // 首次过滤时备份完整列表，清空关键词后再恢复
                if (listView.searchBackupList == null) {
                    val backup = ArrayList<IListItem>()
                    listView.searchBackupList = backup
                    backup.addAll(listView.itemList)
                }
                listView.itemList.clear()
                // An empty keyword puts the full list back and drops the backup, so the next
                // search takes a fresh copy.
                if (StringHelper.isEmpty(keyword)) {
                    listView.itemList.addAll(listView.searchBackupList!!)
                    listView.searchBackupList = null
                } else {
                    for (item in listView.searchBackupList!!) {
                        if (!StringHelper.isEmpty(item.name)) {
                            // The match is a case-sensitive substring test on the displayed name,
                            // which includes the HTML markup and the extension prefix as well as
                            // the URL.
                            if (item.name!!.contains(keyword)) {
                                listView.itemList.add(item)
                            }
                        }
                    }
                }
                listView.refreshList()
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        // 类型选择按钮
        buttonType.setOnClickListener {
            // Receives the menu position, which is the same as the typeNames index, and reloads
            // the list under the new category.
            val listener:(Int)->Unit = {
                setCurSelectType(it)
                loadContent()
                textType.text = typeNames[it]
            }
            val menu = ArrayList<IListItem>()
            for (name in typeNames) menu.add(IListItem(name))
            DiaUtils.redio_mini(menu, listener,null,
                120, UView.getX(it),UView.getY(it))
        }
        listView.columnCount = 1
        IListView.configure(listView, R.layout.item_logcat)
        // Every row tap is handled by ItemClickListener.
        listView.nAdapter!!.setOnItemClickListener(ItemClickListener(context))
        listView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun loadContent(){
        listView.clearItems()
        var json: String? = null
        try {
            // Any failure while looking up the window or page, or a missing page, leaves json
            // null. The empty string passed below then makes Gson return null, so the list stays
            // empty.
            json = App.browserActivity!!
                .getCurrentWindow()?.findPage(pageSign)?.getPageContent("logcat")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val type = object : TypeToken<List<WebResItem>>(){}.type
        Gson().fromJson<List<WebResItem>>(json?:"",type)?.forEach {
            val item = IListItem()
            val ext = UrlParser.getExtension(it.url)
            // Each extension group gets a type2 code: media 1, pictures 2, scripts 3 and
            // everything else 5.
            when(ext){
                "js","jsp","min.js" ->{
                    item.imgId = R.mipmap.ic_file_js
                    item.type2 = 3
                }
                "gif","jpg","png" ->{
                    item.img = it.url
                    item.type2 = 2
                }
                "avi","ts","mp4","mp3","m4a","m3u8" ->{
                    item.imgId = R.mipmap.ic_video
                    item.type2 = 1
                }
                else ->{
                    item.imgId = R.drawable.ic_browser
                    item.type2 = 5
                }
            }
            // An item is shown when the category is all, when its type2 code equals the category,
            // or when the category is block and the item has an ad rule. For example, with
            // selectType 3, a URL ending in .js (type2 3) is shown and a .png (type2 2) is not.
            if(selectType<1 || item.type2 == selectType || (selectType == 4 && it.adReg != null)){
                if(StringHelper.isBlank(ext))
                    item.name = ""
                else
                    item.name = "<font color=\"#008500\">$ext  </font> "
                item.name += it.url
                item.url = it.url
                // b marks entries that already match an ad rule. Such entries are drawn struck
                // through, and the add-rule action skips them.
                item.b = it.adReg!=null
                if(item.b){
                    item.name = "<del>"+item.name+"</del>"
                }
                listView.addItem(item)
            }
        }
    }

    private val typeNames = arrayOf(
        App.getStringRes(R.string.all),
        App.getStringRes(R.string.media),
        App.getStringRes(R.string.pic),
        App.getStringRes(R.string.script),
        App.getStringRes(R.string.block),
        App.getStringRes(R.string.other)
    )

    /**
     * Updates the category and its label but does not reload the list. The caller does that.
     */
    private fun setCurSelectType(c:Int){
        selectType = c
        textType.text = typeNames[c]
    }

    inner class ItemClickListener(
        private val context: Context
        ):BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(
            adapter: BaseQuickAdapter<Any, BaseViewHolder>,
            view: View, pos: Int) {
            // Positions that have no item are ignored. The popup is placed at listView.nDownX
            // horizontally and at the tapped row vertically.
            val item = listView.getItem(pos)?:return
            val x = listView.nDownX
            val y = UView.getY(view)
            val listener:(Int)->Unit = menu@{
                // The position maps to the names array below: 0 open, 1 download, 2 copy, 3 open
                // URL, 4 open URL 2, 5 add ad-block rule.
                when (it) {
                    0 ->
                        Manager.loadUrl(item.url!!)
                    1 -> { // 下载
                        var url: String? = item.url!!
                        if (url!!.contains("?")) url = substringBefore(url, "?")
                        WebUtils.downloadFile(
                            substringAfterLast(url!!, "/"), item.url!!
                        )
                    }
                    2 -> { // 复制
                        AppUtils2.copyToClipboard(context,item.url)
                        App.toast(App.getStringRes(R.string.tipsCopyComplete))
                    }
                    3 ->
                        Manager.loadUrl(item.url?:"")
                    4 -> { // 使用浏览器打开
                        if(item.type2 == 1){
                            try {
                                val intent = Intent("android.intent.action.VIEW")
                                intent.setDataAndType(Uri.parse(item.url), "video/*")
                                context.startActivity(intent)
                                return@menu
                            } catch (e: Exception) {
                                // 失败则改用普通方式打开
                            }
                        }
                        try {
                            val url = item.url
                            // URLs that are null or shorter than five characters are not passed to
                            // another app.
                            if(url == null || url.length <5) return@menu
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(url)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    5 -> // AdBlock 添加
                        if(!item.b) DiaUtils.showTextDialog(
                            App.getStringRes(R.string.addRule),
                            "rule", item.url?:""
                        ) { td0, _ ->
                            if(td0.isEmpty())
                                return@showTextDialog
                            // An empty rule from the dialog is ignored. Otherwise the item is
                            // marked as blocked and the rule is handed to AdFilterManager.
                            item.b = true
                            AdFilterManager.addRule(td0)
                            App.toast(App.getStringRes(R.string.complete))
                        }
                }
            }
            val names = arrayOf(
                App.getStringRes(R.string.open),
                App.getStringRes(R.string.download),
                App.getStringRes(R.string.name_copy_url),
                App.getStringRes(R.string.open_url),
                App.getStringRes(R.string.open_url)+"2",
                App.getStringRes(R.string.adblock_add)
            )
            val menu = ArrayList<IListItem>()
            for (name in names) menu.add(IListItem(name))
            DiaUtils.redio_mini(menu, listener,
                null,120, x,y)
        }
    }

}
