/*
 * Builds the editor form for one module, keyed by mouSign: the constructor looks up the stored
 * QmouItem, picks a function panel from its numeric type and fills the host and variable lists
 * from it. getItem later builds a fresh QmouItem from whatever the form shows at that moment.
 * setHostType keeps the host list at one or two rows, depending on the host kind. hostItem holds
 * the current host key and value, which getItem and getNetItem both read. mouItem must be assigned
 * before setType runs, because setType writes the type into it.
 */
package cn.wellalix.exten.qm.edit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItems
import cn.wellalix.exten.qm.item.QHostType
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.mou.funs.html.QmrHtml
import cn.wellalix.exten.qm.mou.funs.player2.QmrPlayer2
import cn.wellalix.exten.qm.mou.funs.text.QmrText
import cn.wellalix.exten.qm.mou.funs.web.QmrWeb
import cn.wellalix.exten.qm.mou.list.banner.QmrBanner
import cn.wellalix.exten.qm.mou.list.list.QmrList
import cn.wellalix.exten.qm.mou.list.slist.QmrSList
import cn.wellalix.exten.qm.mou.list.slist2.QmrSList2
import cn.wellalix.exten.qm.mou.list.tlist.QmrTList
import cn.wellalix.exten.qm.mou.panel.search.QmrSearchPanel
import cn.wellalix.exten.qm.mou.panel.tab.QmrTabPanel
import cn.wellalix.exten.qm.mou.panel.vertical.QMRVerticalPanel
import cn.wellalix.exten.qm.mou.panel.vertivaltab.QmrVertivalTabPanel
import cn.wellalix.page.qm.EditerListener
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.nr19.u.view.list.list_ed.EdListViewAdd

import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.model.ItemStore
import app.module.catalog.ModuleCatalog
import app.ui.AppUtils2

import app.util.text.isEmptyText
import app.ui.AppUtils2.toggleHide as toggleView

import com.google.gson.Gson

import java.util.ArrayList

import unnamed.EditorClickListener

class QmEditorMouView : FrameLayout {

    @BindView(R.id.ttType)
    lateinit var ttType: TextView
    @BindView(R.id.ttSign)
    lateinit var ttSign: TextView
    @BindView(R.id.listHost)
    lateinit var listHost: EdListView
    @BindView(R.id.frameOther)
    lateinit var frameOther: LinearLayout
    @BindView(R.id.frameAttrDiv)
    lateinit var frameAttrDiv: ViewGroup
    @BindView(R.id.frameAttr)
    lateinit var frameAttr: FrameLayout
    @BindView(R.id.frameInfo)
    lateinit var frameInfo: LinearLayout
    @BindView(R.id.frameVar)
    lateinit var frameVar: LinearLayout
    @BindView(R.id.frameHost)
    lateinit var frameHost: LinearLayout
    @BindView(R.id.frameInterfacel)
    lateinit var frameInterfacel: LinearLayout
    /**
     * Assigned in the constructor. Holds the variable panel that is placed in frameVar.
     */
    lateinit var mVarInterfaceView: View
    lateinit var mVarInterfaceList: EdListView
    fun getVarInterfaceList(): EdListView = mVarInterfaceList

    val mouSign: String
    /**
     * The constructor casts this to EditerListener, so any other ItemStore fails at construction.
     */
    val editerListener: ItemStore

    /**
     * Stays null until setType receives a name that is not empty and a type id it knows. The
     * constructor restores attr, host, variables and ors only when this is set.
     */
    var funPanel : BaseListHelper?=null;
    lateinit var mouItem: QmouItem
    /**
     * Field a holds the host key, such as "#" plus a QHostType name. Its value is cleared on every
     * setHostType call and read back by getItem and getNetItem.
     */
    val hostItem = OItem()
    /**
     * getItem turns each entry into an OItems group, so every entry must have its listView set
     * before getItem is called.
     */
    var insItems: MutableList<ListData> = ArrayList()

