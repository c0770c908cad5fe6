/*
 * Shows a browser page's images in a selectable one-column list or three-column grid and lets the
 * user download the selected ones. loadImages fetches the page's "images" JSON into the shared
 * list and resets selection. applyStyle rebuilds the adapter and layout over that same list.
 * Selection lives on each item's isSelected flag and is counted in selectSize, which item
 * checkboxes, row clicks and the select-all box all update. The download button passes a
 * DownloadCallback for each selected item, with the write-storage permission, to Pw.
 */
package cn.wellalix.page.local

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Pw
import cn.wellalix.config.item.OItem
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import core.ui.list.adapter.SelectableAdapter
import app.pages.local.BaseFramePage as LocalPage
import app.ui.AppUtils2 as DisplayUtils
import app.ui.FileUtils

import com.blankj.utilcode.util.GsonUtils

@SuppressLint("NotifyDataSetChanged","SetTextI18n")
class ImageManagerLpage: LocalPage {

    var adapter:ImageAdapter? = null
    lateinit var recycler:RecyclerView
    lateinit var bottomBar:View
    lateinit var selectAll:CheckBox
    /**
     * 0 selects the one-column layout; any other value selects the three-column grid.
     */
    var style = 0
    /**
     * While true, checkbox changes reported by the adapter are ignored.
     */
    var batchX = false
    /**
     * Count of items whose isSelected is true. Every path that flips a flag must adjust it by
     * hand.
     */
    var selectSize = 0

