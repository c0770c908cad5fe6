/*
 * Shows the stored home shortcuts (HomeItemSql rows) in a five-column grid where they can be
 * dragged, added, edited and deleted in an edit mode, and turns vertical swipes on the page into
 * opening search or loading a configured target. onReload builds a new HomeItemAdapter over the
 * shared nList, reloads the rows on the list thread, and applies the logo and background image;
 * onPageShow and onPageRecycle both call it. setMode switches the adapter's editMode and adds or
 * removes a trailing placeholder item (position -1). The drag callback, click listeners and
 * adapter all check for that placeholder. dispatchTouchEvent fades and shifts views while a finger
 * moves, then acts on release and posts a HomePageRefresher.
 */
package cn.wellalix.page.local

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.pages.local.BaseFramePage
import app.pages.local.HomePageRefresher
import app.ui.AppUtils2 as DimenHelper
import app.util.text.StringHelper
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.activity.ScanActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.IGridLayoutManager
import cn.nr19.u.view.list.i.IListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.ByteArrayOutputStream
import java.util.Collections
import app.ui.AppUtils2
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseItemDraggableAdapter

class HomeLpage(context: Context,var PAGE: LocalPage?) : BaseFramePage(context) {

    /**
     * Step count of the current vertical gesture, reset at ACTION_DOWN; whenever a move yields
     * fewer steps than already stored it drops back to 0, so pulling the finger back cancels the
     * pending action.
     */
    var swipeOffset = 0

    /**
     * State 1 is set only when AppInfo.homeSwipeFunction is non-empty, so an upward swipe with
     * nothing configured leaves the state undecided.
     */
    var touchState = 0      // 0 未判定方向 1 上滑 2 下滑 -1 横向滑动

    /**
     * Raw X at ACTION_DOWN, used only to tell a horizontal move of more than 15 px apart from a
     * vertical one.
     */
    var downX = 0f

    /**
     * Raw Y at ACTION_DOWN, moved once more to the finger position when the direction is decided,
     * so later offsets are measured from that point.
     */
    var lastY = 0f

    /**
     * Replaced on every onReload; isBackHandled and dispatchTouchEvent read its editMode, so they
     * rely on onReload having run first.
     */
    lateinit var nAdapter: HomeItemAdapter

    /**
     * The same list instance is handed to each new adapter and mutated in place; its last entry
     * may be the position -1 placeholder, which is never a saved row.
     */
    var nList = ArrayList<HomeItemSql>()

    var defaultAlpha = 1f

    /**
     * Pixels of finger travel per swipe step, an integer from AppInfo.statusBarMode / 30; for
     * example 900 gives 30 px per step.
     */
    var stepSize = 0

    init {
        // The layout must be inflated into this view before ButterKnife binds, so that the
        // @OnClick ids exist.
        inflate(context, R.layout.lpage_home,this)
        ButterKnife.bind(this,this)

        findViewById<RecyclerView>(ViewIds.listView).apply {
            layoutManager = IGridLayoutManager(context,5)

            overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Long-press dragging with swiping turned off; which items may move is decided in
        // getMovementFlags.
        ItemTouchHelper(
        object : ItemTouchHelper.Callback(){
            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            /**
             * 长按开始拖拽
             */
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // After a drag ends, every real item gets its list index as its position and is
                // saved, so the "position asc" query in onReload restores the new order; the
                // placeholder keeps -1.
                nAdapter.notifyDataSetChanged()
                nList.forEachIndexed { index, homeItemSql ->
                    if(homeItemSql.position != -1) {
                        homeItemSql.position = index
                        homeItemSql.save()
                    }
                }
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val fromPosition: Int = viewHolder.adapterPosition//拖动的position
                // Dragging is allowed only in edit mode and never for the placeholder; 15 sets all
                // four ItemTouchHelper direction flags.
                if(nAdapter.editMode != 0 && nList[fromPosition].position != -1 ) {
                    val dragFlags = 15
                    val swipeFlags = 0
                    // 设置拖拽方向为上下左右
                    return makeMovementFlags(dragFlags, swipeFlags)
                } else {
                    val dragFlags = 0
                    val swipeFlags = 0
                    return makeMovementFlags(dragFlags, swipeFlags)
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition: Int = viewHolder.adapterPosition//拖动的position
                val toPosition: Int = target.adapterPosition//目标position
                // A drop onto the placeholder is refused, so the placeholder stays last.
                if(nList[toPosition].position == -1) return false
                // Successive swaps keep the order of the items in between. For example, moving
                // from 4 to 1 swaps (4,3), (3,2), (2,1), so the item ends at 1 and the others
                // shift down by one.
                if (Math.abs(fromPosition - toPosition) == 1) {
                    //相邻的交换位置就行，不相邻的就一个个交换
                    Collections.swap(nList, fromPosition, toPosition)
                } else if (fromPosition > toPosition) {
                    //一个个交换下来
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(nList, i, i - 1)
                    }
                } else if (fromPosition < toPosition) {
                    //一个个交换下来
                    for (i in fromPosition until toPosition) {
                        Collections.swap(nList, i, i + 1)
                    }
                }
                nAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }


        }).attachToRecyclerView(findViewById(ViewIds.listView))

        // Hidden until setMode enters edit mode.
        findViewById<TextView>(ViewIds.btnComplete).visibility = View.GONE

        stepSize = AppInfo.statusBarMode / 30
    }

