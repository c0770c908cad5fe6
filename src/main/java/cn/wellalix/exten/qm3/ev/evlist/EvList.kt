/*
 * Shows script-driven data as a RecyclerView list whose look is set once by applyConfig and whose
 * rows grow through appendItems. applyConfig reads the config store for filter tabs, a style
 * index, column count, image size, a staggered or plain grid and reverse order, then attaches the
 * adapter last. appendItems turns each entry of "表项" into an EvListItem and adds it to datas, the
 * same list the adapter shows, and keeps "下页" in nextUrl. submitScreenSelection writes each filter
 * tab's chosen value into data.vars before EonUtil.syncData.
 */
package cn.wellalix.exten.qm3.ev.evlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

import core.eon.engine.lang.ui.EonComponent
import core.eon.engine.lang.ui.EonData
import core.eon.engine.lang.ui.list.EvAdapter
import core.eon.engine.lang.ui.list.ScreenTabs
import core.eon.engine.lang.ui.list.TabClickListener
import core.eon.engine.lang.parser.EonParser
import core.eon.engine.lang.vars.VarArray
import core.eon.engine.lang.vars.VarBool
import core.eon.engine.lang.vars.VarNumber
import core.eon.engine.lang.vars.VarStore
import core.eon.engine.lang.vars.VarString
import core.eon.engine.lang.vars.VarValue
import app.ui.AppUtils2 as DpUtil
import app.ui.StringUtils as StrUtils
import support.eon.engine.helper.EonUtil
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("ViewConstructor")
class EvList(context: Context) : RecyclerView(context), EonComponent {

    var nData: EonData = EonData()

    /**
     * 项样式
     */
    var itemStyle = 0

    /**
     * 数据倒序
     */
    var desc = false

    /**
     * Created only when the "筛选" config string is non-empty; while null, submitScreenSelection
     * writes no tab values.
     */
    var mScreen: ScreenTabs? = null

    /**
     * Raw screen coordinates from the touch listener set in init, updated on every event passed to
     * onInterceptTouchEvent, not only on press.
     */
    var downX = 0f

    var downY = 0f

    companion object{

        @JvmField
        val NULL_INSTANCE: EvList? = null

        /**
         * Position i here pairs with layoutIds[i], and both lists hold 11 entries; applyConfig
         * stores the matched position in itemStyle, so "单标签" gives 9, and itemStyle stays 0 when
         * nothing matches.
         */
        @JvmField
        val styleNames = listOf("左图右文","左图右文B","左文右图","左图右文H","小左文右图","上图下文","上文下图","上图下文2","上图下文3","单标签","单图片")

        @JvmField
        val layoutIds = listOf(
            R.layout.evlist_ztyw,
            R.layout.evlist_ztyw_b,
            R.layout.evlist_zwyt,
            R.layout.evlist_ztyw_h,
            R.layout.evlist_zwyt_b,
            R.layout.evlist_stxw,
            R.layout.evlist_swxt,
            R.layout.evlist_stxw2,
            R.layout.evlist_stxw3,

            R.layout.evlist_jzbq,
            R.layout.evlist_dtp
        )
    }

    override val data: EonData
        get() {
            return nData
        }

    var datas = ArrayList<EvListItem>()
        get() {
            return field
        }

    /**
     * Built over the same list object held in datas, so rows that appendItems adds to datas are
     * the rows the adapter shows.
     */
    var adapter = EvAdapter(datas)

