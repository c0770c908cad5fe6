/*
 * A ViewGroup that inflates one view per `ListItem` and flows the views into rows, with
 * single-selection styling. `addItem` inflates `itemLayoutRes`, so `applyStyle` must run first.
 * Each view's id is its index in `mList`, and clicks report that id as the position. `onMeasure`
 * rebuilds `rows`, `rowWidths` and `rowHeights`, and `onLayout` places the children from that row
 * data. `mCutSelectItem` holds the selected index, or -1 for none. `setSelected` and
 * `updateItemSelection` restyle items using the colors and backgrounds that `applyStyle` stores.
 */
package cn.wellalix.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.wellalix.config.App
import cn.wellalix.utils.AppUtils
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import app.ui.AppUtils2

/**
 * 简单而不够美观的标签列表
 */
class TagListView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attrs, defStyle) {

    /**
     * 每项被点击时触发
     * view 项目的view
     * postion 项目的索引
     */
    private var onItemClickListener: ((view:View,position:Int,item: ListItem)->Unit)? = null

    /**
     * 每项被长按时触发
     * view 项目的view
     * position 项目的索引
     */
    private var onItemLongClickListener: ((view:View?,position:Int,item: ListItem)->Unit)? = null
    /**存放所有项目 */
    @JvmField val mList: MutableList<ListItem> = ArrayList()

    /**记录每一行的子View */
    private val rows = ArrayList<ArrayList<View>>()

    /**记录每一行的最大高度 */
    private val rowHeights = ArrayList<Int>()
    /**记录每一行已使用的宽度 */
    private val rowWidths = ArrayList<Int>()

    /**每项的布局id */
    var itemLayoutRes = 0

    /**使用被选中样式时，是否也要去修改item 图片tint颜色 */
    var nDrawImageSelectedTind = false

    /**当图片为空时，是否隐藏图片 */
    var hideNullView = false

    /**用于记录被选中的索引 */
    var mCutSelectItem = 0

    /**
     * Both colors stay 0 until `applyStyle` sets them, and `updateItemSelection` applies them to
     * the `name` TextView.
     */
    var nColorSelected:Int = 0
    var nColorNotSelected:Int = 0

    /**
     * A value of 0 makes `updateItemSelection` skip the background change.
     */
    var bk_dw_selected_resId:Int = 0
    var bk_dw_notselected_resId:Int = 0

    var sign = 0

    var scroll = false

    fun setOnItemClickListener(listener: (view:View,position:Int,item: ListItem)->Unit){
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (view:View?,position:Int,item: ListItem)->Unit){
        onItemLongClickListener = listener
    }

    /**
     * 设置项目布局，并初始化选中与未选中的样式
     */
    fun applyStyle(layoutId:Int){
        itemLayoutRes = layoutId
        // The selected style uses `R.color.select` with `item_tag_select`, and the unselected
        // style uses `R.color.text` with `item_tag`.
        nColorSelected = App.getColor(R.color.select)
        nColorNotSelected = App.getColor(R.color.text)
        bk_dw_selected_resId = R.drawable.item_tag_select
        bk_dw_notselected_resId = R.drawable.item_tag
    }

    fun getList():List<ListItem>{
        // Returns `mList` itself rather than a copy, so callers see later additions and clears.
        return mList
    }
    /** 取第 position 项，越界时为 null */
    operator fun get(position: Int): ListItem? = mList.getOrNull(position)

    /**
     * 取消选中：恢复当前选中项的样式，选择索引回到 -1
     */
    fun cancelSelected(){
        if(mCutSelectItem != -1){
            updateItemSelection(mCutSelectItem,false)
        }
        mCutSelectItem = -1
    }
    fun getView():View{
        return this
    }
    /**
     * 清空项目与选择索引
     */
    fun clear(){
        mList.clear()
        removeAllViews()
        if(mCutSelectItem != -1){
            updateItemSelection(mCutSelectItem,false)
        }
        mCutSelectItem = -1
    }