    override fun isBackHandled(): Boolean {
        // Back leaves edit mode and consumes the event; in normal mode it is left to the caller.
        if(nAdapter.editMode != 0) {
            setMode(0)
            return true
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 编辑模式下或已判定为横向滑动时不处理
        if (ev != null && nAdapter.editMode == 0 && (ev.action == MotionEvent.ACTION_DOWN || touchState != -1)) {
            when(ev.action) {
                MotionEvent.ACTION_DOWN -> {
                        downX = ev.rawX
                        lastY = ev.rawY
                        touchState = 0
                        swipeOffset = 0
                }
                MotionEvent.ACTION_MOVE -> {
                        var offsetY = lastY - ev.rawY
                        // Direction is fixed once vertical travel exceeds 15 px; horizontal travel
                        // is checked only while vertical travel is still under that threshold.
                        if (touchState == 0) {      //判断滑动方向
                            if (Math.abs(offsetY) > 15f) {
                                if(offsetY > 0) {
                                    if(AppInfo.homeSwipeFunction != "") {
                                        touchState = 1
                                    }
                                } else {
                                    touchState = 2
                                }
                                lastY = ev.rawY
                            } else if(Math.abs(ev.rawX - downX) > 15f) {
                                touchState = -1
                            }
                        } else {
                            // The offset is clamped to the chosen direction: in state 1, downward
                            // motion counts as 0; in state 2, upward motion counts as 0 and
                            // downward motion is made positive.
                            when(touchState) {
                                1 -> {      //向上滑动
                                    if(offsetY < 0) {
                                        offsetY = 0f
                                    }
                                }
                                else -> {      //向下滑动
                                        if (offsetY > 0) {
                                            offsetY = 0f
                                        } else {
                                            offsetY = Math.abs(offsetY)
                                        }
                                }
                            }

                            // Example with stepSize 30 and 95 px of travel: step is 3, the grid
                            // alpha becomes 0, and for an upward swipe the search bar alpha is 0.4
                            // and the hint alpha is 0.6. swipeOffset is stored before the clamp to
                            // 5, so it can exceed 5.
                            var step = (offsetY / stepSize).toInt()
                            swipeOffset = if(step >= swipeOffset) step else 0
                            if(step > 5) {
                                step = 5
                            }

                            AppUtils2.setViewAlpha(findViewById<RecyclerView>(ViewIds.listView), 1 - step / 3f)
                            if(touchState == 1) {
                                AppUtils2.setViewAlpha(findViewById<LinearLayout>(ViewIds.frameSearchdiv), 1 - step / 5f)
                                AppUtils2.setViewAlpha(findViewById<TextView>(ViewIds.ttUpTouch), step / 5f)
                            } else {
                                AppUtils2.setViewAlpha(findViewById<ImageView>(ViewIds.imgLogo), 1 - step / 5f)
                                val layoutParams = findViewById<LinearLayout>(ViewIds.frameSearchdiv).layoutParams as RelativeLayout.LayoutParams
                                // For a downward swipe the search bar's bottom margin shrinks by
                                // one fifth of the travel; for example, 100 px of travel gives 10
                                // dp minus 20 px.
                                layoutParams.bottomMargin = DimenHelper.dp2px(context,10) - offsetY.toInt() / 5
                                findViewById<LinearLayout>(ViewIds.frameSearchdiv).layoutParams = layoutParams
                            }
                        }
                }
                MotionEvent.ACTION_UP -> {
                        // A tap with no decided direction passes straight through. Otherwise the
                        // action runs only if the last move left at least 5 steps, and the
                        // HomePageRefresher is posted after 500 ms when it ran and after 10 ms
                        // when it did not.
                        if(swipeOffset == 0 && touchState == 0) {
                            return super.dispatchTouchEvent(ev)
                        }
                        // Five or more steps trigger the action: BaseItemDraggableAdapter downward swipe opens the input
                        // and an upward swipe loads the configured target.
                        if(swipeOffset >= 5) {
                            if(touchState == 2) {
                                App.runOnBrowserActivity {
                                    it.showSearch(0, "", false)
                                }
                            } else {
                                Manager.loadUrl(AppInfo.homeSwipeFunction)
                            }
                            postDelayed(HomePageRefresher(this), 500)
                        } else {
                            postDelayed(HomePageRefresher(this), 10)
                        }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun onReload() {
        // The current edit mode is read before the adapter is replaced, so a reload in edit mode
        // keeps the delete buttons and the placeholder.
        val curMode = if(this::nAdapter.isInitialized) nAdapter.editMode else 0

        // A boolean setting selects the square-icon item layout or the default one.
        nAdapter = if (AppUtils2.getBoolean("首页使用方形图标",false)) {
            HomeItemAdapter(R.layout.item_home_item_fk,nList)
        } else {
            HomeItemAdapter(R.layout.item_home_item,nList)
        }
        nAdapter.editMode = curMode
        nAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
                val sql = nList[i]
                // Tapping the placeholder enters edit mode and opens a small menu at the tapped
                // view's screen coordinates.
                if(sql.position == -1) {       //添加item
                    if (nAdapter.editMode == 0) {
                        setMode(1)
                    }
                    val afvalue = UView.getX(view)
                    val afvalue2 = UView.getY(view)

                    val ss = arrayOf("创建网页","软件功能","其它内容")
                    val list = ArrayList<IListItem>().apply {
                        for (s in ss) {
                            add(IListItem(s))
                        }
                    }
                    DiaUtils.redio_mini(list, { index: Int ->
                        when (index) {
                            2 -> {
                                DiaUtils.showMessage(App.getStringRes(R.string.首页添加其它内容))
                            }
                            1 -> {
                                val ls = ArrayList<IListItem>().apply {
                                    add(IListItem("书签(弹窗)", "dia:bookmark"))
                                    add(IListItem("历史(弹窗)", "dia:history"))
                                    add(IListItem("轻站(弹窗)", "dia:qm"))
                                    add(IListItem("书签(页面)", "m:bookmark"))
                                    add(IListItem("历史(页面)", "m:history"))
                                    add(IListItem("轻站(页面)", "m:qm"))
                                    add(IListItem("优惠券", "http://coupon.example"))
                                }
                                val afvalue3 = UView.getX(view)
                                val afvalue4 = UView.getY(view)
                                DiaUtils.redio_mini(ls, redio_mini@{ position: Int ->
                                    val o = ls[position] ?: return@redio_mini
                                    val homeitem = HomeItemSql().add().apply {
                                        this.name = o.name!!.substring(0, 2)
                                        this.url = o.url!!
                                        this.iText = this.name!!.substring(0, 1)
                                    }
                                    // The editor calls onReload when it finishes, which re-reads
                                    // the table so the new item appears.
                                    AppUtils.edit首页项目(App.getStringRes(R.string.add), homeitem) { onReload() }
                                }, null, 120, afvalue3, afvalue4)
                            }
                            0 -> {
                                val title = App.getStringRes(R.string.add)
                                val homeitem = HomeItemSql().add()
                                AppUtils.edit首页项目(title, homeitem) { onReload() }
                            }
                        }
                    }, null, 120, afvalue, afvalue2)
                } else {
                    // In normal mode a tap opens the item's url; in edit mode it opens the item in
                    // the editor.
                    if (nAdapter.editMode == 0) {
                        Manager.loadUrl(sql.url)
                    } else {
                        AppUtils.edit首页项目(App.getStringRes(R.string.edit), sql) { onReload() }
                    }
                }
            }
        })
        nAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int): Boolean {
                // Returning false leaves the long click unconsumed after entering edit mode.
                if(nAdapter.editMode == 0) {
                    setMode(1)
                }
                return false
            }
        })
        nAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
                when(view.id) {
                    // The row is deleted from the database and from the list. The remaining
                    // positions are not renumbered here, which the "position asc" ordering
                    // tolerates.
                    R.id.btnDelete -> {
                        val o = nList[i]
                        o.delete()
                        nList.removeAt(i)
                        nAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        findViewById<RecyclerView>(ViewIds.listView).adapter = nAdapter

        // The table is re-read on the list thread, and the adapter is notified on the UI thread
        // through runOnCurrentActivity.
        App.runOnListThread {
            nList.clear()
            nList.addAll(LitePal.order("position asc").find(HomeItemSql::class.java))
            nList.forEach { sql ->
                arrayOf("http").map {
                    if(sql.icon.startsWith(it)) {
                        // 网络图标转为 base64 保存
                        Glide.with(context).asBitmap().load(sql.icon).into(object : SimpleTarget<Bitmap>(){
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                try {
                                    val stream = ByteArrayOutputStream()
                                    resource.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                    stream.flush()
                                    stream.close()
                                    val iconBase64 = Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT)
                                    // A very short encoding is treated as unusable and is not
                                    // saved.
                                    if(iconBase64.length > 10) {
                                        sql.icon = "data:image/png;base64,$iconBase64"
                                        sql.save()
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        })
                    }
                }
            }

            // The placeholder is appended in edit mode, and also when the table is empty so that
            // an empty home page still offers an add tile.
            if(curMode != 0 || nList.size == 0) {
                nList.add(HomeItemSql().apply {
                    this.position = -1
                    this.icon = "m:tianjia_fangkuai"
                })
            }
            App.runOnCurrentActivity {
                nAdapter.notifyDataSetChanged()
            }
        }

        // The logo view is shown only when a home logo is configured.
        if(!AppUtils2.isEmpty(AppInfo.homeLogo)) {
            AppUtils.loadImage(context, findViewById<ImageView>(ViewIds.imgLogo), AppInfo.homeLogo)
            findViewById<ImageView>(ViewIds.imgLogo).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.imgLogo).visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.ttUpTouch).text = App.getStringRes(R.string.主页上滑介绍)

        if(AppUtils2.isEmpty(AppInfo.homeBackImage)) {
            findViewById<ImageView>(ViewIds.imageBack).visibility = View.GONE
            // Header and bottom colours are reset and the page is notified only when they are not
            // already 0, which avoids a change event on every reload.
            if(PAGE?.PAGE_COLOR_HEADER != 0) {
                PAGE?.PAGE_COLOR_HEADER = 0
                PAGE?.PAGE_COLOR_BOTTOM = 0
                Manager.onPageChange()
            }
            findViewById<LinearLayout>(ViewIds.frameSearchdiv).setBackgroundResource(R.drawable.lpage_home_search_form)
        } else {
            AppUtils.loadImage(context, findViewById<ImageView>(ViewIds.imageBack), AppInfo.homeBackImage)
            findViewById<ImageView>(ViewIds.imageBack).visibility = View.VISIBLE
            // 按背景图取顶部、底部颜色及图标文字颜色
            Glide.with(this).asBitmap().load(AppInfo.homeBackImage).into(object : CustomTarget<Bitmap>(){
                override fun onLoadCleared(drawable: Drawable?) {
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Colours are sampled down the centre column. For a 1080x1920 image: the
                    // header colour comes from (540,20), the bottom colour from (540,1917), and
                    // the name colour is chosen from (540,960), using the day colour on a light
                    // pixel and the night colour otherwise.
                    val x = resource.width / 2
                    PAGE?.PAGE_COLOR_HEADER =
                        resource.getPixel(x, 20)
                    PAGE?.PAGE_COLOR_BOTTOM =
                        resource.getPixel(x, resource.height - 3)
                    nAdapter.nameColor = if(AppUtils2.isLightColor(resource.getPixel(x,resource.height / 2))) {
                        App.getColor(R.color.navBtnColorDay)
                    } else {
                        App.getColor(R.color.navBtnColorNight)
                    }
                    nAdapter.notifyDataSetChanged()
                    Manager.onPageChange()
                }
            })
            // With a background image the search bar uses its transparent background drawable.
            findViewById<LinearLayout>(ViewIds.frameSearchdiv).setBackgroundResource(R.drawable.lpage_home_search_form_transparent)
        }
    }

    fun setMode(i: Int) {
        val size = nList.size
        when(i) {
            1 -> {
                // Entering edit mode adds a placeholder only if the list is empty or its last
                // entry is a real item, so there is never more than one.
                if(size < 1 || nList[nList.size - 1].position != -1) {
                    nList.add(HomeItemSql().apply {
                        this.position = -1
                        this.icon = "m:tianjia_fangkuai"
                    })
                }
            }
            else -> {
                // Leaving edit mode removes the trailing placeholder only when another item
                // exists, so an empty home page keeps its add tile.
                if(size > 1 && nList[nList.size - 1].position == -1) {
                    nList.removeAt(nList.size - 1)
                }
            }
        }
        nAdapter.editMode = i
       // The adapter refresh and the Done button visibility are applied on the UI thread; the
       // button is visible only in edit mode.
       App.runOnCurrentActivity {
           nAdapter.notifyDataSetChanged()
           if (nAdapter.editMode == 0) {
               findViewById<TextView>(ViewIds.btnComplete).visibility = View.GONE
           } else {
               findViewById<TextView>(ViewIds.btnComplete).visibility = View.VISIBLE
           }
       }
    }

    override fun onPageShow() {
        // Showing and recycling the page both rebuild the adapter and re-read the table.
        onReload()

    }

    override fun onPageRecycle() {
        onReload()
    }

    @OnClick(R.id.btnComplete, R.id.btnInputback, R.id.btnScan)
    fun onClick(view: View) {
        when(view.id) {
            R.id.btnComplete -> setMode(0)
            R.id.btnInputback -> App.runOnBrowserActivity {
                it.showSearch(0, "", false)
            }
            // Scanning first asks for camera and storage permission through Pw, then starts
            // ScanActivity from the browser activity with request code 11 only if permission was
            // granted.
            R.id.btnScan -> Pw({ granted: Boolean ->
                if (granted) {
                    App.runOnBrowserActivity {
                        it.startActivityForResult(Intent(context, ScanActivity::class.java), 11)
                    }
                }
            }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }

    /**
     * editMode 0 is normal mode, and delete buttons appear only when it equals 1. nameColor begins
     * as the default text colour and is replaced by the colour sampled from the background image.
     */
    class HomeItemAdapter(layout: Int, data: List<HomeItemSql>): BaseItemDraggableAdapter<Any, BaseViewHolder>(layout, data) {

        var editMode = 0

        var nameColor = App.getColor(R.color.text)

        override fun convert(helper: BaseViewHolder?, t: Any?) {
            val sql:HomeItemSql? = t as HomeItemSql?
            if(helper != null && sql !=null) {

                val cardView = helper.getView<CardView>(R.id.imgback)

                helper.setText(R.id.name,sql.name)
                helper.setTextColor(R.id.name,nameColor)

                // The image is used when the icon is non-empty and loadImage reports success;
                // otherwise a coloured card shows a text icon.
                if (sql.icon != "" && AppUtils.loadImage(mContext, helper.getView(R.id.img), sql.icon)) {
                    cardView.visibility = View.GONE
                    helper.getView<View>(R.id.textimg).visibility = View.GONE
                    helper.getView<View>(R.id.img).visibility = View.VISIBLE
                } else {
                    cardView.visibility = View.VISIBLE
                    helper.getView<View>(R.id.img).visibility = View.GONE
                    helper.getView<View>(R.id.textimg).visibility = View.VISIBLE
                    if (sql.iText == "") {
                        // A missing text icon falls back to the first character of the name, or
                        // "T"; the value is set on the item but not saved.
                        sql.iText = StringHelper.truncateTo(sql.name, 1) ?: "T"
                    }
                    helper.setText(R.id.textimg,sql.iText)
                    // If applying iColor throws, a fixed grey is used instead.
                    try {
                        cardView.setCardBackgroundColor(sql.iColor)
                    } catch (e: Exception) {
                        cardView.setCardBackgroundColor(Color.parseColor("#FF9C9C9C"))
                    }
                }
                // The delete button is shown and registered as a child click only for real items
                // in edit mode 1, which routes its taps to onItemChildClick in onReload.
                if(editMode == 1  && sql.position != -1) {
                    helper.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                    helper.addOnClickListener(R.id.btnDelete)
                } else {
                    helper.getView<View>(R.id.btnDelete).visibility = View.GONE
                }
            }
        }

    }


}
