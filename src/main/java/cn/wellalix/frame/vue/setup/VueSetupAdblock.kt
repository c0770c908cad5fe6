/*
 * Builds the ad-blocking settings page: a list of switches bound to AppInfo flags, and an editable
 * list of custom filter rules backed by the file at AdFilterManager.customFilePath. The
 * constructor inflates the layout, wires the menus and switch handlers, then loads the custom
 * rules on the list thread. Every edit to the rule list, whether add, edit, delete, clear or move,
 * goes through saveCustomRules, which rewrites the whole file from the on-screen list and reloads
 * the AdFilterManager entry with id 0. Exporting and merging read the same list through
 * getCustomListString or getList.
 */
package cn.wellalix.frame.vue.setup

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.ui.FileUtils
import app.fileselect.InputDialog
import app.pages.local.TitledFramePage
import app.ad.filter.AdFilterManager
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import app.ui.AppUtils2
import org.litepal.LitePal

class VueSetupAdblock(ctx: Context): TitledFramePage(ctx, null) {

    lateinit var mSetList: EdListView
    lateinit var mCustomList: ListView

    init {
        var view = View.inflate(ctx,R.layout.vue_setup_adsetup,null)
        // The add button is hidden first and only shown again near the end of init, with a help
        // icon, when it is an ImageView.
        btnAdd?.visibility = View.GONE
        mSetList = view.findViewById(R.id.headList)
        mCustomList = view.findViewById(R.id.customList)

        view.findViewById<View>(R.id.buttonMoreCustom)
            .setOnClickListener { v ->
                val x = UView.getX(v)
                val y = UView.getY(v)
                // The positions passed to the callback follow this list's order, so the when
                // branches 0 to 4 must be reordered together with the labels.
                DiaUtils.redio_mini(arrayListOf(
                    App.getStringRes(R.string.addRule),
                    App.getStringRes(R.string.export2File),
                    App.getStringRes(R.string.new2ruleFle),
                    App.getStringRes(R.string.merge2file),
                    App.getStringRes(R.string.clear)
                ),{ pos ->

                    when(pos) {
                        0 -> {
                            App.runOnCurrentActivity { activity ->
                                InputDialog.showNamed(activity, App.getStringRes(R.string.addRule),"") {
                                    // Blank input is ignored, so no empty rule line is added or
                                    // saved.
                                    if(!AppUtils2.isBlankText(it)) {
                                        mCustomList.addItem(ListItem(it))
                                        saveCustomRules()
                                    }
                                }
                            }

                        }
                        1 -> { // write to file
                            // The suggested name is "rule-" plus the current date as yyyyMMdd plus
                            // ".txt". A name containing a slash or backslash is refused, so it
                            // can't point outside the target folder.
                            DiaUtils.showTextDialog(App.getStringRes(R.string.writeFileName),"name","rule-${SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))}.txt") { td0, td1 ->
                                if(!td0.isEmpty()) {
                                    if( td0.contains("/") || td0.contains("\\")) {
                                        App.toast(App.getStringRes(R.string.tips_fileNameError))
                                    } else {
                                        // The write only runs after WRITE_EXTERNAL_STORAGE is
                                        // granted. On refusal a message is shown and nothing is
                                        // written.
                                        Pw( { granted ->
                                            if (!granted) {
                                                DiaUtils.showMessage(App.getStringRes(R.string.tips_noFileRead2WritePw))
                                            } else {
                                                // The full path is AppInfo.pendingIcon with the
                                                // typed name appended, so that value must end with a
                                                // separator.
                                                val pn = AppInfo.pendingIcon + td0
                                                if(FileUtils.writeFile(pn,getCustomListString())) {
                                                    App.toast(App.getStringRes(R.string.tips_write_file_complete)+"\n\n"+pn)
                                                } else {
                                                    App.toast(App.getStringRes(R.string.err))
                                                }
                                            }
                                        },Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    }
                                }
                            }

                        }
                        2 -> {// to rule file
                            DiaUtils.showTextDialog("name","","rule-${SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))}.txt") { td0, td1 ->
                                if(!td0.isEmpty()) {
                                    if( td0.contains("/") || td0.contains("\\")) {
                                        App.toast(App.getStringRes(R.string.tips_fileNameError))
                                    } else {
                                        App.toast("  Loading..")
                                        // subscribe runs off the caller's thread. On success,
                                        // confirming the dialog empties and saves the custom list,
                                        // which turns the copy into a move.
                                        App.runOnSingleThread2 {
                                            if(
                                                AdFilterManager
                                                    .subscribe(td0,"",getCustomListString())
                                            ) {
                                                DiaUtils.text(null,App.getStringRes(R.string.adblock_tips_new2rulefileComplete),App.getStringRes(R.string.confirm),{
                                                    if(it == 0) {
                                                        mCustomList.clearList()
                                                        saveCustomRules()
                                                    }
                                                },App.getStringRes(R.string.cancel))
                                            } else {
                                                App.toast(App.getStringRes(R.string.tips_error))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        3 -> {// merge to file

                            val list = ArrayList<ListItem>()

                            // Every AdSubscribeSql row becomes a choice. Its id is kept so
                            // merge2subscribe can find the file again.
                            for( p: AdSubscribeSql in LitePal.findAll(AdSubscribeSql::class.java)) {
                                val i = ListItem(p.name)
                                i.id = p.id

                                // 有url，判断为订阅
                                if(p.subscribeUrl != "") {
                                    i.b = true
                                }

                                list.add(i)

                            }

                            // With no rule files, the menu closes and nothing else is shown. The
                            // return only leaves this lambda.
                            if(list.size == 0) return@redio_mini

                            DiaUtils.redio_mini2(list,{ i ->

                                val item = list[i]

                                // A target flagged as a subscription needs an extra confirmation
                                // before the merge. Other targets are merged right away.
                                if(item.b) {
                                    DiaUtils.text(null,App.getStringRes(R.string.adblock_tips_merge2subscribeRule),App.getStringRes(R.string.confirm), {
                                        if (it == 0) {
                                            merge2subscribe(item.id)
                                        }
                                    },App.getStringRes(R.string.cancel))
                                } else {
                                    merge2subscribe(item.id)
                                }

                            },null,120,UView.getX(v),UView.getY(v))

                        }
                        4 -> {
                            DiaUtils.text(null, App.getStringRes(R.string.tips_clear),App.getStringRes(R.string.confirm),{ it2 ->
                                if(it2 == 0) {
                                    mCustomList.clearList()
                                    saveCustomRules()
                                }
                            },App.getStringRes(R.string.cancel))
                        }
                    }

                },null,120,x,y)
            }

        // The adapter must exist before the click listener below is set. Because nAdapter is
        // accessed with ?., a missing adapter would drop the listener without error.
        mCustomList.initAdapter(R.layout.item_tt)

        mCustomList.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

                // The horizontal position comes from where the touch went down, and the vertical
                // position from the clicked row.
                val x = mCustomList.nDownX
                val y = UView.getY(view)

                DiaUtils.redio_mini(arrayListOf(App.getStringRes(R.string.edit),App.getStringRes(R.string.delete)),{ pos ->
                    val item = mCustomList.getItem(i) ?: return@redio_mini
                    when(pos) {
                        0 -> {
                            App.runOnCurrentActivity { activity ->
                                InputDialog.showNamed(activity, App.getStringRes(R.string.edit), item.name) {
                                    // A save happens only when the new text is non-blank and
                                    // differs from the old name.
                                    if(!AppUtils2.isBlankText(it) && it != item.name) {
                                        item.name = it
                                        mCustomList.refreshItem(i)
                                        saveCustomRules()
                                    }
                                }
                            }
                        }
                        1 -> {
                            DiaUtils.text(null,App.getStringRes(R.string.tipsDelete),App.getStringRes(R.string.confirm),{ it2 ->
                                if(it2 == 0) {
                                    mCustomList.removeItem(i)
                                    saveCustomRules()
                                }
                            },App.getStringRes(R.string.cancel))
                        }
                    }
                },null,120,x,y)
            }
        }

        // The order of these addItem calls fixes the indexes that onSwitchChanged receives: 0
        // adblock, 1 tips, 2 floating window, 3 flow saver. Type 2 rows carry their state as the
        // string "true" or "false". The type 5 row is a plain entry.
        mSetList.addItem(EdListItem(2,ctx.getString(R.string.adblock_open),AppInfo.enableAdblock.toString()))
        mSetList.addItem(EdListItem(2,App.getStringRes(R.string.adblock_lanJieTiShi),AppInfo.enableBlockTips.toString()))
        mSetList.addItem(EdListItem(2,"开启悬窗拦截 (部分网页会白屏)",AppInfo.enableXFAd.toString()))
        mSetList.addItem(EdListItem(2,ctx.getString(R.string.adblock_open_lm),AppInfo.enableFlowSaver.toString()))
        mSetList.addItem(EdListItem(5,ctx.getString(R.string.adRuleManager)))

        mSetList.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>, p1: View, p2: Int) {
                // Rows are told apart by comparing their name with the resource string, not by
                // index.
                when(mSetList.items[p2].name) {
                    App.getStringRes(R.string.adRuleManager) -> {
                        App.runOnBrowserActivity {
                            Manager.loadUrl(":setup/adrule")
                        }
                    }

                }
            }

        }
        mSetList.nAdapter?.onSwitchChanged = { b, i ->
            when(i) {
                // Index 0 only changes the AppInfo field. Indexes 1 to 3 also store the value
                // under the given key through AppUtils2.putBoolean.
                0 -> AppInfo.enableAdblock = b
                1 -> {
                    AppInfo.enableBlockTips = b
                    AppUtils2.putBoolean("enLanJieTiShi",b)
                }
                2 -> {
                    AppInfo.enableXFAd = b
                    AppUtils2.putBoolean("enXFAD",b)
                }
                3 -> {
                    AppInfo.enableFlowSaver = b
                    AppUtils2.putBoolean("enLiuMangLanJie",b)
                }
            }
        }

        // Loading runs on the list thread. The list is cleared first, so a repeated load does not
        // duplicate rows.
        App.runOnListThread {
            mSetList.getItemAt(0).name = ctx.getString(R.string.adblock_open)
            mSetList.updateItem(0)

            mCustomList.clearList()

            val filePath = AdFilterManager.customFilePath

            var exists = false
            // A path that File.exists can't check is treated as missing, which leaves the list
            // empty.
            try {
                exists = File(filePath).exists()
            } catch (e: Exception) {
                // an unreadable path counts as missing
            }
            if(!exists) return@runOnListThread

            for (s in FileIOUtils.readFile2List( com.blankj.utilcode.util.FileUtils.getFileByPath( filePath ),0,Int.MAX_VALUE,null)) {
                if(s.trim() != "") {
                    if(! s.trim().startsWith("!") ) {
                        mCustomList.addItem(ListItem(s))
                    }
                }
            }

        }

        this.name = App.getStringRes(R.string.adblock)
        this.setView(view)
        // The help button opens a help URL and then calls onOpenPageListener, if one is set.
        if(btnAdd is ImageView) {
            (btnAdd as ImageView).setImageResource(R.mipmap.ic_help)
            btnAdd?.visibility = View.VISIBLE
            btnAdd?.setOnClickListener {
                Manager.loadUrl(App.getStringRes(R.string.urlHelpAd))
                onOpenPageListener?.invoke()
            }
        }

    }

    /**
     * Appends every custom rule to the rule file with id i, then writes that file once after all
     * rules are added. An unknown id does nothing and shows no dialog.
     */
    fun merge2subscribe(i:Int) {
        val sql = AdFilterManager.findFileById(i)

        sql?.let {
            for(c in mCustomList.getList()) {
                // Rows without a name are skipped rather than written.
                val r = c.name ?: continue

                sql.putRule(r) {}
            }

            sql.saveTxtFile()

            // As with creating a new rule file, confirming here clears the custom list and saves
            // it empty.
            DiaUtils.text(null,App.getStringRes(R.string.adblock_tips_new2rulefileComplete),App.getStringRes(R.string.confirm), {
                if(it == 0) {
                    mCustomList.clearList()
                    saveCustomRules()
                }
            },App.getStringRes(R.string.cancel))
        }


    }

    /**
     * Overwrites the custom rule file with exactly the current list. Lines skipped during loading,
     * such as those starting with "!", are therefore not kept after the first save. The entry with
     * id 0 is then reloaded, if AdFilterManager finds one.
     */
    fun saveCustomRules() {

        FileIOUtils.writeFileFromString(AdFilterManager.customFilePath,getCustomListString())

        AdFilterManager.findFileById(0)?.reload()
    }

    /**
     * Joins the names with a trailing newline after each one. For example, the names "a" and "b"
     * give "a\nb\n", and an empty list gives an empty string.
     */
    fun getCustomListString():String {
        val sb = StringBuilder()
        for(c in mCustomList.getList()) {
            sb.append(c.name)
            sb.append("\n")
        }
        return sb.toString()
    }

}
