/*
 * Builds the ad-blocking settings page. It has a switch list for three AppInfo flags, each saved
 * with AppUtils2.putBoolean, and an editable list of custom filter rules. On the list thread the
 * rules are loaded from AdFilterManager.customFilePath, one item per non-blank line that does not
 * start with "!". Popup menus on the "more" button and on each item change the list, set modified
 * and call saveCustomRules(), which writes the list back and reloads filter file 0. The rules can
 * also be exported to a file, turned into a new rule file through AdFilterManager.subscribe, or
 * merged into a stored subscription, and each of the last two then offers to clear the list.
 */
package cn.wellalix.page.local.setup

import android.Manifest
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.utils.ad.AdFile
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.apache.commons.lang3.StringUtils
import app.ui.AppUtils2
import org.litepal.LitePal
import app.pages.local.TitledFramePage
import app.ad.filter.AdFilterManager
import com.chad.library.adapter.base.BaseQuickAdapter
import app.ui.FileUtils

/**
 * The parent TitledFramePage gets ctx and null. The init block wires every handler and only then
 * calls setName and setView.
 */
class VueSetupAdblock(ctx: Context): TitledFramePage(ctx,null) {

    /**
     * Holds the switch rows added in init. The switch handler's cases 0, 1 and 2 line up with the
     * first three rows added: master switch, block tips and flow saver.
     */
    lateinit var mSetList: EdListView
    /**
     * Each ListItem's name is one rule line. customListString joins these names for every write,
     * export and subscription.
     */
    lateinit var mCustomList: ListView

    /**
     * Set by every path that changes mCustomList. It gates the save in saveCustomRules().
     */
    var modified = false

    /**
     * Nothing happens when AdFilterManager.findFileById(state) returns null. Items with a null
     * name are skipped.
     */
    fun merge2subscribe(state:Int){
        // state is the AdSubscribeSql id chosen in menu case 3.
        val file = AdFilterManager.findFileById(state)
        file?.let {
            mCustomList.list.forEach {
                // Rules are added in list order, each with an empty callback, before the file is
                // saved.
                it.name?.let { it1 -> file.putRule(it1) {} }
            }
            // Here it is the found file, not a list item, so the merged rules are written out
            // through saveTxtFile on the UI thread.
            App.runOnUi { it.saveTxtFile() }
            // Only choice 0 marks modified and runs clearList(), and the cleared list is saved
            // afterwards.
            val dla = TextOptions(null, App.getStringRes(R.string.adblock_tips_new2rulefileComplete),App.getStringRes(R.string.determine),{ it2 ->
                if(it2 == 0){
                    modified = true
                    mCustomList.clearList()
                    saveCustomRules()
                }
            },App.getStringRes(R.string.cancel))
            App.runOnBrowserActivity(dla)
        }
    }

