/*
 * Shows a scrollable vertical list of sections, one for each node that a "sort" fetch returns,
 * with an instance of a child module embedded in each section. onStart parses the module
 * attributes, looks up the child module and builds the scroll container. onLoad must come after a
 * successful onStart, because the sections use the lateinit root and child module. Each result
 * node goes through addItem, which inflates a section, starts a QoHelper for the child module with
 * a CODE variable, and records the section in nChildeItem. The getters and the selection methods
 * then reach each section's child list by its sort index.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper
import cn.nr19.mbrowser.core.net.nex.NexResultItem
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback
import cn.nr19.mbrowser.core.net.nex.jx.NexItem
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoListVue
import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou
import cn.nr19.mbrowser.fn.qm.mou.run.event.OnQListItemClickListener
import cn.nr19.mbrowser.fn.qm.mou.run.event.OnSListItemClickListener
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmManager
import cn.nr19.mbrowser.utils.qm.QmUtils
import cn.nr19.mbrowser.utils.qm.QoHelper
import cn.nr19.mbrowser.view.activity.BrowserActivity
import cn.nr19.mbrowser.view.main.pageview.PageUtils
import cn.nr19.u.item.OItem
import cn.nr19.u.item.OItemUtils
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView

import com.google.gson.Gson

/**
 * 说明：排序列表
 */
class QvSList(context: Context): QoVue(context) {
    lateinit var mRoot: LinearLayout
    /**
     * Parsed from nItem.attr in onStart; it stays null when Gson yields nothing.
     */
    private var nAttr: QMSList? = null
    /**
     * Assigned only in onStart; addItem reads it, so building a section before a successful
     * onStart throws.
     */
    lateinit var nChileMou: QmMou
    var nItemClickListener: OnSListItemClickListener? = null

    /**
     * Holds one entry per added section; getSortName, getItemName, getHost and selectItem look
     * sections up by position in this list.
     */
    val nChildeItem = arrayListOf<DataClass>();

    /**
     * Returns an empty string on success and an error message otherwise; any exception from
     * parsing, the lookup or view creation becomes part of the returned message.
     */
    override fun onStart(): String {
        return try {
            nAttr = Gson().fromJson(nItem.attr,QMSList::class.java)

            if( nAttr == null ){
                return "解析模块失败"
            }
            // 查找子模块
            nChileMou = QmManager.getMou(nEvent.sign,nAttr!!.childmou)
            // 创建控件
            mRoot = LinearLayout(context)
            mRoot.orientation = LinearLayout.VERTICAL
            val frame = NestedScrollView(context)
            frame.addView(mRoot)
            addView(frame)
            ""
        }catch (e: Exception){
            "请检测对应的模块是否存在或可用\n\n$e"
        }
    }
    override fun onLoad() {
        super.onLoad()
        // The fetch is set up only while the state is start, so a failed onStart leaves the view
        // empty.
        if( nState != State.start )
            return
        val cb = object: NexCallback {
            override fun getVarHelper(): VarHelper {
                return nVarHelper
            }

            override fun stateCahange(state: State, msg: String?) {
                this@QvSList.onStateChange(state,msg)
            }

            override fun onComplete(item: NexItem, cacheTime: Long, result: NexResultItem) {
                // Only results for the "sort" item build sections; results under any other sign
                // are ignored.
                if( "sort" == item.sign ){
                    if( result.node == null )    return
                    val node = result.node!!

                    var i = 0
                    for( item in node ){
                        var word = ""
                        // The section name comes from a child node's word only when there is
                        // exactly one child node; otherwise it falls back, e.g. index 2 becomes
                        // "item21".
                        if( !(item.node==null || item.node!!.size != 1) ){
                            word = item.node!![0].word ?: ""
                        }
                        if(J.empty(word)){
                            word = ""+ "item${i}1"
                        }
                        // The node's own word becomes the CODE passed to the child module, and the
                        // resolved word is shown as the title.
                        addItem(i, item.word, word)
                        i++
                    }
                }
            }

            // Fetch failures add no sections and show nothing here.
            override fun onFail(item: NexItem, msg: String?) {

            }

        }

        // 初始化搜索助手
        nNex.inin(cb)

        // 把主轴值取出来
        val insValue = QMouUtils.getInsValue(nItem.ins,"a")
        // When the sort value is empty, the service falls back to ".all()".
        var sService = UText.to(QMouUtils.getValue(insValue,"sort"))
        if(J.empty(sService)){
            sService = ".all()"
        }
        var sName = UText.to(QMouUtils.getValue(insValue,"s_name"))
        // The sort request carries s_name as its only leaf.
        val sort = NexItem("sort", sService)
        sort.leaf = arrayListOf()
        sort.leaf.add( NexItem("s_name",sName))
        nNex.putNexItem(sort)

        // Results arrive through cb.onComplete, one addItem per node.
        nNex.start(QmUtils.parserQMHost(nItem.host, nHost, nVarHelper, nEvent))
    }