    init {

        overScrollMode = View.OVER_SCROLL_NEVER

        // With change animations off, item change notifications rebind rows in place instead of
        // cross-fading.
        if( itemAnimator is SimpleItemAnimator ){
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Returning false never takes over the gesture, so rows and scrolling still get every
            // event; the listener only records the position.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(c: Boolean) {

            }

        })

        setBackgroundColor(App.getColor(R.color.name))

    }

    override fun bindEvent(pr: EonData, eonObj: EonParser.Node) {
        EonUtil.attachEvent(this, pr, eonObj)
    }

    override fun bindChild(obj: EonParser.Cls) {

    }

    override fun onLayoutChange(left: Int, top: Int, right: Int, bottom: Int){
        EonUtil.layoutChanged(this,left,top,right,bottom)
    }

    fun getChildCls(): EonParser.Cls? {
        return EonUtil.getChildCls(this)
    }

    /**
     * A tab with nothing selected (-1) is forced to its first choice, and that choice's getUrl(),
     * or "" when null, is stored in data.vars under the tab's signt; tabs sharing a signt
     * overwrite each other in tab order. The sync runs even when there are no tabs.
     */
    override fun submitScreenSelection() {
        if( mScreen != null ){
            val map = data.vars
            mScreen!!.tabs.forEach { tab ->
                if( tab.curSelectPos == -1) tab.curSelectPos = 0
                tab.getItem(tab.curSelectPos)?.let { item ->
                    map.put(tab.signt,item.getUrl() ?: "")
                }
            }
        }
        EonUtil.syncData(this)
    }

    override fun applyConfig(obj: VarStore) {

        EonUtil.bindVars(this,obj)

        // Each non-blank line is one tab made of parts joined by "+": the first part becomes signt
        // and the rest are the choices, each split at "=" by StrUtils.before and StrUtils.after
        // when it has one. Example: "k+A=u1+B" gives signt k and choices A and B; a line with
        // fewer than two non-blank parts adds no tab.
        val screenStr = obj.find("筛选").let { if(it is VarString) it.value else "" }

        if( screenStr.length > 0 ){
            mScreen = ScreenTabs(context)

            // The click callback given to every TabClickListener does nothing.
            val lstnClickListener: () -> Unit = {}
            val lines = screenStr.split("\n")
            lines.forEach { ln ->
                if( EonUtil.isBlank(ln) ) return@forEach
                val args = ln.split("+")
                if( args.size >= 2 ){
                    val items = ArrayList<IListItem>()
                    args.forEach { str ->
                        if( EonUtil.isBlank(str) ) return@forEach
                        if( str.contains("=") ){
                            items.add(IListItem(StrUtils.before(str,"="),StrUtils.after(str,"=")))
                        }else{
                            items.add(IListItem(str,str))
                        }
                    }
                    if( items.size > 1 ){
                        val evTab = YListView(mScreen!!.context).apply {
                            this.enableViewPager2 = true
                            initAdapter(R.layout.item_screentab)
                            signt = items[0].name ?: ""
                            setOnTouchListener(mScreen!!.touchListener)
                            // Item 0 only carries the key, so choices start at position 1.
                            for (pos in 1 until items.size) {
                                addItem(items[pos])
                            }
                        }
                        evTab.nAdapter!!.onItemClickListener = TabClickListener(evTab,lstnClickListener)
                        mScreen!!.tabs.add(evTab)
                        evTab.nAdapter!!.name_selected_color = App.getColor(R.color.kuanlv)
                        evTab.nAdapter!!.name_notselect_color = App.getColor(R.color.text)
                        evTab.setSelected(0)
                        mScreen!!.addView(evTab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(mScreen!!.context,40)))
                    }
                }
            }
        }



        val styleStr = obj.find("样式").let {
            if( it is VarString )
                it.value
            else
                ""
        }

        // Every name is checked case-insensitively, so the last match wins.
        styleNames.forEachIndexed { i, s ->
            if( styleStr.equals(s,true) )
                itemStyle = i
        }

        val colCount = obj.find("列数").let { if(it is VarNumber) it.value else 0 }

        // Counts below 2, including a missing "列数" (0), become one column with no side padding.
        // For 3 columns, 5dp of padding is added left and right and colWidth is screenWidth / 3,
        // 360 on a 1080-wide screen.
        var gr = colCount

        if( gr > 1 )
            DpUtil.dpToPx(context,5).apply {
                setPadding(this,0,this,0)
            }
        else {
            gr = 1
        }
        adapter.colWidth = AppInfo.screenWidth / gr

        // A missing or non-number "图宽" or "图高" gives dp2px(0).
        adapter.imgWidth = DpUtil.dp2px(obj.find("图宽").let { if(it is VarNumber) it.value else 0 })
        adapter.imgHeight = DpUtil.dp2px(obj.find("图高").let { if(it is VarNumber) it.value else 0 })

        obj.find("瀑布流").let { sVar ->
            if( sVar is VarBool && sVar.value ){
                adapter.staggered = true
                // With GAP_HANDLING_NONE the layout manager does not rebalance gaps itself;
                // StaggeredScrollListener calls invalidateSpanAssignments on each scroll state
                // change instead.
                val lm = IStaggeredGridLayoutManager(gr, RecyclerView.VERTICAL).apply {
                    setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
                }
                layoutManager = lm
                addOnScrollListener(StaggeredScrollListener(lm))

            }else {

                val lm = IGridLayoutManager(context, gr)

                layoutManager = lm

            }
        }

        desc = obj.find("数据倒序").let {
            if( it is VarBool && it.value ) true
            else false
        }

        // The adapter is attached only after its column width, image sizes, staggered flag and
        // layout manager are set.
        super.setAdapter(adapter)
    }

    override fun appendItems(vars: VarStore?) {
        // A null store ends loading: load is switched off and datas is left unchanged.
        if( vars == null ){
            adapter.setLoadEnabled(false)
        }else{
            val itemData = vars

            // With desc on, every item of this batch is inserted at this fixed index, so only the
            // batch is reversed, after the rows already present: adding a, b, c to 5 rows puts c,
            // b, a at positions 5 to 7.
            var startIndex = datas.size

            itemData.find("表项").let { v ->
                if( v is VarArray ){
                    // Only VarStore children get fields; any other child is logged and still added
                    // as an item with no fields.
                    v.values.forEach { child ->
                        EvListItem().apply {
                            type = itemStyle
                            if( child is VarStore )
                                child.values.forEach { vAttr ->
                                    // 数组或对象取第一个值
                                    val first: VarValue? = when (vAttr) {
                                        is VarArray -> vAttr.first()
                                        is VarStore -> if (vAttr.values.size > 0) vAttr.values[0] else null
                                        else -> vAttr
                                    }
                                    // Arrays give their first element and stores their first
                                    // value; strings and numbers give their value, other values
                                    // give their toString text after "=" unless it starts with {
                                    // or [, in which case the whole text is kept.
                                    val text = when (first) {
                                        null -> ""
                                        is VarString -> first.value
                                        is VarNumber -> first.value.toString()
                                        else -> first.toString().let { s -> if( !s.startsWith("{") && !s.startsWith("[") ) StrUtils.after(first.toString(),"=") ?: "" else s }
                                    }
                                    item.add(OItem(vAttr.name,text))
                                }
                            else
                                App.log("noid",child.javaClass)
                        }.also { evItem ->
                            if( desc )
                                datas.add(startIndex,evItem)
                            else
                                datas.add(evItem)
                        }
                    }
                }
            }

            App.withActivity {
                // The inserted range runs from startIndex to the list end in both orders, since
                // reversed items also fill startIndex onward.
                adapter.notifyItemRangeInserted(startIndex,datas.size-startIndex)
            }
            adapter.notifyDataSetChanged()

            val next = itemData.find("下页")
            if( next is VarString )
                nextUrl = next.value
        }
    }


    /**
     * Selects the row at pos in the adapter when invoked with an activity.
     */
    class ReClickListener(val evList: EvList,val pos: Int): Function1<AppCompatActivity,Unit> {
        override fun invoke(p1: AppCompatActivity) {
            evList.adapter.selectPosition(pos)
        }

    }

    /**
     * Used only in staggered mode, where applyConfig adds it alongside GAP_HANDLING_NONE.
     */
    class StaggeredScrollListener(val manager: IStaggeredGridLayoutManager): RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            manager.invalidateSpanAssignments()
        }
    }

    /**
     * Empty until an appendItems store carries a string "下页"; a store without one keeps the
     * earlier value.
     */
    var nextUrl = ""
}
