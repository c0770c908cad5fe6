/*
 * Shows a list view that reads a QmSList config from the item's attr JSON and looks up its child
 * module. It then fetches a "sort" parse result and turns each result node into an AddItemAction.
 * getTitle builds the view tree: a vertical LinearLayout inside a NestedScrollView, or an error
 * text when no child module is found. start does nothing until mouItem is set, and in this class
 * only getTitle sets it. start registers a result listener, adds a "sort" parser with an "s_name"
 * leaf, and starts the fetch on the resolved host.
 */
package app.ui.sortlist

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.net.state.findChildren
import app.net.state.getValueByKey
import app.browser.ext.qm.util.QmHostUtils
import app.qm.view.QmBaseView
import app.ui.AppUtils2
import app.util.text.StringHelper
import app.web.view.nex.NexListener
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.mou.list.slist.AddItemAction
import cn.wellalix.exten.qm.mou.list.slist.QmSList
import cn.wellalix.exten.qm.run.OnStateChangeNoOp
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import com.google.gson.Gson

class SortListView(context: Context): QmBaseView(context) {

    companion object {
        private val initialIndex = 0;
    }

    class ItemHolder {
        var view:QmBaseView?=null

    }

    var sortList:QmSList? = null;
    var mouItem: QmouItem? = null

    var rootLayout: LinearLayout? = null
    //子项
    val itemHolders = mutableListOf<ItemHolder>()
    override fun start() {
        super.start();
        // Both the state must be start and the child module must be present; otherwise no listener
        // or parser is set up.
        if(nState != State.start || mouItem == null){
            return
        }
        nNex.setResultListener(object : NexListener {
            //创建监听时的变量表
            val helper: VarHelper = nVarHelper

            override fun getVarHelper(): VarHelper {
                return helper
            }

            override fun onError(item: NexParserItem, msg: String) {

            }

            override fun onResult(item: NexParserItem, time: Long, result: NexResultItem) {
                when(item.sign){
                    "sort" ->{
                        // A "sort" result without nodes adds nothing.
                        if(result.node == null)return
                        val nodes = result.node!!;

                        var _t = 0

                        for (node in nodes) {
                            var id = ""
                            // The id is the word of the node's only child; with zero or several
                            // children, it stays empty and falls back below.
                            if(node.node != null && node.node!!.size == 1){
                                id = node.node!![0].word ?: ""
                            }
                            if(AppUtils2.isEmpty(id)){
                                // For example, _t = 0 gives "item01" and _t = 12 gives "item121".
                                id = "item${_t}1"
                            }
                            App.runOnCurrentActivity(
                                AddItemAction(
                                    this@SortListView,
                                    id,
                                    _t++,
                                    node.word ?: ""
                                )
                            )
                        }
                    }
                }
            }

            override fun onStateChange(state: State, msg: String) {
                // The listener state is copied onto this view.
                this@SortListView.state = state;
                App.runOnSingleThread(OnStateChangeNoOp);
            }
        });
        // The "sort" and "s_name" settings are read from the children found under "a"; a null
        // lookup becomes an empty list, so both values keep their defaults.
        var childs = findChildren(nItem.ins,"a")?: mutableListOf()
        var sort = ""
        var sortParam = ""
        var value1 = getValueByKey(childs,"sort")?.toString()
        if(value1 != null){
            sort = value1
        }
        if(AppUtils2.isEmpty(sort)){
            // A missing or empty sort expression defaults to selecting everything with ".all()".
            sort = ".all()"
        }
        value1 = getValueByKey(childs,"s_name")?.toString()
        if(value1 != null){
            sortParam = value1
        }

        // The root parser's sign must be "sort", because onResult only handles that sign; the
        // s_name leaf carries sortParam, which may be empty.
        var pns = NexParserItem(
            "sort",
            sort
        )
        pns.leaf = mutableListOf()
        pns.leaf!!.add(NexParserItem("s_name",sortParam))
        nNex.addParser(pns)

        nNex.start(QmHostUtils.resolveHostValue(nItem.host,nHost,nVarHelper,nEvent));
    }

    override fun getTitle():String {
        try {
            // Gson returns null for empty input, which is reported as a parse failure; malformed
            // JSON throws and is handled by the catch below.
            sortList = Gson().fromJson(nItem.attr,QmSList::class.java);
            if(sortList == null){
                return "解析模块失败"
            }
            mouItem = QmManager
                .readMouItem(
                    nEvent.getName(),
                    sortList!!.childmou
                )
            rootLayout = LinearLayout(context)
            rootLayout!!.orientation = LinearLayout.VERTICAL
            var view: View = NestedScrollView(context)
            (view as NestedScrollView).addView(rootLayout)
            // Without a child module, the state is set to fail, so start returns early. The scroll
            // view is replaced by the error page, whose root must be a TextView for this cast.
            if(mouItem == null){
                nState = State.fail
                view = View.inflate(context,R.layout.page_error,null) as TextView
                view.text = "未设置子列表模块"
            }
            this.addView(view)
            // On success, the title is an empty string.
            return "";
        }catch (e:Exception){
            // Any exception, including a JSON syntax error, becomes the returned title text with
            // the exception appended to the hint.
            return StringHelper.concatException("请检测对应的模块是否存在或可用\n\n",e);
        }
    }
}
