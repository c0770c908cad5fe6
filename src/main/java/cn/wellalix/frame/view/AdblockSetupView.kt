/*
 * Shows adblock settings as a switch list tied to three AppInfo flags, with two rows that open
 * rule dialogs, above an editable list of custom rules read from custom.txt under
 * AppInfo.adblockPath. The menu button adds, exports, turns into a new rule file, merges into a
 * stored subscription or clears those rules. Each edit sets isUpdataCustom, and nothing reaches
 * disk until the owner calls onKill. onKill then writes the list back and re-imports ad file 0.
 * Loading the file runs inside App.threadList after both lists and their listeners are set up.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.dialog.AdblockDisableRuleManagerDialog
import cn.wellalix.dialog.AdblockRuleListDialog
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.widget.TextEditor
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class AdblockSetupView(ctx: Context) : FrameLayout(ctx) {

    lateinit var mCustomList: IListView
    lateinit var mSetList: EdListView
    /**
     * Set by every change to the custom list, and onKill writes only when it is true; exporting to
     * a file leaves it alone because the list itself is unchanged.
     */
    private var isUpdataCustom = false
    init {
        inflate(ctx, R.layout.dialog_setup_adsetup,this)
        mSetList = findViewById(R.id.headList)
        mCustomList = findViewById(R.id.customList)
        // The popup index follows the order of the five labels passed after the lambda: 0 add, 1
        // export, 2 new rule file, 3 merge, 4 clear.
        findViewById<ImageView>(R.id.buttonMoreCustom).setOnClickListener { v ->
            DiaUtils.redio_mini(UView.getX(v),UView.getY(v),{
                when (it) {
                    0 ->{
                        App.un {
                            TextEditor.show(it,App.getString(R.string.addRule),""){
                                if (J.empty2(it)) return@show
                                mCustomList.add(IListItem(it))
                                isUpdataCustom = true
                            }
                        }
                    }
                    1 ->{
                        // The default name embeds the current day formatted as yyyyMMdd, so two
                        // exports on the same day suggest the same name.
                        val tName = "rule-${UText.getTimeText(System.currentTimeMillis(),"yyyyMMdd")}.txt"
                        DiaUtils.input(App.getString(R.string.writeFileName),"name",tName) { t, t2 ->
                            if (J.empty2(t)){
                                App.echo("null")
                                return@input
                            }
                            // Names holding a slash or backslash are refused, so the written file
                            // cannot land in a subfolder or outside AppInfo.outPath.
                            if (t.contains("/") || t.contains("\\")){
                                App.echo(App.getString(R.string.tips_fileNameError))
                                return@input
                            }
                            Pw({
                                // When the callback gets false, only a message dialog is shown and
                                // nothing is written.
                                if (!it){
                                    DiaUtils.text(App.getString(R.string.tips_noFileRead2WritePw))
                                }else{
                                    // The path is AppInfo.outPath with the typed name appended
                                    // directly, with no separator added.
                                    val path = AppInfo.outPath + t
                                    val listString = getCustomListString()
                                    if (UFile.writeStringFile(path,listString)){
                                        App.echo(App.getString(R.string.tips_write_file_complete)+"\n\n"+path)
                                    }else{
                                        App.log("er",path,listString)
                                        App.echo("error")
                                    }
                                }
                            },"android.permission.WRITE_EXTERNAL_STORAGE")
                        }
                    }
                    2 ->{
                        val tName = "rule-${UText.getTimeText(System.currentTimeMillis(),"yyyyMMdd")}.txt"
                        DiaUtils.input("name","",tName) { t, t2 ->
                            if (J.empty2(t)){
                                return@input
                            }
                            if (t.contains("/") || t.contains("\\")){
                                App.echo(App.getString(R.string.tips_fileNameError))
                                return@input
                            }
                            App.echo("  Loading..")
                            // The import runs inside App.thread2. On success, answering 0 clears
                            // the list and sets the flag, so onKill will rewrite custom.txt empty.
                            App.thread2 {
                                if (AdManager.importFile(t,"",getCustomListString())){
                                    DiaUtils.text2(App.getString(R.string.adblock_tips_new2rulefileComplete)){
                                        if (it == 0){
                                            isUpdataCustom = true
                                            mCustomList.clear()
                                        }
                                    }
                                }else{
                                    App.echo(App.getString(R.string.tips_error))
                                }
                            }
                        }
                    }
                    3->{
                        // Builds one popup entry per stored AdSubscribeSql record, keeping its
                        // database id. Flag b marks records with a non-empty subscribeUrl.
                        val list = ArrayList<IListItem?>()
                        val findAll = LitePal.findAll(AdSubscribeSql::class.java)
                        for (i in findAll) {
                            val iListItem = IListItem(i.name)
                            iListItem.id = i.id
                            if (i.subscribeUrl != "")iListItem.b = true
                            list.add(iListItem)
                        }
                        // Returning from the outer popup callback means no second popup opens when
                        // there are no records.
                        if (list.isEmpty()){
                            App.echo("null")
                            return@redio_mini
                        }
                        DiaUtils.redio_mini(UView.getX(v),UView.getY(v),list){
                            val f = list[it]
                            f?.let {
                                // Flagged records need a confirmation (answer 0) before merging;
                                // unflagged ones merge at once.
                                if (it.b)DiaUtils.text2(App.getString(R.string.adblock_tips_merge2subscribeRule)){
                                    if (it==0)merge2subscribe(f.id)
                                }
                                else merge2subscribe(f.id)
                            }
                        }
                    }
                    4 ->{
                        DiaUtils.text2(App.getString(R.string.tips_clear)){
                            if (it == 0){
                                mCustomList.clear()
                                isUpdataCustom = true
                            }
                        }
                    }
                }
            },App.getString(R.string.addRule),App.getString(R.string.export2File),
                App.getString(R.string.new2ruleFle),App.getString(R.string.merge2file),
                App.getString(R.string.clear)
            )
        }
        mCustomList.inin(R.layout.item_tt)
        //单击事件
        mCustomList.nAdapter?.setOnItemClickListener { adapter, view, position ->
            DiaUtils.redio_mini(mCustomList.nDownX,UView.getY(view),{
                // The item is looked up by position when the popup answers; a null item ends the
                // callback.
                val item = mCustomList.get(position) ?: return@redio_mini
                if (it == 0){ //编辑
                    App.un {
                        TextEditor.show(it,App.getString(R.string.edit),item.name){
                            // An empty or identical edit returns early, so an untouched rule never
                            // marks the list as changed.
                            if (J.empty2(it) || it == item.name) return@show
                            isUpdataCustom = true
                            item.name = it
                            mCustomList.re(position)
                        }
                    }
                }
                else if (it == 1){ //删除
                    DiaUtils.text2(App.getString(R.string.tips_delete)){
                        if (it == 0){
                            mCustomList.delItem(position)
                            isUpdataCustom = true
                        }
                    }
                }
            },App.getString(R.string.edit),App.getString(R.string.delete))
        }
        // Type 2 rows carry their state as the string "true" or "false". Their order here must
        // match the indices 0, 1 and 2 read by the switch listener below, so inserting a row
        // before them would rebind the flags.
        mSetList.add(EdListItem(2,ctx.getString(R.string.adblock_open),
            AppInfo.enableAdblock.toString()
        ))
        mSetList.add(EdListItem(2,App.getString(R.string.adblock_lanJieTiShi),
            AppInfo.enableBlockTips.toString()
        ))
        mSetList.add(EdListItem(2,ctx.getString(R.string.adblock_open_lm),
            AppInfo.enableFlowSaver.toString()
            ))
        mSetList.add(EdListItem(5,ctx.getString(R.string.adblock_rulefile_manager)))
        mSetList.add(EdListItem(5,ctx.getString(R.string.adblock_disableRuleManager)))

        // Rows are told apart by their displayed text, matched against the same string resources
        // used when adding them.
        mSetList.nAdapter?.setOnItemClickListener { adapter, view, position ->
            when(mSetList.getName(position)){
                App.getString(R.string.adblock_rulefile_manager) ->{
                    App.uiThread {
                        AdblockRuleListDialog().showAllowingStateLoss(it.getSupportFragmentManager(),"adblockruleList")
                    }
                }
                App.getString(R.string.adblock_disableRuleManager) ->{  //禁用关键词管理
                    App.uiThread {
                        AdblockDisableRuleManagerDialog()
                                .showAllowingStateLoss(it.getSupportFragmentManager(), "adBlockruleManager")
                    }
                }
            }
        }
        // bi is the row index and bo the new state, written straight into AppInfo.
        mSetList.nAdapter?.setNOnSwitchCheckedChangeListener { bo, bi ->
            if (bi == 0){
                AppInfo.enableAdblock = bo
            }else if (bi == 1){
                AppInfo.enableBlockTips = bo
            }else if (bi == 2){
                AppInfo.enableFlowSaver = bo
            }
        }
        //初始化
        App.threadList {
            // Row 0's name is reset and the row is refreshed with re(0).
            mSetList.get(0).name = ctx.getString(R.string.adblock_open)
            mSetList.re(0)
            // The list is cleared first so a second load does not duplicate rules.
            mCustomList.clear()
            val path = AppInfo.adblockPath + "custom.txt"
            if (!UFile.has(path))return@threadList
            // Blank lines and lines starting with "!" after trimming are skipped, but the
            // untrimmed line is what gets added. Because onKill writes only list contents, skipped
            // "!" lines are not carried into a rewritten custom.txt.
            UFile.getFile2String(path)?.split("\n")?.forEach {
                if (it.trim() != ""){
                    if (!it.trim().startsWith("!")){
                        mCustomList.add(IListItem(it))
                    }
                }
            }
        }
    }

    /**
     * Joins rule names with a trailing newline after each. For example, rules "a" and "b" give
     * "a\nb\n", and an empty list gives "".
     */
    fun getCustomListString():String{
        val str = StringBuilder()
        mCustomList.list.forEach {
            str.append(it.name).append("\n")
        }
        return str.toString()
    }

    // Saves the custom rules and re-imports them if they were changed
    fun onKill(){
        if (isUpdataCustom){
            val path = AppInfo.adblockPath + "custom.txt"
            UFile.writeStringFile(path,getCustomListString())
            // If getAdFile(0) returns null, the import is skipped, but custom.txt has still been
            // written.
            AdManager.getAdFile(0)?.import()
        }
    }

    /**
     * Returns silently for an unknown id. Otherwise it hands each non-null rule name to put2 with
     * an empty callback, then saves the ad file once with saveTxtFile. Only after that does it
     * offer to clear the custom list.
     */
    fun merge2subscribe(id:Int){
        val adFile = AdManager.getAdFile(id) ?: return
        mCustomList.list.forEach {
            it.name?.let { it1 ->
                adFile.put2(it1){}
            }
        }
        adFile.saveTxtFile()
        DiaUtils.text2(App.getString(R.string.adblock_tips_new2rulefileComplete)){
            if (it == 0){
                isUpdataCustom = true
                mCustomList.clear()
            }
        }
    }

}