    /**
     * Both adapter variants wrap this same instance, so filling or clearing it shows up after a
     * notify.
     */
    val list = ArrayList<ListItem>()

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):super(context,null){
        inflate(context, R.layout.lpage_imagemanager,this)
        recycler = findViewById(R.id.listView)
        bottomBar = findViewById(R.id.batchManagerDIV)

        // Needs recycler assigned first. selectAll is still unset here, which works only because
        // applyStyle reads it inside listeners.
        applyStyle(style)

        //切换样式
        findViewById<ImageView>(R.id.btnMode).setOnClickListener {
            // A new adapter replaces the old one, but selections survive because they are stored
            // on the items.
            applyStyle(if(style == 0) 1 else 0)
        }

        //下载按钮
        findViewById<View>(R.id.btnDownload).setOnClickListener {
            // One Pw call per selected item; for example, three selected items give three calls.
            for(i in 0 until list.size){
                if(!list[i].isSelected) continue
                Pw(DownloadCallback(list[i]),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }

        //全选
        selectAll = findViewById(R.id.checkSelectAll)
        selectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked == (selectSize == list.size)) return@setOnCheckedChangeListener

            if(selectAll.isChecked){
                for(i in 0 until list.size){
                    list[i].isSelected = true
                }
                selectSize = list.size
            }else{
                for(i in 0 until list.size){
                    list[i].isSelected = false
                }
                selectSize = 0
            }
            updateSelectCount()
            adapter?.notifyDataSetChanged()
        }
    }

    //加载数据
    var bindPageSign = ""
    /**
     * Resets list and selection at once, before the page content arrives.
     */
    fun loadImages(pageSign:String){
        this.bindPageSign = pageSign
        list.clear()
        selectSize = 0
        // This goes through the select-all listener, which, with the list now empty, only
        // refreshes the label and adapter.
        if(selectAll.isChecked) selectAll.isChecked = false
        // If there is no current window or matching page, the callback never runs and the list
        // stays empty.
        App.browserActivity!!.getCurrentWindow()?.findPage(pageSign)?.getPageContent("images"){
            try {
                // Each OItem supplies a as the name and v as the image address. A parse failure is
                // only printed, leaving the list empty.
                val ls: List<OItem> = GsonUtils.fromJson(it, GsonUtils.getListType(OItem::class.java))
                ls.forEach {
                    val item = ListItem()
                    item.name = it.a
                    item.img = it.v
                    list.add(item)
                }
                updateSelectCount()
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //应用样式
    fun applyStyle(s:Int){
        style = s
        if(style == 0){
            adapter = ImageAdapter(R.layout.item_image_1,list)
            recycler.layoutManager = IGridLayoutManager(context,1)
            // One-column rows are 100 dp tall.
            adapter?.itemHeight = DisplayUtils.dp2px(100)

        }else{
            adapter = ImageAdapter(R.layout.item_image_3,list)
            recycler.layoutManager = IGridLayoutManager(context,3)
            // Grid cells are a third of the screen width; for example, 1080 px gives 360 px.
            adapter?.itemHeight = AppInfo.screenWidth/3
        }
        adapter!!.bindToRecyclerView(recycler)
        // Receives the new checked state and the row's adapter position. The select-all box is set
        // only when it differs, and its own early return then leaves the items alone.
        adapter!!.onItemCheckedChange = { isSelect, position ->
            if(!batchX){
                list[position].isSelected = isSelect
                if(isSelect) selectSize++ else selectSize--
                updateSelectCount()
                if(selectAll.isChecked != (selectSize == list.size)){
                    selectAll.isChecked = selectSize == list.size
                }
            }
        }
        // Toggles the row's flag and count, then redraws just that row so its checkbox matches.
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            list[i].isSelected = !list[i].isSelected
            if(list[i].isSelected) selectSize++ else selectSize--
            adapter?.notifyItemChanged(i)
        }
    }

    fun updateSelectCount(){
        selectAll.text = "全选 （$selectSize / ${list.size}）"
    }

    //数据适配器
    inner class ImageAdapter(layout:Int, data:MutableList<ListItem> ):SelectableAdapter<ListItem, BaseViewHolder>(layout, data){

        /**
         * Pixel height forced on each row and used as the Glide override size; 0 leaves the row
         * height as laid out.
         */
        var itemHeight = 0
        override fun convert(holder: BaseViewHolder?, lp: ListItem?) {
            val cacheStrategy = DiskCacheStrategy.ALL

            if(lp!=null && holder!=null){

                // The one-column layout shows the image address in the name view; the grid shows
                // the item name.
                setViewText(if(style == 0) holder.getView<View>(R.id.name) else holder.getView<View>(R.id.name),
                    if(style == 0) lp.img else lp.name)
                setViewText(holder.getView<View>(R.id.msg),lp.msg)
                if(itemHeight!=0) holder.itemView?.layoutParams?.height = itemHeight

                //选择框
                if(holder.getView<View>(R.id.check) != null){
                    (holder.getView<View>(R.id.check) as CheckBox).also {
                        //先移除复用视图上的旧监听，避免设置状态时触发回调
                        it.setOnCheckedChangeListener(null)
                        it.isChecked = lp.isSelected
                        // Forwards only real changes, so re-setting the state during binding never
                        // counts twice.
                        it.setOnCheckedChangeListener { buttonView, isChecked ->
                            if(lp.isSelected != isChecked) onItemCheckedChange?.invoke(isChecked,holder.getAdapterPosition())
                        }
                    }
                }

                val img = holder.getView<View>(R.id.img) as ImageView
                // An empty msg means the size and dimensions are still unknown, so the full bitmap
                // is loaded once to measure it.
                if(lp.msg.isEmpty()){
                    Glide.with(mContext).asBitmap().diskCacheStrategy(cacheStrategy).load(lp.img).into(object: CustomTarget<Bitmap>(){
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // byteCount is the decoded size; for example, a 1000×500 ARGB_8888
                            // bitmap gives 2,000,000 bytes, followed by a blank line and
                            // "1000*500".
                            lp.msg = FileUtils.formatSize(resource.byteCount)
                            lp.msg += "\n\n${resource.width}*${resource.height}"
                            // The holder may now show another item. msg stays cached on lp, but
                            // this view is left alone.
                            if(mData.getOrNull(holder.adapterPosition) !== lp) return
                            setViewText(holder.getView<View>(R.id.msg),lp.msg)

                            // A bitmap no taller than the row is shown as is; a taller one is
                            // reloaded at the row size.
                            if(resource.height <= itemHeight) img.setImageBitmap(resource)
                            else Glide.with(mContext).load(lp.img).diskCacheStrategy(cacheStrategy).override(itemHeight,itemHeight).into(img)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                }else{
                    // Already measured, so load straight at an itemHeight-square size.
                    Glide.with(mContext).load(lp.img).diskCacheStrategy(cacheStrategy).override(itemHeight,itemHeight).into(img)
                }
            }
        }

    }
}
