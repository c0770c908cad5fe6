/*
 * Builds a search panel from the current item's settings: one text field per entry in the "er"
 * list and one button per entry in the "btn" list, both stored as JSON lists of OItem in
 * nItem.ors. getTitle inflates and fills the layout and must run before onStartSearch or
 * editerVars, since both read the views and lists it sets up. Pressing a button, or the automatic
 * start, copies the field texts into nHost.vars and loads the module that button names into
 * divResult.
 */
package cn.wellalix.exten.qm.mou.panel.search

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.qm.view.QmBaseView
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.ui.StringUtils as StrUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * describe: 输入搜索风格面板
 */
class QmvSearchPanel(context: Context): QmBaseView(context) {

    lateinit var divEditor: LinearLayout
    lateinit var listBtn: ListView
    lateinit var divResult : FrameLayout


    /**
     * Field definitions in display order: a is the hint and v is the variable name; index i
     * matches the i-th child of divEditor.
     */
    val dataEr = ArrayList<OItem>()
    /**
     * Button definitions: a is the label and v is passed to readMouItem to find the module to
     * load.
     */
    val dataBtn = ArrayList<OItem>()

    override fun getTitle(): String {
        removeAllViews()
        View.inflate(context,R.layout.qm_v_panel_search,this)

        //绑定
        divEditor = findViewById(R.id.divEditor)
        listBtn = findViewById(R.id.listBtn)
        divResult = findViewById(R.id.divResult)

        //获取必要参数
        val erOrs = nItem.ors
        // Takes v of the first ors entry whose a is "er"; if there is none, the returned text is
        // the error message and nothing else is built.
        var ers = (if (erOrs != null && !StrUtils.isEmpty("er")) erOrs.find { it.a == "er" }?.v else null)
            ?:return "未定义输入框"
        val btnOrs = nItem.ors
        var btns = (if (btnOrs != null && !StrUtils.isEmpty("btn")) btnOrs.find { it.a == "btn" }?.v else null)
            ?:return "未定义按钮"

        //转换为对象列表
        try {
            // A JSON parse failure returns the exception text as the title. If dataEr already
            // parsed when dataBtn fails, dataEr keeps its items.
            dataEr.addAll(GsonUtils.fromJson(ers, GsonUtils.getListType(OItem::class.java)) as Collection<OItem>)
            dataBtn.addAll(GsonUtils.fromJson(btns, GsonUtils.getListType(OItem::class.java)) as Collection<OItem>)

        }catch (e : Exception){
            e.printStackTrace()
            return e.toString()
        }

        //1.编辑界面
        for (i in dataEr){
            var item = View.inflate(context,R.layout.qm_v_panel_search_inputvue,null)
            item.findViewById<TextInputLayout>(R.id.fd).hint = i.a
            divEditor.addView(item)
        }

        //2.按钮界面
        listBtn.setupAdapter(R.layout.qm_v_panel_search_button,
            when(dataBtn.size){
                in 6..7 -> {
                    3
                }
                in 8..11 -> {
                    4
                }
                in 0..5 -> {
                    // The second argument comes from the button count: 4 buttons give 4, 7 give 3,
                    // 9 give 4, and 12 or more give 5.
                    dataBtn.size
                }
                else -> {
                    5
                }
            })
        for (i in dataBtn){
            listBtn.addItem(ListItem(i.a))
        }
        listBtn.nAdapter?.onItemClickListener = object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                AppUtils2.toggleKeyboard(context,view,true)
                // The click position indexes dataBtn directly, because the list items were added
                // in dataBtn order.
                onStartSearch(position)
            }
        }

        //尝试自动搜索
        if(nHost.vars.size > 0){
            // Auto-fill only runs when the host already holds variables and there is exactly one
            // button, so a search can start without a choice.
            if(listBtn.getListSize() == 1){
                //设定已经获取的变量值
                for (fsd in 0 until divEditor.childCount){
                    // fsd also indexes dataEr, which relies on getTitle adding one editor view per
                    // dataEr entry in the same order.
                    var edit = divEditor.getChildAt(fsd).findViewById<TextInputEditText>(R.id.td)
                    if(edit is TextInputEditText){
                        edit.clearFocus()
                        for (j in nHost.vars) {
                            // A host variable whose name matches this field's `v` fills the editor.
                            if(j.a == dataEr[fsd].v){
                                edit.setText(j.v)
                            }
                        }
                    }
                }

                //如果输入框被填满,则立即开始搜索
                var isInputMax = true
                // The search starts only if every field is non-empty. With no fields the loop
                // never clears the flag, so the search starts at once.
                for(i in editerVars){
                    if(i.v.isEmpty()){
                        isInputMax = false
                        break
                    }
                }
                if(isInputMax) onStartSearch(0)
            }
        }

        return ""
    }

    fun onStartSearch(btnPosition : Int){
        // 不在界面线程时交由界面重新执行
        if (!AppUtils2.isUiThread()) {
            // Posts the same call to the UI thread and returns, so the view changes below only run
            // on that thread.
            App.runWithActivity { onStartSearch(btnPosition) }
            return
        }
        divResult.removeAllViews()
        // Looks up the module by the event name and the button's v; null shows a message and
        // leaves the result area empty.
        var urlInpackage = QmManager.instance.readMouItem(nEvent.getName(),dataBtn[btnPosition].v)
        if(urlInpackage == null){
            DiaUtils.showMessage(App.getResString(R.string.notContentMou))
        }else{
            // Each field value overwrites the host variable with an equal name, or is appended if
            // none matches, so repeated searches don't add duplicates.
            for (i in editerVars){
                var vars = nHost.vars?: ArrayList<OItem>()
                var isSet = false
                for (j in vars){
                    if(StrUtils.eq(j.a, i.a)){
                        j.v = i.v
                        isSet = true
                        break
                    }
                }
                if (!isSet) vars.add(i)
                nHost.vars = vars
            }
            //加载目标页面
            QmManager.createMou(context,true,urlInpackage,nHost,nEvent,errorListener)?.let {
                divResult.addView(it)
            }
        }
    }


    /**
     * Builds a fresh list on every read: name from dataEr[i].v, value from the current text.
     * Reading it also clears focus from every field.
     */
    val editerVars : List<OItem>
        get() {
            var datas = ArrayList<OItem>()
            var childCount = divEditor.childCount

            for (i in 0 until childCount){
                var view = divEditor.getChildAt(i)
                var t = view.findViewById<TextInputEditText>(R.id.td)
                if(t is TextInputEditText){
                    t.clearFocus()
                    var s1 = t.text.toString()
                    datas.add(OItem(dataEr[i].v,s1))
                }
            }
            return datas
        }

    override fun onAttach() {
        //获取焦点
        AppUtils2.toggleKeyboard(context,divEditor,true)
    }

}
