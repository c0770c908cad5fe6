/*
 * Shows the stored web scripts as a list page and wires up its menus. The add button opens a menu
 * whose chosen index leads to creating a script from pasted text, importing from a local file or a
 * URL, or opening related pages through Manager.loadUrl. The click, long-press and selection
 * listeners find a row's script by passing the sign stored in that row's url field to
 * ScriptUtils.findBySign. Checking or unchecking a row sets the script's stop flag and saves it.
 * onPageHide rebuilds the rows from ScriptUtils.scripts; it runs at the end of init and again
 * after a script is created or deleted.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import app.pages.local.TitledFramePage
import app.ui.FileUtils
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.nr19.utils.android.UView
import cn.wellalix.widget.FileSelector
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import java.io.File
import java.io.FileInputStream
import app.ui.AppUtils2

/**
 * Page for managing scripts; all listeners are attached once, in init.
 */
class VueSetupScript(ctx:Context) : TitledFramePage(ctx, null) {

    /**
     * List of script rows; each row's url holds the script sign, not a web address, and is the key
     * used for every lookup.
     */
    val root = ListView(context);

    init {
        findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
        findViewById<View>(R.id.btnAdd).setOnClickListener {
            // The button's on-screen position is read so the popup menu can be placed next to it.
            val b = UView.getX(it)
            val m = UView.getY(it)
            // Menu callback: d1 is the index in items below, so the when branches must stay in the
            // same order as that array.
            val o: (Int)-> Unit = { d1 ->
                when(d1){
                    0->{
                        // Plain internal address with no query, unlike the file= and url= forms
                        // used by the import branches.
                        Manager.loadUrl("m:script")
                        onOpenPageListener?.invoke()
                    }
                    1->{
                        // Empty input is ignored. createScript runs on the single background
                        // thread; a false result shows a cancel toast, and true refreshes the list
                        // through onPageHide.
                        DiaUtils.showSimpleInput("JS Script",""){ td0, _ ->
                            if(td0.isNotEmpty()) {
                                App.runOnSingleThread {
                                    ScriptUtils.createScript(td0){
                                        if(!it){
                                            App.toast(App.getStringRes(R.string.tips_cancelHandle))
                                        }else{
                                            onPageHide()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    2->{
                        // The selector is given "js" as a filter; the chosen path is opened only
                        // if the file exists, and any exception during the check counts as
                        // missing.
                        FileSelector.show(ctx,{ td0 ->
                            var z = false
                            try {
                                z = File(td0).exists()
                            }catch (ex: Exception){
                            }
                            if(z) {
                                Manager.loadUrl("m:script?file=" + td0)
                                onOpenPageListener?.invoke()
                            }
                        },"js")
                    }
                    3->{
                        // Input is passed on as the url parameter only if UrlParser.isUrl accepts
                        // it; otherwise a toast is shown and nothing opens.
                        DiaUtils.showSimpleInput(App.getStringRes(R.string.script_menu_put2net),""){ td0, _ ->
                            if(UrlParser.isUrl(td0)){
                                Manager.loadUrl("m:script?url=" + td0)
                                onOpenPageListener?.invoke()
                            }else{
                                App.toast("输入地址有误")
                            }
                        }
                    }
                    4->{
                        Manager.loadUrl(App.getStringRes(R.string.getExt))
                        onOpenPageListener?.invoke()
                    }
                    5->{
                        // Confirmation callback: only answer 0 continues to the site.
                        val o1: (Int)->Unit = { td0 ->
                            if(td0 == 0) {
                                Manager.loadUrl("https://greasyfork.org/zh-CN/scripts");
                                onOpenPageListener?.invoke()
                            }
                        }
                        DiaUtils.text("GreasyFork 为知名油猴脚本分享网站，服务器在境外，国内访问很卡且会导致安装失败（一般多次尝试也可以安装成功），是否继续访问", o1)
                    }
                    6->{
                        Manager.loadUrl(App.getStringRes(R.string.urlScriptHelp));
                        onOpenPageListener?.invoke()
                    }
                }
            }
            // Menu labels, in the same order as the branches of o above.
            val items = arrayOf(
                    App.getStringRes(R.string.script_menu_create),
                    App.getStringRes(R.string.script_menu_put2copy),
                    App.getStringRes(R.string.script_menu_put2file),
                    App.getStringRes(R.string.script_menu_put2net),
                    App.getStringRes(R.string.获取扩展),
                    "GreasyFork",
                    App.getStringRes(R.string.name_help)
            )
            val list = ArrayList<ListItem>()
            // Only the index is used; each label becomes one ListItem.
            for ((i,_) in items.withIndex()){
                list.add(ListItem(items[i]))
            }
            // Shows the menu at the add button's position, with o as the selection callback.
            DiaUtils.redio_mini(list,o,null,120,b,m)
        }

        root.initList(R.layout.item_script)
        // Long press injects the script straight into the current web page
        root.nAdapter?.setOnItemLongClickListener { _, _, i ->
            if(!windowMode){
                return@setOnItemLongClickListener false
            }
            // The activity arrives as it; if the row has no sign or no matching script, the block
            // returns quietly.
            App.runOnBrowserActivity {
                val url = root.getItemUrl(i)?: return@runOnBrowserActivity
                val item = ScriptUtils.findBySign(url)?: return@runOnBrowserActivity
                // Scripts are injected only when the current page is a WebPage; any other page
                // gets a toast.
                if(it.getCurrentPage() is WebPage){
                    ScriptUtils.runScript(item)
                    onOpenPageListener?.invoke()
                }else{
                    App.toast(App.getStringRes(R.string.请在网页中运行))
                }
            }
            // Reports the long press as handled even though the work runs later on the browser
            // activity.
            true
        }
        root.nAdapter?.setOnItemClickListener { _, v, i ->
            App.runOnSingleThread {
                val url = root.getItemUrl(i)?: return@runOnSingleThread
                val item = ScriptUtils.findBySign(url) ?: return@runOnSingleThread
                val menus = ArrayList<ListItem>()
                menus.add(ListItem(App.getStringRes(R.string.注入)))
                menus.add(ListItem(App.getStringRes(R.string.edit)))
                menus.add(ListItem(App.getStringRes(R.string.edit)+ "2"))
                menus.add(ListItem(App.getStringRes(R.string.delete)))
                // x comes from the list's last recorded touch-down and y from the tapped row, so
                // the menu opens near the touch point.
                val b = root.nDownX
                val m = UView.getY(v)
                val o: (Int)->Unit = { d2 ->
                    when(d2){
                        0->{
                            App.runOnBrowserActivity {
                                if(it.getCurrentPage() is WebPage){
                                    ScriptUtils.runScript(item)
                                    onOpenPageListener?.invoke()
                                }else{
                                    App.toast(App.getStringRes(R.string.请在网页中运行))
                                }
                            }
                        }
                        1->{
                            // The first edit option opens the script page with the script's file
                            // path.
                            Manager.loadUrl("m:script?file=" + item.path)
                            onOpenPageListener?.invoke()
                        }
                        // The second edit option edits the file in place in a text dialog instead
                        // of opening a page.
                        2->{
                            val title = App.getStringRes(R.string.edit)
                            val path = item.path
                            var text: String? = null
                            var exists = false
                            try {
                                exists = File(path).exists()
                            }catch (ex: Exception){
                            }
                            if(exists) {
                                try {
                                    // The whole file is read in one call, sized by available(); on
                                    // a read failure text stays null and the dialog opens empty.
                                    FileInputStream(File(path)).use { stream ->
                                        val bytes = ByteArray(stream.available())
                                        stream.read(bytes)
                                        text = String(bytes, Charsets.UTF_8)
                                    }
                                }catch (ex: Exception){
                                    ex.printStackTrace()
                                }
                            }
                            // Only non-empty text is saved, so clearing the dialog does not wipe
                            // the file.
                            DiaUtils.showTextDialog(title,"",text ?: ""){ td0, _ ->
                                if(td0.isNotEmpty()){
                                    FileUtils.saveTextChecked(item.path,td0)
                                }
                            }
                        }
                        3->{
                            // Deletion needs confirmation (answer 0); on success the list is
                            // rebuilt, otherwise an error toast is shown.
                            DiaUtils.text(App.getStringRes(R.string.tipsDelete)) { di ->
                                if(di == 0) {
                                    ScriptUtils.delScript(item){b ->
                                        if(b){
                                            onPageHide()
                                        }else{
                                            App.toast(App.getStringRes(R.string.tips_error))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                DiaUtils.redio_mini2(menus,o,null,120,b,m)
            }
        }

        // Selection maps to auto-injection: selected means stop = false.
        root.nAdapter?.onSelectChangeListener = { isSelected, position ->
            val url = root.getItemUrl(position)
            val item = ScriptUtils.findBySign(url?: "")
            if(item != null){
                item.stop = !isSelected
                // The toast is shown only when the list has recorded a touch with both coordinates
                // positive.
                if(root.nDownX >0 && root.nDownY>0) {
                    App.toast(if(isSelected) "开启自动注入" else "关闭自动注入")
                }
                // Saved with an empty callback, so a save failure is not reported here.
                ScriptUtils.saveScript(item) {}
                val listItem = root.getItem(position)
                listItem?.selected = isSelected
                if(listItem != null){
                    // The subtitle is rebuilt from the match patterns, each followed by two
                    // spaces; for match ["a","b"] it becomes "a  b  ". With no patterns it shows
                    // the allurl string.
                    listItem.msg = ""
                    for (s in item.match){
                        listItem.msg = listItem.msg + s + "  "
                    }
                    if(AppUtils2.isEmpty(listItem.msg)){
                        listItem.msg = App.getStringRes(R.string.allurl)
                    }
                }

            }
        }

        setView(root)
        name = App.getStringRes(R.string.网页脚本)
        // First load of the rows.
        onPageHide()
    }

    /**
     * Used as the list refresh: clears the rows on the list thread, then adds one row per script
     * with url = sign, selected = !stop, and the same subtitle rule as the selection listener.
     */
    override fun onPageHide() {
        App.runOnListThread {
            root.clearList()
            for (w in ScriptUtils.scripts){
                root.addItem(ListItem(w.name).apply { 
                    url = w.sign
                    selected = !w.stop
                    msg = ""
                    for (s in w.match){
                        msg = msg + s + "  "
                    }
                    if(AppUtils2.isEmpty(msg)){
                        msg = App.getStringRes(R.string.allurl)
                    }
                })
            }

        }
    }
}
