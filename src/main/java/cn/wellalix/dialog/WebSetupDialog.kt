/*
 * Shows a bottom-sheet dialog for per-website settings stored as WebsiteSql rows through LitePal.
 * With no ID or HOST argument it lists every saved row and lets the user add, rename, delete or
 * open one. Otherwise it shows one row's settings as editable text and switch rows, saving each
 * change at once. All views are built inside resumeCallback, set in init. Opening a row starts a
 * new instance through forId or forHost whose showCallback forwards to this dialog's own and then
 * dismisses it, so only the newer sheet stays open.
 */
package cn.wellalix.dialog

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import app.dlna.ui.BaseSheetDialog
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.WebsiteSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter

class WebSetupDialog : BaseSheetDialog() {


    companion object {

        /**
         * Stores the id under "ID". resumeCallback reads it with a default of 0, so forId(0) with
         * no host falls into list mode.
         */
        @JvmStatic
        fun forId(id: Int): WebSetupDialog {
            return WebSetupDialog().apply {
                arguments = Bundle().apply {
                    putInt("ID" , id)
                }
            }
        }

        /**
         * Stores the host under "HOST". The detail branch looks the row up by this host and uses a
         * new, unsaved WebsiteSql when none matches.
         */
        @JvmStatic
        fun forHost(host: String): WebSetupDialog {
            return WebSetupDialog().apply {
                arguments = Bundle().apply {
                    putString("HOST" , host)
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    init {

        // Labelled resume so the detail branch can leave early when a lookup by id finds no row,
        // which leaves the sheet without title or content.
        resumeCallback = resume@{

            // Missing arguments and a missing key both give 0 here, the same value as "no id".
            val id = arguments?.getInt("ID", 0) ?: 0
            val host = arguments?.getString("HOST")

            // Neither id nor host given: manage the list of all website settings
            if ( id == 0  && host == null ){

                // Each ListItem carries the row id and its host, and the click handler reads both
                // back through getItem(i).
                val listView = ListView(ctx).apply {
                    initItemLayout(R.layout.item_tt_b)
                    // A tap opens a small menu at the touch x and the row's y. Menu index 0 opens
                    // the detail dialog, 1 renames the host and 2 deletes the row.
                    nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { mAdapter, view, i ->
                        getItem(i)?.let { d ->

                            val textL = arrayOf(
                                App.getStringRes(R.string.edit),
                                App.getStringRes(R.string.修改域名),
                                App.getStringRes(R.string.delete)
                            )

                            DiaUtils.redio_mini(
                                nDownX,
                                UView.getY(view),
                                {
                                    when(it) {
                                        0 ->{
                                            // The child's showCallback calls this dialog's
                                            // showCallback before dismissing this one, so a chain
                                            // of nested sheets passes the outer callback along.
                                            val dialog = WebSetupDialog.forId(d.id).apply {
                                                showCallback = {
                                                    this@WebSetupDialog.showCallback?.invoke()
                                                    this@WebSetupDialog.dismiss()
                                                }
                                            }
                                            App.runOnCurrentActivity {
                                                dialog.show(it.supportFragmentManager,null)
                                            }
                                        }
                                        1 -> {
                                            // A new host is accepted only if it is non-empty and
                                            // contains a dot. For example "example.com" passes,
                                            // and "localhost" shows the invalid-address message.
                                            DiaUtils.showTextDialog(
                                                App.getStringRes(R.string.修改域名) ,
                                                "url"
                                                ,d.name
                                            ){ td0, _ ->
                                                if( !td0.isEmpty()
                                                    && td0.contains(".")
                                                ){
                                                    // The list item, its view and the database row are
                                                    // all updated. The LitePal update writes only the
                                                    // host column of the row with id d.id.
                                                    d.name = td0
                                                    refreshItem(i)
                                                    LitePal.update(
                                                        WebsiteSql::class.java,
                                                        ContentValues().apply {
                                                            put("host",td0)
                                                        },
                                                        d.id.toLong())
                                                } else {
                                                    DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                                                }
                                            }
                                        }
                                        2 -> {
                                            // The row and its list entry at i are removed only
                                            // when the confirmation callback reports index 0.
                                            DiaUtils.text(App.getStringRes(R.string.tipsDelete)) {
                                                if(it == 0) {
                                                    LitePal.delete(WebsiteSql::class.java,d.id.toLong())
                                                    removeItem(i)
                                                }
                                            }
                                        }
                                    }
                                },
                                textL
                            )
                        }
                    }
                }

                // The add button is shown only in list mode. The detail branch hides it again,
                // because the same dialog layout serves both modes.
                findAddButton().apply {
                    visibility = View.VISIBLE
                    setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            DiaUtils.showTextDialog(
                                App.getStringRes(R.string.添加设定),
                                App.getStringRes(R.string.主机域名),
                                ""
                            ){ txt , state ->

                                if( !txt.isEmpty()
                                    && txt.contains(".")
                                ){
                                    // save() runs before the list item is built, so website.id
                                    // already holds the id of the inserted row.
                                    val website = WebsiteSql().apply {
                                        this.host = txt
                                    }
                                    website.save()
                                    listView.addItem(ListItem(website.id.toInt(),txt))
                                    // The new row is opened by host, not by id. The detail branch
                                    // then looks it up with findFirst on host=? and gets the first
                                    // row with that host.
                                    val dialog = WebSetupDialog.forHost(txt).apply {
                                        showCallback = {
                                            this@WebSetupDialog.showCallback?.invoke()
                                            this@WebSetupDialog.dismiss()
                                        }
                                    }
                                    App.runOnCurrentActivity {
                                        dialog.show(it.supportFragmentManager,null)
                                    }
                                } else {
                                    DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                                }
                            }
                        }
                    })
                }

                setName(App.getStringRes(R.string.网站设定管理))
                setContent( listView )

                // Rows are appended in the order findAll returns them, from inside the
                // App.runOnSingleThread2 callback.
                App.runOnSingleThread2 {
                    LitePal.findAll(WebsiteSql::class.java).forEach {
                        listView.addItem(ListItem(it.id.toInt(),it.host))
                    }
                }
            } else {

                // Shadows the argument with a non-null value. A dialog made by forId has no HOST
                // argument, so this falls back to an empty string, which is then used as the title
                // and as the cookie URL.
                val host = host ?: ""

                findAddButton().visibility = View.GONE

                // Look up by host when no id is given, otherwise by id
                val webSite = id.let {
                    // When looking up by host and no row matches, a new WebsiteSql with this host
                    // is used. It is inserted by the first save() that a later edit triggers.
                    if (it == 0) {
                        (LitePal.where("host=?",host).findFirst(WebsiteSql::class.java) ?: WebsiteSql()).apply {
                            this.host = host
                        }
                    } else {
                        // LitePal.find gives null for an unknown id, and the elvis return below
                        // then ends the callback.
                        LitePal.find(WebsiteSql::class.java,id.toLong())
                    }
                } ?: return@resume

                // Positions follow the order of the addEdItem calls below: 0 UA, 1–6 switches, 7
                // video regex, 8 cookie. Only the text rows 0, 7 and 8 are handled here. Switch
                // changes arrive through onSwitchChanged.
                val listView = EdListView(ctx).apply {
                    nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { mAdapter, view, i ->

                        when(i) {
                            0 -> DiaUtils.showTextDialog(
                                "ua",
                                "ua" ,
                                getItemValue(0)
                            ){ td0, _ ->
                                setItemValue(0,td0)
                                // Every edit saves the whole record at once. A save on an unsaved
                                // record created from a host inserts it.
                                webSite.ua = td0
                                webSite.save()
                            }

                            7 -> DiaUtils.showTextDialog(
                                App.getStringRes(R.string.视频地址匹配),
                                "匹配页面中的媒体资源正则表达式"
                                ,itemList[i].value
                            ){ td0, _ ->
                                setItemValue(i,td0)
                                webSite.videoUrlReg = td0
                                webSite.save()
                            }
                            // The cookie is not a field of WebsiteSql, so nothing is saved to the
                            // database here.
                            8 -> DiaUtils.showTextDialog(
                                "Cookie",
                                "cookie"
                                ,itemList[i].value
                            ){ td0, _ ->
                                if (AppInfo.webviewCore == 0) {
                                    // The text goes straight to the cookie store of the WebView in
                                    // use, with the host string as the URL, and the row shows the
                                    // new value.
                                    CookieManager.getInstance().setCookie(host,td0)
                                } else {
                                    com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(host,td0)
                                }
                                setItemValue(i,td0)
                            }

                        }
                    }
                }

                listView.nAdapter?.apply {
                    // Maps switch positions 1–6 to fields. Reordering the addEdItem calls requires
                    // the same change in this table.
                    onSwitchChanged = { isChecked, position ->
                        when(position){
                            1 -> webSite.disableScript = isChecked
                            2 -> webSite.disableJavascript = isChecked
                            3 -> webSite.enableNoPicMode = isChecked
                            4 -> webSite.disableOpenThirdApp = isChecked
                            5 -> webSite.disableAdblock = isChecked
                            6 -> webSite.pcMode = isChecked
                        }
                        webSite.save()
                    }
                }

                setContent(listView)
                setName(host)

                App.runOnSingleThread {

                    // Type 0 marks text rows, which open an input dialog. Type 2 marks the six
                    // switch rows, whose values are given as "true" or "false".
                    listView.addEdItem(EdListItem(0,"UA",webSite.ua))

                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.disable) + getString(R.string.script)   , webSite.disableScript.toString() ))
                    // The JavaScript switch shows as on when either flag is set. For example, with
                    // disableScript=true and disableJavascript=false it shows true, yet toggling
                    // it writes only disableJavascript.
                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.disable) + " JavaScript"   , (webSite.disableScript || webSite.disableJavascript).toString() ))
                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.无图模式)   , webSite.enableNoPicMode.toString() ))
                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.disableOpenThirdApp) , webSite.disableOpenThirdApp.toString() ))
                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.disableAdblock)   , webSite.disableAdblock.toString() ))
                    listView.addEdItem(EdListItem(2,App.getStringRes(R.string.电脑模式)   , webSite.pcMode.toString() ))

                    listView.addEdItem(EdListItem(0, App.getStringRes(R.string.视频地址匹配) ,webSite.videoUrlReg))

                    // Reads the current cookie for the host from whichever WebView core
                    // AppInfo.webviewCore selects. A null result becomes an empty string.
                    listView.addEdItem(EdListItem(0,"Cookie",(if(AppInfo.webviewCore == 0){
                        CookieManager.getInstance().getCookie(host)
                    } else {
                        com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(host)
                    }) ?: ""))
                }
            }

        }
    }
}
