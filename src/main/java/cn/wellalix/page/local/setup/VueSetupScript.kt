/*
 * Builds the page that lists the browser's user scripts and offers the actions to add, inject,
 * edit, delete and toggle them. The constructor wires the add-button menu and the list's click,
 * long-click and check handlers, then calls onReload to fill the list. Each row's url holds the
 * script's sign, which every handler passes to ScriptUtils.findBySign to get the script back.
 * Actions that open another page call loadUrl and then onOpenPageListener. Actions that change the
 * stored scripts call onReload afterwards.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import android.view.View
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
import app.pages.local.TitledFramePage as BasePage
import app.ui.FileUtils
import app.ui.UrlParser as UrlUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class VueSetupScript : BasePage {
    constructor(ctx: Context)
            : super(ctx, null) {
        // The add button is shown here, and its menu uses the tapped view's screen position as the
        // anchor for the popup.
        findViewById<View>(R.id.btnAdd).visibility = VISIBLE
        findViewById<View>(R.id.btnAdd).setOnClickListener { view ->
            val b = UView.getX(view)
            val m = UView.getY(view)
            // The index passed back matches the order of the seven labels given after the
            // callback, so 0 is create and 6 is help.
            DiaUtils.redio_mini(b, m, { pos ->
                when(pos) {
                    0 -> { //创建插件
                        Manager.loadUrl("m:script")
                        onOpenPageListener?.invoke()
                    }
                    1 -> { //粘贴板
                        // Text pasted here is turned straight into a script. Empty input is
                        // dropped, and the list reloads only when createScript reports success.
                        DiaUtils.input("JavaScript Put", "") { td0, td1 ->
                            if(td0.isEmpty()) {
                                return@input
                            }
                            App.runOnUi {
                                ScriptUtils.createScript(td0) { success ->
                                    if (!success) App.toast(App.getString(R.string.tips_cancelHandle))
                                    else {
                                        onReload()
                                    }
                                }
                            }
                        }
                    }
                    2 -> { //选择文件
                        // Only files that still exist are opened in the script page. The check
                        // sits in a try so that an exception from File counts as not existing.
                        FileSelector.show(ctx, { filePath ->
                            if(try {
                                    File(filePath).exists()
                                }catch (e:Exception){
                                    false
                                }
                            ) {
                                Manager.loadUrl("m:script?file=$filePath")
                                onOpenPageListener?.invoke()
                            }
                        },"js")
                    }
                    3 -> { //网络
                        DiaUtils.input(App.getString(R.string.script_menu_put2net),""){ td0, td1 ->
                            if(UrlUtils.isUrl(td0)){
                                Manager.loadUrl("m:script?url=${td0}")
                                onOpenPageListener?.invoke()
                            }else{
                                App.toast("输入地址有误")
                            }
                        }
                    }
                    4 -> {//扩展
                        Manager.loadUrl(App.getString(R.string.getExt))
                        onOpenPageListener?.invoke()
                    }
                    5 -> { //GF
                        // The store is opened only when the confirmation dialog reports choice 0.
                        DiaUtils.text("GreasyFork 为知名油猴脚本分享网站，服务器在境外，国内访问很卡且会导致安装失败（一般多次尝试也可以安装成功），是否继续访问") { pos->
                            if(pos == 0) {
                                Manager.loadUrl("https://greasyfork.org/zh-CN/scripts")
                                onOpenPageListener?.invoke()
                            }
                        }
                    }
                    6 -> { //插件帮助
                        Manager.loadUrl(App.getString(R.string.urlScriptHelp))
                        onOpenPageListener?.invoke()
                    }
                }
            },
                App.getString(R.string.script_menu_create),
                App.getString(R.string.script_menu_put2copy),
                App.getString(R.string.script_menu_put2file),
                App.getString(R.string.script_menu_put2net),
                App.getString(R.string.获取扩展),
                "GreasyFork",
                App.getString(R.string.name_help)
            )
        }
        root.setItemLayout(R.layout.item_script)
        // A tap opens a four-entry menu, where 0 injects, 1 and 2 are the two editors and 3
        // deletes. Rows whose sign no longer matches a script do nothing.
        root.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { nAdapter, view, pos ->
            App.runOnUi{
                val key = root.getItemUrl(pos)?:return@runOnUi
                val item = ScriptUtils.findBySign(key)?:return@runOnUi
                val ls = ArrayList<ListItem>()
                ls.add(ListItem(App.getString(R.string.注入)))
                ls.add(ListItem(App.getString(R.string.edit)))
                ls.add(ListItem(App.getString(R.string.edit)+"2"))
                ls.add(ListItem(App.getString(R.string.delete)))
                DiaUtils.redio_mini2(ls, root.nDownX, UView.getY(view)) { pos ->
                    when(pos) {
                        0 -> { //注入
                            // Injection runs only when the browser's current page is a WebPage.
                            // Otherwise a toast asks the user to run it in a web page.
                            App.runOnBrowserActivity { act->
                                if(act.getCurrentPage() is WebPage) {
                                    ScriptUtils.runScript(item)
                                    onOpenPageListener?.invoke()
                                } else {
                                    App.toast(App.getString(R.string.请在网页中运行))
                                }
                            }
                        }
                        1 -> { //编辑
                            Manager.loadUrl("m:script?file=${item.path}")
                            onOpenPageListener?.invoke()
                        }
                        2 -> { // 编辑2
                            val title = App.getString(R.string.edit)
                            val path = item.path
                            // text stays null if the file is missing or reading it throws, and the
                            // editor then opens empty.
                            var text: String? = null
                            val exists = try {
                                File(path).exists()
                            } catch (e: Exception) {
                                false
                            }
                            if (exists) {
                                try {
                                    // The whole file is read into one buffer sized by available()
                                    // and decoded as UTF-8.
                                    FileInputStream(File(path)).use { stream ->
                                        val bs = ByteArray(stream.available())
                                        stream.read(bs)
                                        text = String(bs, Charsets.UTF_8)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            DiaUtils.editor(title,"",text ?: ""){td0, td1 ->
                                if(td0.isEmpty()) {
                                    return@editor
                                }
                                FileUtils.write(item.path,td0)
                            }
                        }
                        3 -> {// 删除
                            // Only choice 0 of the confirmation deletes. The list reloads on
                            // success; otherwise an error toast is shown.
                            DiaUtils.text(App.getString(R.string.tips_delete)) { poss ->
                                if(poss!=0)return@text
                                ScriptUtils.delScript(item){
                                    if(it)onReload() else App.toast(App.getString(R.string.tips_error))
                                }
                            }
                        }
                    }
                }
            }
        }
        // A long press injects the script at once, with the same WebPage check as menu entry 0. It
        // returns true so the press counts as handled.
        root.nAdapter?.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { nAdapter, view, pos->
            App.runOnBrowserActivity { act->
                val key = root.getItemUrl(pos)?:return@runOnBrowserActivity
                val item = ScriptUtils.findBySign(key)?:return@runOnBrowserActivity
                if(act.getCurrentPage() is WebPage) {
                    ScriptUtils.runScript(item)
                    onOpenPageListener?.invoke()
                } else {
                    App.toast(App.getString(R.string.请在网页中运行))
                }
            }
            true
        }
        // A checked row means the script is not stopped, so stop is set to the inverse of b and
        // the script is saved.
        root.nAdapter?.onCheckedChange = {b,pos->
            val item = ScriptUtils.findBySign(root.getItemUrl(pos) ?: "")
            if(item!=null) {
                item.stop = !b
                // The toast is shown only when both recorded touch coordinates are positive.
                if(root.nDownX>0&&root.nDownY>0) App.toast(
                    if(b) "开启自动注入"
                    else "关闭自动注入"
                )
                ScriptUtils.saveScript(item) {}
                val listItem = root.getItem(pos)
                listItem?.selected = b
                // The row text is rebuilt the same way onReload builds it, so it stays in step
                // after a toggle.
                listItem?.apply {
                    msg = ""
                    item.match.forEach { msgm ->
                        msg += "$msgm  "
                    }
                    if(org.apache.commons.lang3.StringUtils.isEmpty(msg)) msg = App.getString(R.string.allurl)
                }
            }
        }
        setView(root)
        setName(App.getString(R.string.网页脚本))
        onReload()
    }

    /**
     * Kotlin runs this initializer after the super call and before the constructor body, so root
     * is ready when the body uses it.
     */
    val root = ListView(context)

    /**
     * Refills the list from ScriptUtils.scripts on a background task, clearing it first so no row
     * appears twice.
     */
    fun onReload() {
        App.runAsync {
            root.clear()
            ScriptUtils.scripts.forEach { item->
                root.add(ListItem(item.name).apply {
                    // The sign stored as url is the key the click, long-click and check handlers
                    // use to find the script again.
                    this.url = item.sign
                    this.selected = !item.stop
                    msg = ""
                    // Each match pattern is followed by two spaces, so ["a", "b"] becomes "a  b
                    // ".
                    item.match.forEach {
                        msg += "$it  "
                    }
                    // A script with no match patterns shows the all-URLs label instead.
                    if(org.apache.commons.lang3.StringUtils.isEmpty(msg)) msg = App.getString(R.string.allurl)
                })
            }
        }
    }
}