    /**
     * 添加一项
     */
    private fun addItem(index: Int, code: String, name: String){
        // All view creation and insertion happens inside this UI-thread runnable.
        App.uiThread(Runnable {
            val canel = View.inflate(context, R.layout.e2_dls_item, null)
            // Tapping hidediv passes the tapped view and this section's frame to UView.hide.
            canel.findViewById<View>(R.id.hidediv).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    UView.hide(v,canel.findViewById<View>(R.id.frame))
                }
            })
            val tName = UView.getTextView(canel, R.id.name)
            tName.text = name


            // 子模块打开
            val host = QmHost()
            host.vars = arrayListOf()
            // Copies the parent's resolved variables first, then putItem adds CODE, so the child
            // module sees both.
            nVarHelper.resultList.forEach { host.vars.add(OItem(it.a, it.v)) }           // 加载父级需要用到的变量
            host.vars = OItemUtils.putItem(host.vars,
                OItem("CODE",code)
            )                                       // 传递code
            host.net = nNex.nNet
            host.url = nHost.url

            val helper = QoHelper(context)
            helper.inin(true,nChileMou,host,nEvent)

            App.run(object : App.OnRunnable {
                override fun run(activity: BrowserActivity) {
                }

            })

            // 判断当前是否需要侦听点击时间
            // 有父级代理的情况，就给代理
            if( nItemClickListener != null ){
                // 这块就算强转吧
                (helper.mVue as QoListVue).setOnItemClickListener(object :
                    OnQListItemClickListener {
                    override fun onClick(position: Int, item: QmHost?, value: String?): Boolean {
                        nItemClickListener!!.onClick(index,position,item,value)
                        return true
                    }
                })
            }

            val item = DataClass()
            item.mode = helper
            item.name = name
            nChildeItem.add(item)


            // When the child has no view, an error view goes into the frame; exceptions while
            // adding are swallowed, and the section is still appended to mRoot.
            try {
                if( helper.mVue != null )
                    canel.findViewById<FrameLayout>(R.id.frame).addView(helper.mVue )
                else
                    canel.findViewById<FrameLayout>(R.id.frame).addView(PageUtils.createErrView(App.ctx, "数据不对"))
            }catch (e: Exception){ }
            mRoot.addView( canel )
        })
    }

    /**
     * Returns null when the index is negative or past the last section.
     */
    fun getSortName(sort: Int): String?{
        if( nChildeItem.size <= sort )  return null
        if(sort<=-1) return null
        val item = nChildeItem[sort]
        return item.name
    }

    /**
     * Returns null for an out-of-range section or when the section's view is not a QoListVue.
     */
    fun getItemName(sort: Int,item: Int): String?{
        if( nChildeItem.size <= sort )  return null
        if(sort<=-1) return null
        val dc = nChildeItem[sort]
        if( dc.mode!!.mVue is QoListVue){
            return (dc.mode!!.mVue as QoListVue).getName(item)
        }

        return null
    }

    fun getHost(sort: Int,item: Int): QmHost?{
        if( nChildeItem.size <= sort )  return null
        if(sort<=-1) return null
        val dc = nChildeItem[sort]
        if( dc.mode!!.mVue is QoListVue){
            return (dc.mode!!.mVue as QoListVue).getItemHost(item)
        }

        return null
    }

    /**
     * 选择某一项
     */
    fun selectItem(sort: Int,item: Int){
        // Clears every section's selection first, so after this call only the chosen section has a
        // selected item.
        if( nChildeItem.size <= sort || sort < 0 || item < 0)  return
        // 先取消所有的
        cancelSelect()
        val dc = nChildeItem[sort]
        if( dc.mode!!.mVue is QoListVue){
            (dc.mode!!.mVue as QoListVue).setSelected(item)
        }
    }
    /**
     * 取消所有选择
     */
    fun cancelSelect(){
        for( i in nChildeItem ){
            // Skips sections whose helper or view is missing.
            if(i.mode==null || i.mode!!.mVue == null ) continue
            if( i.mode!!.mVue is QoListVue){
                (i.mode!!.mVue as QoListVue).cancelSelect()
            }
        }
    }

    fun setItemClickListener(qn: OnSListItemClickListener?){
        nItemClickListener = qn
    }


    /**
     * Pairs a section's child-module helper with the title it displays.
     */
    class DataClass{
        var mode: QoHelper? = null
        var name: String? = null
    }
}