    init {

        // The layout is inflated without a parent and handed to setView at the end of init.
        val v = View.inflate(ctx, R.layout.vue_setup_adsetup,null)

        // The safe call skips hiding when btnAdd is null.
        btnAdd?.setVisibility(View.GONE)
        mSetList = v.findViewById(R.id.headList)
        mCustomList = v.findViewById(R.id.customList)

        // The popup opens at the button's screen position with width 120. The index passed to the
        // when below follows the order of this five-entry list.
        v.findViewById<View>(R.id.buttonMoreCustom).setOnClickListener { view ->
            DiaUtils.redio_mini(
                listOf(
                    App.getStringRes(R.string.addRule),
                    App.getStringRes(R.string.export2File),
                    App.getStringRes(R.string.new2ruleFle),
                    App.getStringRes(R.string.merge2file),
                    App.getStringRes(R.string.clear),
                ),{
                    when(it){
                        //添加规则
                        0->{
                            App.runOnBrowserActivity {
                                // Empty input returns with no change. Otherwise the rule goes to
                                // the end of the list and is written at once.
                                DiaUtils.input(it,App.getStringRes(R.string.addRule),""){ s_it ->
                                    if(StringUtils.isEmpty(s_it)){
                                        return@input
                                    }
                                    mCustomList.addItem(ListItem(s_it))
                                    modified = true
                                    saveCustomRules()
                                }
                            }
                        }
                        //导出到文件
                        1->{
                            // The pattern gives eight digits, so the suggested name is "rule-",
                            // the digits, then ".txt".
                            val date = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                            // The second callback argument is ignored. An empty name echoes
                            // "null", and a name with "/" or "\" is rejected, so the file cannot
                            // land in another folder.
                            DiaUtils.input(App.getStringRes(R.string.writeFileName),"name","rule-${date}.txt"){ fileName, _ ->
                                if(fileName.isEmpty()) {
                                    App.echo("null")
                                }else if(fileName.contains("/") || fileName.contains("\\")){
                                    App.echo(App.getStringRes(R.string.tips_fileNameError))
                                }else Pw({
                                    if(it){
                                        // Plain concatenation: no separator is inserted between
                                        // AppInfo.pendingIcon and the name.
                                        val txtFilePath = AppInfo.pendingIcon+fileName
                                        // The boolean from FileUtils.writeText picks between the
                                        // success message, which includes the full path, and the
                                        // error text.
                                        if(FileUtils.writeText(txtFilePath,customListString)){
                                            App.echo(App.getStringRes(R.string.tips_write_file_complete)+"\n\n${txtFilePath}")
                                        }else{
                                            App.echo(App.getStringRes(R.string.err))
                                        }
                                    }else{
                                        DiaUtils.text(App.getStringRes(R.string.tips_noFileRead2WritePw))
                                    }
                                },Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                        }
                        //新建规则文件
                        2->{
                            val date = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                            // Unlike export, an empty name here returns silently without an echo.
                            DiaUtils.input("name","","rule-${date}.txt"){ name, _ ->
                                if(name.isEmpty()) {
                                    return@input
                                }
                                if(name.contains("/") || name.contains("\\")){
                                    App.echo(App.getStringRes(R.string.tips_fileNameError))
                                }else{
                                    // The message appears before the subscribe call is posted to
                                    // the UI thread.
                                    App.echo("  Loading..")
                                    App.runOnUi {
                                        // Only a true result from AdFilterManager.subscribe with
                                        // the joined rules offers to clear the custom list. A
                                        // false result shows tips_error, and the list is kept.
                                        if(AdFilterManager.subscribe(name,"",customListString)){
                                            App.runOnBrowserActivity(TextOptions(null, 
                                                App.getStringRes(R.string.adblock_tips_new2rulefileComplete),
                                                App.getStringRes(R.string.determine),{ i ->
                                                    if(i == 0){
                                                        modified = true
                                                        mCustomList.clearList()
                                                        saveCustomRules()
                                                    }
                                                },App.getStringRes(R.string.cancel)))
                                        }else{
                                            App.echo(App.getStringRes(R.string.tips_error))
                                        }
                                    }
                                }
                            }
                        }
                        //合并到订阅规则
                        3->{
                            // Every stored AdSubscribeSql row becomes a choice, and its database
                            // id is kept so merge2subscribe can find the file.
                            val list: MutableList<ListItem> = ArrayList()
                            LitePal.findAll(AdSubscribeSql::class.java).forEach {
                                val item = ListItem(it.name)
                                item.id = it.id
                                // Rows whose subscribeUrl differs from the empty string get b =
                                // true, and merging into them first asks for confirmation.
                                if(it.subscribeUrl != ""){
                                    item.b = true
                                }
                                list.add(item)
                            }
                            // With no stored rows, the handler echoes "null" and leaves the popup
                            // callback without showing a second menu.
                            if(list.size == 0){
                                App.echo("null")
                                return@redio_mini
                            }
                            // pos indexes the local list built above, so item.id matches the
                            // chosen row.
                            DiaUtils.redio_mini2(list,{ pos ->
                                val item = list[pos]
                                if(item.b){
                                    App.runOnBrowserActivity(TextOptions(null, 
                                        App.getStringRes(R.string.adblock_tips_merge2subscribeRule),
                                        App.getStringRes(R.string.determine),{ i ->
                                            if(i == 0){
                                                merge2subscribe(item.id)
                                            }
                                        },App.getStringRes(R.string.cancel)))
                                }else{
                                    merge2subscribe(item.id)
                                }
                            },120,UView.getX(view).toFloat(),UView.getY(view).toFloat())
                        }
                        //清空规则
                        4->{
                            // Clearing only happens after confirmation with choice 0, and then the
                            // now empty list is written to the rules file.
                            App.runOnBrowserActivity(TextOptions(null, 
                                App.getStringRes(R.string.tips_clear),
                                App.getStringRes(R.string.determine),{
                                    if(it == 0){
                                        mCustomList.clearList()
                                        modified = true
                                        saveCustomRules()
                                    }
                                },App.getStringRes(R.string.cancel)))
                        }
                    }
                },120,UView.getX(view).toFloat(),UView.getY(view).toFloat())
        }

        mCustomList.initAdapter(R.layout.item_tt)
        mCustomList.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, ii ->
            val full = mCustomList.nDownX
            DiaUtils.redio_mini(listOf(
                App.getStringRes(R.string.edit),App.getStringRes(R.string.delete)
            ),{
                // The item is looked up again when a choice is made. If position ii no longer
                // holds an item, the menu does nothing.
                val item = mCustomList.getItem(ii)?:return@redio_mini
                when(it){
                    0->{
                        App.runOnBrowserActivity {
                            DiaUtils.input(it,App.getStringRes(R.string.edit),item.name){ name->
                                if(StringUtils.isEmpty(name)|| name == item.name){
                                    return@input
                                }
                                modified = true
                                // The item is changed in place, so only row ii is refreshed before
                                // saving.
                                item.name = name
                                mCustomList.refreshItem(ii)
                                saveCustomRules()
                            }
                        }
                    }
                    1->{
                        App.runOnBrowserActivity(TextOptions(null, 
                            App.getStringRes(R.string.tips_delete),
                            App.getStringRes(R.string.determine),{
                                if(it == 0){
                                    // ii is the position captured when the row was clicked. The
                                    // removal uses it after the confirmation dialog closes.
                                    mCustomList.removeItem(ii)
                                    modified = true
                                    saveCustomRules()
                                }
                            },App.getStringRes(R.string.cancel)))
                    }
                }
            },120,full,UView.getY(view).toFloat())
        }

        // Type 2 rows carry the flag as the string from Boolean.toString, that is "true" or
        // "false".
        mSetList.add(EdListItem(
            2,ctx.getString(R.string.adblock_open),AppInfo.enableAdblock.toString()
        ))

        mSetList.add(EdListItem(
            2,App.getStringRes(R.string.adblock_lanJieTiShi),AppInfo.enableBlockTips.toString()
        ))
        mSetList.add(EdListItem(
            2,ctx.getString(R.string.adblock_open_lm),AppInfo.enableFlowSaver.toString()
        ))

        // This type 5 row has only a name. The click handler finds it by comparing that name, not
        // its position.
        mSetList.add(EdListItem(
            5,ctx.getString(R.string.adRuleManager)
        ))
        mSetList.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            val item = mSetList.list[i]
            // Only the row whose name equals the adRuleManager string reacts; clicks on the switch
            // rows fall through.
            when(item.name){
                App.getStringRes(R.string.adRuleManager) ->{
                    App.runOnBrowserActivity {
                        Manager.loadUrl(":setup/adrule")
                    }
                }
            }
        }
        // s is the new switch state and i is the row index.
        mSetList.nAdapter?.onSwitchChanged = { s, i ->
            when(i){
                //总开关
                0->{
                    // AppUtils2.putBoolean runs only when the value actually changes. Case 1 writes on every
                    // callback.
                    if(AppInfo.enableAdblock != s){
                        AppInfo.enableAdblock = s
                        // The stored key for this flag is "enableAdblock". The other two flags use
                        // the keys "enLanJieTiShi" and "enLiuMangLanJie", which do not match their
                        // AppInfo field names.
                        AppUtils2.putBoolean("enableAdblock",s)
                    }
                }
                1->{
                    AppInfo.enableBlockTips = s
                    AppUtils2.putBoolean("enLanJieTiShi",s)
                }
                2->{
                    if(AppInfo.enableFlowSaver != s){
                        AppInfo.enableFlowSaver = s
                        AppUtils2.putBoolean("enLiuMangLanJie",s)
                    }
                }
            }
        }

        // This block resets row 0's name, redraws it with re(0), then rebuilds the custom list
        // from disk. Loading this way never sets modified, so the file is not written back unless
        // an edit follows.
        App.runOnListThread {
            // get(0) throws IndexOutOfBoundsException while the list is empty.
            val item: EdListItem? = mSetList.get(0)

            item!!.name = ctx.getString(R.string.adblock_open)
            mSetList.re(0)

            mCustomList.clearList()

            //读取规则
            val rulePath = AdFilterManager.customFilePath
            // Any exception while checking the path counts as a missing file, and the list stays
            // empty after the clearList above.
            val exists = try {
                File(rulePath).exists()
            } catch (e: Exception) {
                false
            }
            if(!exists) return@runOnListThread
            FileIOUtils.readFile2List(rulePath).forEach {
                // Blank lines and lines starting with "!" never become list items. Since saveCustomRules()
                // writes back only the list items to this same path, such lines are dropped from
                // the file after any edit.
                if(it.trim() != "" && !it.trim().startsWith("!")) {
                    mCustomList.addItem(ListItem(it))
                }
            }
        }

        setName(App.getStringRes(R.string.广告拦截))
        setView(v)
    }

    /**
     * Each name is followed by "\n", so rules "a" and "b" give "a\nb\n" and an empty list gives
     * "". A null name is appended by StringBuilder as the text "null".
     */
    val customListString:String get(){
        val sb = StringBuilder()
        mCustomList.list.forEach {
            sb.append(it.name).append("\n")
        }
        return sb.toString()
    }

    /**
     * The file is rewritten only when some edit set modified, so opening and closing the page
     * without changes leaves AdFilterManager.customFilePath untouched. The write comes before the reload of file 0.
     */
    override fun onPageShow() {
        // This goes through the same modified gate, so showing the page again after no edits
        // writes nothing.
        saveCustomRules()
    }

    private fun saveCustomRules() {
        if(modified){
            // The whole list replaces the file's contents rather than being appended to it.
            FileIOUtils.writeFileFromString(AdFilterManager.customFilePath,customListString)
            AdFilterManager.findFileById(0)?.reload()
            // Resetting after the write makes the next call a no-op until another edit sets
            // modified again.
            modified = false
        }
    }

}