    /**
     * 更新指定项的选中样式
     */
    fun updateItemSelection(i:Int,ts:Boolean){
        // Only indices 0 to size-1 are styled, so -1 or a stale index after `clear` returns
        // quietly.
        if(i < 0 || i > mList.size - 1 ) return
        var col = nColorSelected
        var resId = bk_dw_selected_resId
        if(!ts){
             col = nColorNotSelected
             resId = bk_dw_notselected_resId
        }
        // Every item layout is expected to contain an `R.id.name` TextView. The `drbk` background
        // and `img` tint below are optional.
        AppUtils2.getTextView(mList[i].view,R.id.name).setTextColor(col)
        if(resId != 0 && mList[i].view!!.findViewById<View>(R.id.drbk) != null ){
            mList[i].view!!.findViewById<View>(R.id.drbk).setBackgroundResource(resId)
        }
        if(nDrawImageSelectedTind){
            val view = mList[i].view!!.findViewById<View>(R.id.img)
            if(view != null){
                if(view is ImageView){
                    AppUtils2.setImageTint(view,col)
                }
            }
        }
    }

    /**
     * 设置选中索引，并更新样式
     */
    fun setSelected(position:Int){
        try {
            // The previous item is unmarked and restyled before the new one, so at most one item
            // looks selected.
            if(mCutSelectItem != -1){
                mList.getOrNull(mCutSelectItem)?.isSelected = false
                updateItemSelection(mCutSelectItem,false)
            }
            mCutSelectItem = -1
            // If `position` is out of range, this throws and the catch below absorbs it. The old
            // item stays unselected and `mCutSelectItem` stays -1.
            mList[position].isSelected = true
            mCutSelectItem = position
            updateItemSelection(mCutSelectItem,true)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setSelected(item: ListItem){
        for((i,v) in mList.withIndex()){
            // Items match by id; the first match wins, and no match leaves the selection
            // unchanged.
            if(v.id == item.id){
                setSelected(i)
                return
            }
        }
    }
    /**
     * 新增一个具备可选择样式的项目
     * item [ListItem]
     */
    fun addItem(item: ListItem){

        // The layout comes from `itemLayoutRes`, which is 0 unless `applyStyle` or a direct
        // assignment set it.
        val view = View.inflate(context,itemLayoutRes,null)
        if(!AppUtils2.isEmpty(item.name) && view != null && view.findViewById<View>(R.id.name) != null)
            AppUtils2.getTextView(view,R.id.name).text = item.name
        if(!AppUtils2.isEmpty(item.msg) && view != null && view.findViewById<View>(R.id.msg) != null)
            AppUtils2.getTextView(view,R.id.msg).text = item.msg

        val img = view.findViewById<ImageView>(R.id.img)
        if(img != null){
            // `imgId` wins over `img`. If neither gives an image, the view keeps the layout's
            // visibility unless `hideNullView` hides it.
            if(item.imgId!=0){

                img.visibility = View.VISIBLE
                img.setImageResource(item.imgId)
            }else{
                if(!AppUtils2.isEmpty(item.img)
                    && AppUtils.loadImage(context,img,item.img)){
                    img.visibility = View.VISIBLE
                }else{
                    if(hideNullView){
                        img.visibility = View.GONE
                    }
                }
            }
        }

        // The id is the index the item is about to take. For example, the third item added gets id
        // 2. After `clear`, ids restart at 0.
        view.id = mList.size
        // The listener is read when the click happens, so a listener set after `addItem` still
        // receives clicks.
        view.setOnClickListener { onItemClickListener?.invoke(view,view.id,item) }
        // The long press is consumed when a long-click listener is set, so no click follows.
        view.setOnLongClickListener { onItemLongClickListener?.invoke(view,view.id,item);onItemLongClickListener != null }
        item.view = view
        mList.add(item)

        // `mList` is updated directly, while attaching the child happens inside the block given to
        // `App.runOnBrowserActivity`.
        App.runOnBrowserActivity {
            // `FrameLayout.LayoutParams` extends `MarginLayoutParams`, which keeps the casts in
            // `onMeasure` and `onLayout` valid.
            addView(view,FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            postInvalidate()
        }
    }

    fun addItems(ls: List<ListItem>){
        // Items are added in list order, so their ids follow that order.
        for(v in ls){
            addItem(v)
        }
    }

    /**
     * The `l`, `t`, `r` and `b` arguments are not used. Placement starts at the padding and
     * follows the row lists built by the last `onMeasure`, so layout depends on measure having
     * run. Each row advances `ct` by its stored height, which already includes vertical margins.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var cl = paddingLeft
        var ct = paddingTop
        var rh: Int
        var r_l: ArrayList<View>

        for(row in rows.indices){
            rh = rowHeights[row]
            r_l = rows[row]
            for(i in 0 until r_l.size){
                val ctv = r_l[i]
                val cltp = ctv.layoutParams as ViewGroup.MarginLayoutParams
                // 布局当前View
                val tcl = cl+cltp.leftMargin
                val tct = ct+cltp.topMargin
                val tcr = tcl + ctv.measuredWidth
                val tcb = tct + ctv.measuredHeight
                ctv.layout(tcl, tct, tcr, tcb)
                // 调整cl,准备放置下一个View
                cl += cltp.leftMargin + ctv.measuredWidth + cltp.rightMargin
            }
            // 调整cl,每行第一个View的l都相等为paddingLeft
            cl = paddingLeft
            // 调整ct,准备放置下一行的View
            ct += rh
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // 按照当前的宽高来调整子View的宽高，执行子View的measure方法
        var paddingWidthLeftRight = paddingLeft + paddingRight
        // 记录ViewGroup的最大宽和最大高度
        var width = 0
        var height = 0
        // 每次测量前清空上一次记录的行数据
        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        val selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        val selfWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        val selfHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        val count = childCount
        // Each child goes into the first existing row with room, not only the last row, so a
        // narrow later child can fill a gap in an earlier row. For example, with width 200, no
        // padding and children 120, 100 and 60: 120 opens row 0, 100 opens row 1 because 220 is
        // too wide, and 60 joins row 0 because 180 fits.
        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // 注意child可能设置margin
            val childMgLp = child.layoutParams as ViewGroup.MarginLayoutParams
            // 孩子真实占用宽高
            val holdWidth = childMgLp.leftMargin + childWidth + childMgLp.rightMargin
            // Margins are left out here and added when the row height is updated below.
            val holdHeight = childHeight
            var layoutLine =-1

            // 寻找可放置于该行的空隙
            for (j in 0 until (rowHeights.size)) {
                // 判断是否换行放置View
                if (rowWidths[j] + holdWidth < selfWidth - paddingWidthLeftRight) {
                    layoutLine = j
                    break
                }
            }

            val mViews = ArrayList<View>()
            // 找不到空隙，就在最后添加一行
            if (layoutLine == -1) {
                // 1.记录当前行的view
                mViews.add(child)
                rows.add(mViews)
                // 2.记录当前行width
                rowWidths.add(0)
                // 3.记录当前行Height
                rowHeights.add(0)
                // 4.当前可放置行为最后一行
                layoutLine = rows.size - 1
            } else {
                rows[layoutLine].add(child)
            }

            rowWidths[layoutLine] = rowWidths[layoutLine]+ childWidth + childMgLp.rightMargin + childMgLp.leftMargin
            rowHeights[layoutLine] = Math.max(rowHeights[layoutLine], holdHeight + childMgLp.topMargin + childMgLp.bottomMargin)
        }
        // 根据子View计算和设置自己的宽和高
        if (selfWidthMode ==  MeasureSpec.EXACTLY) {
            // In EXACTLY mode the loop below can still raise the width, but never lowers it.
            width = selfWidth
        } else {
            // 宽 = 左右padding与最宽一行被使用的宽度中的较大者
            width += paddingWidthLeftRight
        }

        // Rows leave padding out, so each is compared with the padding added. For example, padding
        // 20 with rows of 150 and 90 gives width 170. In EXACTLY mode, a row wider than selfWidth
        // still widens the view.
        for (rw in rowWidths) {
            if (width < rw + paddingWidthLeftRight)
                width = rw + paddingWidthLeftRight
        }


        // 高 = 所有行高累加
        for (r_h in rowHeights) {
            // Height ignores heightMeasureSpec; it is the sum of the row heights plus vertical
            // padding.
            height += r_h
        }
        // For example, rows of 40 and 30 with padding 8 on top and bottom give a height of 86.
        height += paddingTop + paddingBottom

        setMeasuredDimension(width, height)
    }



    fun setTheme(theme: Resources.Theme?) {
        // Reapplies the style for the current layout id, so the colors are fetched again. The
        // `theme` argument is not read.
        applyStyle(itemLayoutRes)
    }


}