    constructor(context: Context, mouSign: String, editerListener: ItemStore) : super(context) {
        this.mouSign = mouSign
        this.editerListener = editerListener
        View.inflate(context,R.layout.qm_edit_mou,this)
        ButterKnife.bind(this,this)

        // Sets a default host row before the stored module is read, so the host list always has
        // its type row at index 0.
        setHostType("#"+QHostType.爬虫)
        listHost.nAdapter?.setOnItemClickListener(HostClickListener(this))

        mVarInterfaceView = View.inflate(getContext(),R.layout.qm_vue_mou_edit_interface,null)
        mVarInterfaceList = mVarInterfaceView.findViewById(R.id.listInterface)
        mVarInterfaceView.findViewById<TextView>(R.id.ttName).setText("变量")
        //隐藏
        mVarInterfaceView.findViewById<View>(R.id.btnHide).setOnClickListener(EditorClickListener(0,this))
        //增加变量
        mVarInterfaceView.findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
        mVarInterfaceView.findViewById<View>(R.id.btnAdd).setOnClickListener(AddVarClickListener(this))
        mVarInterfaceList.nAdapter?.setOnItemClickListener(VarItemClickListener(this))
        mVarInterfaceList.nAdapter?.setOnItemLongClickListener(VarItemLongClickListener(this))
        //元素
        mVarInterfaceView.findViewById<View>(R.id.btnElementck).setOnClickListener(EditorClickListener(1,this))
        mVarInterfaceView.findViewById<View>(R.id.btnElementck).setOnLongClickListener(VarLongClickListener(this))

        frameVar.addView(mVarInterfaceView)

        // Throws ClassCastException unless editerListener is an EditerListener; falls
        // back to a new QmouItem signed mouSign when no module is stored under mouSign.
        mouItem = (editerListener as EditerListener).findItem(mouSign) ?: QmouItem().apply { sign = mouSign }

        ttSign.setText(mouSign)

        // Type 0 means no type is set yet, so no panel is built and the restore block below is
        // skipped.
        if(mouItem.getType() != 0){
            val type = mouItem.getType()
            val type1 =mouItem.getType()
            // This label is used when no catalog entry matches the id. A catalog entry with a null
            // name gives "", and setType then returns without building a panel.
            var name : String ="普通列表"
            for(i in ModuleCatalog.createItems()){
                if(i.id ==  type1){
                    name = i.name?:""
                    break
                }
            }
            setType(type,name)
        }
        funPanel?.let {
            it.onAttrChanged(mouItem.attr)

            // setHostType clears hostItem's value, so the stored value is applied again
            // afterwards. An empty stored value leaves it as "".
            mouItem.getHost()?.let{ host ->
                setHostType(host.a)

                host?.let{
                    if(it.getV() != "")
                        hostItem.setV(it.getV())
                }
            }

            for(item in mouItem.vars){
                mVarInterfaceList.addItem(EdListItem(0,item.a,item.v))
            }

            mouItem.ors?.let { or ->
                funPanel!!.onItemsChanged(or)
            }

        }



    }

