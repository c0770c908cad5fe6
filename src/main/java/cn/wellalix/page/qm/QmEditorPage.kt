/*
 * Hosts the editor page for one qm project, which is stored as a folder of files named by its
 * sign. On open, the stored folder is copied into a fresh working folder and main.json is parsed
 * into mainItem. onStart fills the side lists from mainItem once, and edits go into the working
 * folder. Saving writes main.json, copies the working folder back under the current sign and
 * updates the matching database row. Closing the view deletes the working folder, so anything
 * unsaved is dropped.
 */
package cn.wellalix.page.qm

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import app.ui.qm.ItemLongClickFalse
import app.ui.qm.NoOpItemClickListener
import app.ui.qm.QmEditorItemClickListener

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.QmSql
import cn.wellalix.exten.qm.edit.QmEditorMouView
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.page.Page
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import cn.wellalix.utils.QmManager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream

import app.ui.AppUtils2 as ViewToggle

import org.litepal.LitePal

class QmEditorPage : Page(){

    @BindView(R.id.mDrawer)
    lateinit var mDrawer: DrawerLayout
    @BindView(R.id.mContentFrame)
    lateinit var mContentFrame: FrameLayout

    @BindView(R.id.mAttr)
    lateinit var mAttr: EdListView
    @BindView(R.id.mInterface)
    lateinit var mInterface: EdListView
    @BindView(R.id.listMou)
    lateinit var listMou: IListView
    @BindView(R.id.mValList)
    lateinit var mValList: IListView

    @BindView(R.id.mAssetsList)
    lateinit var mAssetsList: IListView

    /**
     * Working copy root, unique per open because it ends in the open time in milliseconds.
     * onCreateView also makes its mou and assets subfolders.
     */
    lateinit var tmpPath: String

    /**
     * Editor view now in use. save and the run button act on it only when it is a QmEditorMouView.
     */
    var currentView: View? = null

    /**
     * Database row id from the arguments. save looks the row up by it and creates a new row when
     * none is found.
     */
    var sqlId = 0
    lateinit var itemSign: String
    /**
     * Project metadata parsed from main.json. It feeds the lists in onStart and is written back by
     * save.
     */
    lateinit var mainItem: QmItemMainJson

    /**
     * importMou checks it for duplicate signs and selects new modules through it. save pushes the
     * open module into it.
     */
    val editorListener = EditerListener(this)

