/*
 * Shows every stored script as a row whose switch toggles automatic injection, and lets the user
 * inject, edit or delete a script from a tap menu. Both constructors call
 * inin(R.layout.item_script) and then attach the same tap, long-press and switch handlers to
 * nAdapter, and each handler turns the row's url back into a script. onReload rebuilds the rows
 * from ScriptUtils.scripts, and it runs again after a successful delete. onOpenNewPageListener
 * lets the host react after a script is injected or the script page is opened.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.util.AttributeSet
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.wellalix.page.web.WebPage
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.utils.android.UView

/**
 * Lists the stored scripts. Each row keeps the script's sign in its url, and every handler below
 * passes that sign to ScriptUtils.findBySign to find the script again.
 */
class ScriptSetupView:ListView {

    /**
     * Called after a script is injected into a WebPage or after the script page is loaded, but not
     * when injection is refused because the current page is not a WebPage.
     */
    var onOpenNewPageListener:(()->Unit)? = null

    constructor(context: Context):super(context){
        inin(R.layout.item_script)
        // The handlers use nAdapter?., so nothing is attached if nAdapter is still null after
        // inin.
        nAdapter?.setOnItemClickListener { adapter, view, position ->
            App.thread {
                // If the row has no url or no script has that sign, the chain stops and no menu is
                // shown.
                getUrl(position)?.let { url -> ScriptUtils.findBySign(url) }?.let { item->
                    val list: MutableList<ListItem> = ArrayList()
                    // The order of these four entries fixes the indices the callback tests: 0
                    // injects, 1 opens the script page, 2 edits in a dialog, 3 deletes.
                    list.add(ListItem(App.getString(R.string.注入)))
                    list.add(ListItem(App.getString(R.string.edit)))
                    list.add(ListItem(App.getString(R.string.edit)+"2"))
                    list.add(ListItem(App.getString(R.string.delete)))
                    // The menu is placed at the last recorded touch X (nDownX) and the tapped
                    // row's Y.
                    DiaUtils.redio_mini2(
                        nDownX,
                        UView.getY(view).toFloat(),
                        list
                    ) { i: Int ->
                        if (i == 0) {
                            // 注入到当前页面
                            App.uiThread {
                                // Injection is attempted only when the current page is a WebPage;
                                // otherwise a hint is shown and the listener is not called.
                                if (it.getCurrentPage() is WebPage) {
                                    ScriptUtils.runScript(item)
                                    onOpenNewPageListener?.invoke()
                                }else{
                                    App.echo(App.getString(R.string.请在网页中运行))
                                }
                            }
                        } else if (i == 1) {
                            // 进入script页面
                            Manager.loadUrl("m:script?file=${item.path}")
                            // The script page is addressed by the script's file path, so it edits
                            // the same file that option 2 reads.
                            onOpenNewPageListener?.invoke()
                        }else if (i == 2) {
                            // 直接编辑
                            DiaUtils.input(App.getString(R.string.edit), "",
                                UFile.getFile2String(item.path) ?: "") { text,_->
                                    if(J.empty2(text))return@input
                                    // Reached only when J.empty2 does not flag the text, so that
                                    // check stops an empty submission from replacing the script.
                                    ScriptUtils.editScript(item,text)
                                }
                        } else if (i == 3) {
                            // Deletion goes ahead only when the confirmation dialog reports choice
                            // 0.
                            DiaUtils.text2(App.getString(R.string.tips_delete)) {
                                if(it == 0)
                                ScriptUtils.delScript(item){
                                    if(it){
                                        // The list is rebuilt after a successful delete, so the
                                        // removed script's row disappears; on failure the rows
                                        // stay and an error message is shown.
                                        onReload()
                                    }else{
                                        App.echo(App.getString(R.string.tips_error))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A shortcut for menu option 0: a long press injects the script straight away, without
        // showing the menu.
        nAdapter?.setOnItemLongClickListener { adapter, view, position ->
            App.uiThread {
                getUrl(position)?.let { url -> ScriptUtils.findBySign(url) }?.let { item->
                    if(it.getCurrentPage() is WebPage) {
                        ScriptUtils.runScript(item)
                        onOpenNewPageListener?.invoke()
                    }else{
                        App.echo(App.getString(R.string.请在网页中运行))
                    }
                }
            }
            // Returns true, so the long press is reported as consumed.
            true
        }
        // Switch on means automatic injection is enabled, so the script's stop flag is set to the
        // opposite of the switch state.
        nAdapter?.setOnSwitchCheckedChangeListener { on, position ->
            ScriptUtils.findBySign(getUrl(position) ?: "")?.let { item ->
                item.stop = !on
                if (on) {
                    App.echo("开启自动注入")
                } else {
                    App.echo("关闭自动注入")
                }
                // The save callback is empty, so the result of the save is ignored here.
                ScriptUtils.saveScript(item) {

                }
                // The row is updated in place instead of rebuilding the list, using the same rules
                // as onReload.
                val listItem = get(position)
                listItem?.apply {
                    selected = on
                }
                listItem?.apply {
                    msg = ""
                    // Each match pattern is followed by two spaces, so ["a.com","b.com"] gives
                    // "a.com  b.com  ".
                    item.match.forEach {
                        msg += "$it  "
                    }
                    // With no match patterns the text stays empty and is replaced by the "all
                    // urls" string.
                    if(J.empty(msg)) msg = App.getString(R.string.allurl)
                }
            }
        }
    }

    /**
     * Used when the view is inflated from XML. It sets up the same layout and the same three
     * handlers as the single-argument constructor.
     */
    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        inin(R.layout.item_script)
        nAdapter?.setOnItemClickListener { adapter, view, position ->
            App.thread {
                getUrl(position)?.let { url -> ScriptUtils.findBySign(url) }?.let { item->
                    val list: MutableList<ListItem> = ArrayList()
                    list.add(ListItem(App.getString(R.string.注入)))
                    list.add(ListItem(App.getString(R.string.edit)))
                    list.add(ListItem(App.getString(R.string.edit)+"2"))
                    list.add(ListItem(App.getString(R.string.delete)))
                    DiaUtils.redio_mini2(
                        nDownX,
                        UView.getY(view).toFloat(),
                        list
                    ) { i: Int ->
                        if (i == 0) {
                            // 注入到当前页面
                            App.uiThread {
                                if (it.getCurrentPage() is WebPage) {
                                    ScriptUtils.runScript(item)
                                    onOpenNewPageListener?.invoke()
                                }else{
                                    App.echo(App.getString(R.string.请在网页中运行))
                                }
                            }
                        } else if (i == 1) {
                            // 进入script页面
                            Manager.loadUrl("m:script?file=${item.path}")
                            onOpenNewPageListener?.invoke()
                        }else if (i == 2) {
                            // 直接编辑
                            DiaUtils.input(App.getString(R.string.edit), "",
                                UFile.getFile2String(item.path) ?: "") { text,_->
                                    if(J.empty2(text))return@input
                                    // As in the other constructor, the edited text is saved only
                                    // after the J.empty2 check passes.
                                    ScriptUtils.editScript(item,text)
                                }
                        } else if (i == 3) {
                            DiaUtils.text2(App.getString(R.string.tips_delete)) {
                                if(it == 0)
                                ScriptUtils.delScript(item){
                                    if(it){
                                        // The rows are reloaded here as well, so the deleted
                                        // script's row goes away.
                                        onReload()
                                    }else{
                                        App.echo(App.getString(R.string.tips_error))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        nAdapter?.setOnItemLongClickListener { adapter, view, position ->
            App.uiThread {
                getUrl(position)?.let { url -> ScriptUtils.findBySign(url) }?.let { item->
                    if(it.getCurrentPage() is WebPage) {
                        ScriptUtils.runScript(item)
                        onOpenNewPageListener?.invoke()
                    }else{
                        App.echo(App.getString(R.string.请在网页中运行))
                    }
                }
            }
            true
        }
        nAdapter?.setOnSwitchCheckedChangeListener { on, position ->
            ScriptUtils.findBySign(getUrl(position) ?: "")?.let { item ->
                item.stop = !on
                if (on) {
                    App.echo("开启自动注入")
                } else {
                    App.echo("关闭自动注入")
                }
                ScriptUtils.saveScript(item) {

                }
                val listItem = get(position)
                listItem?.apply {
                    selected = on
                }
                listItem?.apply {
                    msg = ""
                    item.match.forEach {
                        msg += "$it  "
                    }
                    if(J.empty(msg)) msg = App.getString(R.string.allurl)
                }
            }
        }
    }

    /**
     * Regenerates all rows from ScriptUtils.scripts, nested inside App.un and App.thread.
     */
    fun onReload(){
        App.un {
            App.thread {
                // The rows are cleared first, so repeated reloads do not add duplicate rows.
                clear()
                ScriptUtils.scripts.forEach {
                    val item = ListItem(it.name)
                    // The sign stored here is what every handler reads back with getUrl to find
                    // the script.
                    item.url = it.sign
                    // The switch shows enabled when the script is not stopped, which matches the
                    // switch handler's stop = !on.
                    item.selected = !it.stop
                    item.msg = ""
                    it.match.forEach { itm ->
                        item.msg += "$itm  "
                    }
                    // Same fallback as the switch handler: with no match patterns the row shows
                    // the "all urls" string.
                    if(J.empty(item.msg)) item.msg = App.getString(R.string.allurl)
                    add(item)
                }
            }
        }
    }

}