    fun setHostType(key : String){
        // Creates the type row on first use, so index 0 exists before it is updated.
        if(listHost.getList().size == 0) listHost.addItem(EdListItem("type","源",0))
        listHost.getItemAt(0).setValue(key)
        listHost.notifyItem(0)
        hostItem.a = key
        hostItem.setV("")

        //构建更多
        var type : QHostType ?=null
        try {
            // Only keys starting with "#" are parsed. Any other key leaves type null and falls to
            // the branch that removes the value row.
            type = if(key.startsWith("#")){
                val key1 =key.substring(1, key.length)
                try {
                    QHostType.valueOf(key1)
                }catch (e : java.lang.Exception){
                    // Runs when valueOf finds no constant with that name. Known aliases map to
                    // their own types, and any other "#" key falls back to QHostType.读上级地址.
                    when(key1){
                        "读上级地址_Web" -> QHostType.UWeb
                        "读上级地址_OkHttp" -> QHostType.UOkHttp
                        "读上级地址_Jsoup" -> QHostType.UJsoup
                        else -> QHostType.读上级地址
                    }
                }

            }else null
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        // host types with ordinal 2 and 3 carry an extra value row
        when(type?.ordinal){
            // A second row is added only when the list holds just the type row, so calling this
            // again with the same kind does not add duplicates.
            2, 3 -> {
                if(listHost.getList().size == 1){
                    val item = EdListItem()
                    item.name = "值"
                    item.type = 0
                    item.value = "点击编辑"
                    listHost.items.add(item)
                    val update: () -> Unit = EdListViewAdd(listHost)
                    // The refresh must run on the UI thread. When App.activity is null and the
                    // call comes from another thread, the row is added but no refresh is posted.
                    if (AppUtils2.isMainThread()) update()
                    else App.activity?.runOnUiThread(update)
                }
            }
            else ->{
                // For every other host kind, or for a key that cannot be parsed, a leftover value
                // row is dropped so only the type row remains.
                if(listHost.getList().size == 2){
                    listHost.getList().removeAt(1)
                    listHost.refresh()
                }
            }
        }
    }

    /**
     * 接口插槽：为 item 建一个可编辑列表界面，交给 bind 放入界面
     */
    fun getInterfaceView(item: ListData, bind: (View, EdListView) -> Unit) {
        // Builds a separate panel for each call. The caller's bind callback decides where the root
        // view goes and can keep the list for later reads.
        val root = View.inflate(context, R.layout.qm_vue_mou_edit_interface, null)
        val listView = root.findViewById<EdListView>(R.id.listInterface)
        root.findViewById<TextView>(R.id.ttName).text = item.title
        root.findViewById<View>(R.id.btnHide).setOnClickListener { toggleView(it, listView) }
        listView.nAdapter?.setOnItemClickListener(InterfaceClickListener(listView))
        listView.nAdapter?.setOnItemLongClickListener(InterfaceItemLongClickListener(listView))
        item.items.forEach { listView.addItem(it) }
        root.findViewById<View>(R.id.btnElementck).setOnClickListener(app.list.ui.EditorClickListener(this, listView))
        root.findViewById<View>(R.id.btnElementck).setOnLongClickListener(InterfaceViewLongClickListener(this, listView))
        bind(root, listView)
    }

    fun showElementTools(targetList: EdListView ){

        // Non-null only when the host is the "#" plus QHostType.爬虫 kind and its value parses as
        // NetItem JSON. Otherwise s1 is null.
        var netItem = getNetItem()

        val s1 = netItem?.url;
        // Asks the user to define variables first instead of opening the tools with an empty
        // target list.
        if(targetList.items.size == 0){
            DiaUtils.showMessage(App.getStringRes(R.string.undefinedVar))
        }else App.runOnBrowserActivity(ElementToolsLauncher(s1, targetList))
    }


    public fun getItem() : QmouItem{
        val item = QmouItem()
        item.let {

            it.sign = ttSign.text.toString()
            // The first catalog entry whose name contains the shown type label wins; 0 when none
            // does or no type is shown yet.
            it.type = ModuleCatalog.createItems().let {
                // For example, a label "A" matches an entry named "AB" if that entry comes before
                // one named exactly "A". A label that is blank or matches nothing gives 0.
                var type = 0
                for(item in it){
                    if(ttType.text.isNotEmpty() && item.name.contains(ttType.text.toString())){
                        type = item.id
                        break
                    }
                }
                type
            }
            // An empty string when no panel exists.
            it.attr =funPanel?.getKey()?:""

            it.host = OItem(hostItem.a, hostItem.getV())

            for(item in  mVarInterfaceList.getList()){
                it.vars.add(OItem(item.name,item.value))
            }
            //内容
            val ins = ArrayList<OItems>()
            for(i in insItems){
                var items = ArrayList<OItem>()
                // Reads every row's sign and value at call time, so edits made in the interface
                // lists are captured.
                for(item in  i.listView!!.getList()){
                    items.add(
                            OItem(item.sign,item.value)
                    )
                }
                ins.add(OItems(i.desc,items))
            }
            it.ins = ins

            // Null when no panel exists.
            it.ors = funPanel?.getItems()

        }
        return item;


    }

    @OnClick(R.id.btnSign, R.id.btnType, R.id.btnHideAttr, R.id.btnHideHost, R.id.btnHideInfo)
    fun onClick(view: View){
        when(view.id){
            R.id.btnHideHost -> toggleView(view, listHost)
            R.id.btnHideInfo -> toggleView(view, findViewById<View>(R.id.frameInfo))
            R.id.btnHideAttr -> toggleView(view, frameAttr)
            R.id.btnSign -> DiaUtils.showMessage("如需更改标识，请在菜单中长按模块项目。")
            R.id.btnType -> {
                // Opens the type menu at the button's screen position. The chosen entry is handled
                // by QmEditorMouViewOnClick.
                val x = UView.getX(view)
                val y = UView.getY(view)
                val data = ArrayList<IListItem>()
                data.add(IListItem(0,"布局模块","美化布局"))
                data.add(IListItem(1,"列表模块","..."))
                data.add(IListItem(2,"功能模块","实现轻站功能"))
                App.runOnCurrentActivity(
                        RadioMiniAction(
                            data, QmEditorMouViewOnClick(this,view), null, 120, x, y
                        )
                )
            }
        }
    }

    private fun getNetItem() : NetItem? {
        return if(hostItem.a == "#"+QHostType.爬虫) {
            try {
                Gson().fromJson(hostItem.getV(),NetItem::class.java)
            }catch (e : Exception){
                null
            }
        }else null
    }
    public fun setType(type : Int,name: String){
        // An empty name changes nothing, and any existing panel is kept.
        if(name.isEmptyText())return
        frameHost.setVisibility(View.VISIBLE)
        ttType.setText(name)
        //执行链 类型
        val listener = SetTypeListEditor(this)
        listener.setEditable(false)

        // Cleared before the type id is checked, so an unknown id still empties frameOther and
        // still stores the type in mouItem.
        frameOther.removeAllViews()

        mouItem.setType(type)

        //功能
        funPanel = when (type) {
            5 -> QmrSList(getContext(), listener)
            24 -> QmrSList2(getContext(), listener)
            32 -> QmrHtml(getContext(), listener)
            1 -> QmrList(getContext(), listener)
            2 -> QmrTList(getContext(), listener)
            7 -> QmrText(getContext(), listener)
            4 -> QmrWeb(getContext(), listener)
            8 -> QmrTabPanel(getContext(), listener)
            33 -> QmrBanner(getContext(), listener)
            22 -> QmrPlayer2(getContext(), listener)
            23 -> QMRVerticalPanel(getContext(), listener)
            34 -> QmrSearchPanel(getContext(), listener)
            35 -> QmrVertivalTabPanel(getContext(),listener)
            else  -> return
        }

    }
}