    companion object{
        // An id of -1 means a new project. A row is saved at once with a sign made from the MD5 of
        // "m" plus the current time, so the page always gets a real row id and sign. Any other id
        // is passed through with the given sign, and the Long id is narrowed to Int for the
        // Bundle.
        fun newInstance(id: Long, sign: String): QmEditorPage {
            val page = QmEditorPage()
            page.arguments = Bundle()
            if(id==-1L){
                val sql = QmSql().apply {
                    this.name = "未命名"

                    this.sign = Fun.getMD5("m" + System.currentTimeMillis())
                    save()
                }
                page.arguments!!.putInt("id", sql.id.toInt())
                page.arguments!!.putString("sign", sql.sign)
            }else{
                page.arguments!!.putInt("id",id.toInt())
                page.arguments!!.putString("sign", sign)
            }
            return page
        }
        // Resolves both paths canonically, so a sign such as ../x fails the prefix test because it
        // lands outside tmpPath/mou. The trailing separator stops a sibling folder like mouX from
        // matching, and any I/O error counts as outside.
        private fun isInMouFolder(tmpPath: String, sign: String): Boolean {
            return try {
                val base = File(tmpPath + "mou").canonicalPath + File.separator
                File(tmpPath + "mou/${sign}.json").canonicalPath.startsWith(base)
            } catch (e: Exception) {
                false
            }
        }
        // A bad sign only gets a toast. A sign already present leaves the choice to the dialog
        // callback. Otherwise the type is recorded in mainItem.mou, the item's JSON goes to
        // tmpPath/mou/<sign>.json, and the menu list gains the sign, is re-sorted and selects it.
        fun importMou(page: QmEditorPage, item: QmouItem) {
            if(!isInMouFolder(page.tmpPath, item.sign)){
                App.toastRes(R.string.无效)
                return
            }
            if( page.editorListener.containsKey( item.sign )   ){
                DiaUtils.text(
                    "",
                    App.getStringRes(R.string.同名文件已存在_是否替换),
                    App.getStringRes(R.string.替换),
                    App.getStringRes(R.string.rename),
                    App.getStringRes(R.string.cancel),
                    ImportMouCallback(page,item)
                )
            }else{
                //是空位，添加到editor中
                page.mainItem.mou[item.sign] = item.type
                val f = File( page.tmpPath+"mou/${item.sign}.json" )
                val data = Gson().toJson(item)
                // Creates the mou folder if it is missing and overwrites an existing file. Write
                // errors are only printed, so the list entry below is still added.
                try {
                    val folder = File(f.parent)
                    if(!folder.exists())folder.mkdirs()
                    if(f.exists() || f.createNewFile()){
                        FileOutputStream(f).use { fw ->
                            fw.write(data.toByteArray())
                            fw.flush()
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
                //添加到菜单栏
                page.listMou.addItem(IListItem(item.sign))
                page.listMou.sortItems()
                //设置为 上次选中
                page.editorListener.setSelected( item.sign )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.page_qm_editor, null)
        ButterKnife.bind(this,v)
        PAGE_NAME = "轻站工作台"
        PAGE_TOUCHBACK = false
        // The id and sign arguments must be set, as newInstance does; a missing sign throws here.
        sqlId = arguments!!.getInt("id")
        itemSign = arguments!!.getString("sign")!!
        PAGE_URL = "m:qm-edit/$itemSign"
        // Edits never touch the stored project until save copies this folder back.
        tmpPath = AppInfo.pendingTmpPath +"qm/${System.currentTimeMillis()}/"
        FileUtils.mkdirs(tmpPath)
        FileUtils.mkdirs(tmpPath+"mou")
        FileUtils.mkdirs(tmpPath+"assets")
        val rtPath = AppInfo.qmPath.toString()+"${itemSign}/"
        //自动加载 刚刚编辑过的轻站
        if(FileUtils.exists("${rtPath}main.json")){
            // An existing project is copied whole into the working folder. A null parse result
            // falls back to an empty QmItemMainJson.
            FileUtils.copyDir( rtPath , tmpPath)
            mainItem = Gson().fromJson(FileUtils.readText("${rtPath}main.json"), QmItemMainJson::class.java) ?: QmItemMainJson()
        }else{
            mainItem = QmItemMainJson().apply {
                sign = itemSign
            }
        }
        // Fills a blank sign, for example from a main.json that lacks one, so save copies to a
        // folder named by the real sign.
        if(mainItem.sign==""){
            mainItem.sign = itemSign
        }

        mDrawer.openDrawer( Gravity.LEFT )
        return v
    }

    @OnLongClick(R.id.btnAddMou, R.id.btnRun)
    fun onLongClick(v: View){
        // Long-pressing add imports a module from JSON text, with the clipboard as the starting
        // value. A null parse result gets a toast, while malformed JSON only prints its stack
        // trace. Long-pressing run saves and opens the project home whatever view is shown.
        when(v.id){
            R.id.btnAddMou->{
                DiaUtils.showTextDialog( App.getStringRes(R.string.mou2import) , App.getStringRes(R.string.value) , Fun.system_getCopyText(ctx) ){
                    s,_ ->
                    try{
                        val item = GsonUtils.getGson().fromJson(s, QmouItem::class.java)
                        if(item!=null){
                            importMou(this@QmEditorPage,item)
                        }else{
                            App.toastRes(R.string.无效)
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
            R.id.btnRun->{
                save()
                QmManager.openHome(mainItem.sign)
            }
        }
    }

    @OnClick(R.id.addAssets, R.id.btnAddMou, R.id.btnAddVal, R.id.btnHideAttr, R.id.btnHideInterface, R.id.btnMenu, R.id.btnRun, R.id.btnSave)
    fun onClick(v: View){
        when(v.id){
            R.id.btnAddVal->{
                editorListener.reload()
            }
            R.id.btnSave->{
                save()
            }
            R.id.btnMenu->{
                mDrawer.openDrawer( Gravity.LEFT )
            }
            R.id.btnAddMou->{
                editorListener.refresh()
            }
            R.id.btnHideAttr-> ViewToggle.toggleHide(v, mAttr)
            R.id.btnHideInterface-> ViewToggle.toggleHide(v, mInterface)
            R.id.addAssets->{
                // The asset step is handed to the permission callback along with the storage write
                // permission.
                Pw( QmEditorPagePermissionCallback(this),"android.permission.WRITE_EXTERNAL_STORAGE" )
            }
            R.id.btnRun->{
                // Saving first means the launched project reads the current files. With a module
                // editor shown, it loads that module in the project and skips a module whose sign
                // is null; otherwise it opens the project home.
                save()
                val qmManager = QmManager
                val currentView = currentView
                if(currentView is QmEditorMouView){
                    val mouSign = currentView.getItem().sign
                    val qmSign = mainItem.sign
                    if(mouSign!=null){
                        qmManager.loadTarget(qmSign,mouSign,null)
                    }
                }else{
                    qmManager.openHome(mainItem.sign)
                }
            }
        }
    }

    /**
     * 保存文件
     * 缓存区文件/
     *
     */
    fun save(){
        //保存当前项目信息
        //mou
        val c = currentView
        // Pushes the module editor's current item into editorListener first, so that item is part
        // of what gets written.
        if(c is QmEditorMouView){
            editorListener.putItem( c.mouSign,c.getItem() )
        }
        // main.json goes under editorListener.key and is written before the copy, so the copied
        // folder holds the current metadata.
        val mainJsonPath = editorListener.key + "main.json"
        val jsonText = Gson().toJson(mainItem)
        FileUtils.writeText( mainJsonPath , jsonText )
        //缓存区 删除同名文件夹
        val openSign = arguments!!.getString("sign")
        // A changed sign keeps the old folder until the copy has succeeded, so a failed copy
        // loses nothing.
        if(openSign == mainItem.sign) FileUtils.delete( AppInfo.qmPath+"${openSign}" )
        // The target is mainItem.sign, which may have been edited since open. The database row is
        // updated only after the copy reports success.
        if(FileUtils.copyDir( tmpPath , AppInfo.qmPath+"${mainItem.sign}" )){
            if(openSign != mainItem.sign) FileUtils.delete( AppInfo.qmPath+"${openSign}" )
            // A row that no longer exists is recreated as a new QmSql, and a null icon is stored
            // as an empty string.
            val qm = LitePal.find(QmSql::class.java, sqlId.toLong()) ?: QmSql()
            qm.apply {
                name = mainItem.name
                sign = mainItem.sign
                version = mainItem.version
                searchMou = mainItem.search
                icon = mainItem.icon ?: ""
            }.save()
            App.toast("已存储修改")
            return
        }
        App.toast("保存失败")
    }

    /**
     * 页面关闭 删除缓存文件夹 qm/{*} 所有内容
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // save is the only path back to the store, so unsaved edits are lost here.
        FileUtils.delete(tmpPath)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once while the view exists, so the lists are filled only while
        // mAttr is still empty.
        if(mAttr.listAdapter.size==0){

            val j = mainItem

            mAttr.addItem( EdListItem(0, App.getStringRes(R.string.name),j.name) )
            mAttr.addItem( EdListItem(0, App.getStringRes(R.string.info),j.info) )
            mAttr.addItem( EdListItem(0, App.getStringRes(R.string.version),j.version?.toString()?:"") )
            mAttr.addItem( EdListItem(0,App.getStringRes(R.string.sign),j.sign) )
            // The base URL row is the only attribute item of type 2. The attribute list also gets
            // a switch listener next to its click listener.
            mAttr.addItem( EdListItem(2, App.getStringRes(R.string.autoCompleteUrlTop),j.baseUrl?.toString()?:"") )
            mAttr.nAdapter!!.setOnItemClickListener(QmEditorAttrClickListener(this))
            mAttr.nAdapter?.onSwitchChanged = QmEditorAttrSwitchListener(this)

            mInterface.addItem( EdListItem(0,"主页",j.home) )
            mInterface.addItem( EdListItem(0,"搜索",j.search) )
            mInterface.nAdapter!!.setOnItemClickListener(QmEditorInterfaceClickListener(this))


            IListView.configure(listMou, R.layout.item_t2)
            listMou.nAdapter!!.setOnItemClickListener(QmEditorItemClickListener(this))
            listMou.nAdapter!!.setOnItemLongClickListener(QmEditorMouLongClickListener(this))
            for (s in j.mou.keys){
                val t = IListItem(s)
                // The !! cannot fail because s comes from the same map's keys. The module type is
                // kept in type2 as an Int.
                t.type2 = j.mou[s]!!.toInt()
                listMou.addItem(t)
            }
            // Sorted so the menu order matches what importMou produces after each addition.
            listMou.sortItems()

            IListView.configure(mValList, R.layout.item_tt)
            mValList.nAdapter!!.setOnItemClickListener(QmEditorValClickListener(this))
            mValList.nAdapter!!.setOnItemLongClickListener(QmEditorPageDeleteItemListener(this))
            for (s in j.`val`.keys){
                mValList.addItem(IListItem(s))
            }
            IListView.configure(mAssetsList, R.layout.item_i_auto_height)
            // Assets are listed by name only, and clicks and long clicks on them do nothing.
            mAssetsList.nAdapter!!.setOnItemClickListener(NoOpItemClickListener.instance)
            mAssetsList.nAdapter!!.setOnItemLongClickListener(ItemLongClickFalse.instance)
            for (s in j.assets){
                mAssetsList.addItem(IListItem(s))
            }
        }
    }
}
