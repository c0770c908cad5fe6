/*
 * Binds QListItem rows to one of several row layouts chosen by item type, then fills each layout
 * by treating every field name as a view id. Text fields are rendered as HTML, and image fields
 * load through Glide with Host and referer headers taken from the image URL. In flow mode with a
 * known window width, the first load of an item decodes the full bitmap and scales its height to
 * the window width. That height is stored on the item and in imgHeight, so later binds size the
 * view before loading. winWidth and flowMode must be set before rows bind for any sized path to
 * run, and imgHeight is shared by every row.
 */
package cn.wellalix.extensions.qm.run.qlist

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wellalix.R
import cn.wellalix.config.App
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.wellalix.exten.qm.run.qlist.QListItem

class QListAdapter(data: MutableList<QListItem>?) :
    BaseMultiItemQuickAdapter<QListItem, BaseViewHolder>(data) {

    /**
     * When true and winWidth is positive, each item's image is sized from that image's own aspect
     * ratio; otherwise the shared imgHeight is used.
     */
    var flowMode = false
    /**
     * Target width in pixels for scaled images; while it stays 0, no sized load path runs.
     */
    var winWidth = 0
    /**
     * Last height measured in flow mode; non-flow binds apply it to every image view once both it
     * and winWidth are nonzero.
     */
    var imgHeight = 0
    var onTouchListener: View.OnTouchListener? = null

    init {
        // Type 0 uses the same layout as 左图右文, so items whose itemType is 0 still bind.
        addItemType(0,R.layout.qm_qlist_ztyw)
        addItemType(QListItemType.左图右文,R.layout.qm_qlist_ztyw)
        addItemType(QListItemType.左图右文H,R.layout.qm_qlist_ztyw_h)
        addItemType(QListItemType.小左图右文,R.layout.qm_qlist_ztyw_b)
        addItemType(QListItemType.左文右图,R.layout.qm_qlist_zwyt)
        addItemType(QListItemType.小左文右图,R.layout.qm_qlist_zwyt_b)
        addItemType(QListItemType.上图下文,R.layout.qm_qlist_stxw)
        addItemType(QListItemType.上文下图,R.layout.qm_qlist_swxt)
        addItemType(QListItemType.上图下文2,R.layout.qm_qlist_stxw2)
        addItemType(QListItemType.单标签,R.layout.qm_qlist_jzbq)
        addItemType(QListItemType.单图片,R.layout.qm_qlist_dtp)
        addItemType(QListItemType.Ev,R.layout.qm_qlist_ev)
        addItemType(QListItemType.BatchSearchItem,R.layout.qm_qlist_batchsearch_item)
        addItemType(QListItemType.BatchSearchItemNoPic,R.layout.qm_qlist_batchsearch_item_nopic)
    }

    /**
     * Ev rows go to ininEvItem; every other type shares the field-driven binder.
     */
    override fun convert(helper: BaseViewHolder?, item: QListItem?) {
        if(item == null || helper == null) return
        when(item.itemType) {
            QListItemType.Ev ->{
                ininEvItem(helper,item)
            }
            else -> ininDefaultItem(helper,item)
        }
        // Set on each bind because row views are recycled; when the listener is null, the view
        // keeps whatever listener it already had.
        if(onTouchListener != null){
            helper.itemView.setOnTouchListener(onTouchListener)
        }
    }

    private fun ininDefaultItem(helper: BaseViewHolder, listItem: QListItem) {
        for (oItem in listItem.item) {
            var s = UText.to(oItem.v)
            val v = helper.getView<View>(Fun.getResource(mContext,oItem.a,"id"))
            // Each field's a is looked up as a view id. Fields with no matching view are skipped; an
            // empty or blank value clears the view, so a reused row does not show another item's
            // content.
            if(v == null) continue
            if(J.empty2(s)){
                if(v is ImageView) Glide.with(mContext).load(null as String?).into(v)
                else if(v is TextView) v.text = ""
                continue
            }
            // 清除不必要空白
            if(!s.contains("<font color")) s = s.replace(" ".toRegex(),"")

            // A value made only of spaces is empty after stripping, and the view is left as it
            // was.
            if(s.length == 0) continue
            // The literal text "null" is kept out of this branch, so it never becomes a load
            // request.
            if(v is ImageView && !J.empty(s) && s != "null"){

                // A colour placeholder replaces a recycled row's old picture while the new one
                // loads.
                v.setImageResource(R.color.xian)
                // The headers are built from each image's own URL.
                val headers: MutableMap<String, String> = HashMap()
                // A null result from either URL helper becomes an empty header value.
                headers.put("Host", UUrl.getSonDomain(s) ?: "")
                headers.put("referer", UUrl.getDomainName(s) ?: "")
                val glideUrl = GlideUrl(s, object : Headers {
                    override fun getHeaders(): MutableMap<String, String>? {
                        return headers
                    }
                })
                if(flowMode && winWidth > 0){
                    //存在高度
                    if(listItem.itemHeight!= 0){
                        App.log("b",listItem.itemHeight)
                        //每次为imageview设置高度
                        v.layoutParams.height = listItem.itemHeight
                        // The height is already known, so the view is sized first and Glide
                        // decodes straight to winWidth × itemHeight; the row keeps its size when
                        // the image arrives.
                        Glide.with(mContext)
                            .load(glideUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(winWidth,listItem.itemHeight)
                            .into(v)
                    }else{
                        // First load for this item: the bitmap is decoded at full size to learn
                        // its aspect ratio.
                        Glide.with(mContext)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load(glideUrl)
                            .override(Target.SIZE_ORIGINAL)
                            .into(object : CustomViewTarget<ImageView, Bitmap>(v) {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                                    val h = resource.height
                                    // Bitmaps 10 px high or less are ignored, leaving itemHeight
                                    // at 0, so the next bind measures again.
                                    if(h > 10){
                                        v.visibility = View.VISIBLE
                                        // The height is scaled to the window width, e.g. winWidth
                                        // 1080 with a 540×800 bitmap gives 1080 / 540 × 800 =
                                        // 1600.
                                        val allHeight = (winWidth.toFloat() / resource.width.toFloat() * h.toFloat()).toInt()
                                        listItem.itemHeight = allHeight
                                        imgHeight = allHeight
                                        v.layoutParams.height = listItem.itemHeight
                                        // If the source exceeds the target in both directions,
                                        // e.g. 2160×3200 for 1080×1600, a second load at the
                                        // target size replaces it; otherwise the decoded bitmap is
                                        // shown as is.
                                        if (resource.width > winWidth && resource.height > allHeight) {
                                            // The current request is captured and compared inside
                                            // the posted block, so a reload is dropped if the view
                                            // has started another load in the meantime.
                                            val req = request
                                            v.post {
                                                if (request === req) {
                                                    Glide.with(mContext).load(glideUrl)
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .override(winWidth, listItem.itemHeight)
                                                        .into(v)
                                                }
                                            }
                                        }else{
                                            v.setImageBitmap(resource)
                                        }
                                    }
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {

                                }

                                override fun onResourceCleared(placeholder: Drawable?) {

                                }
                            })
                    }
                }else{
                    //存在高度
                    if(winWidth!=0 && imgHeight!=0){
                        //每次为imageview设置高度
                        v.layoutParams.height = imgHeight
                        Glide.with(mContext).load(glideUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(winWidth,imgHeight)
                            .into(v)
                    }else{
                        Glide.with(mContext).load(glideUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(v)
                    }
                }
                v.visibility = View.VISIBLE
            }else if(v is TextView){
                // Rendered as HTML, so the font color markup kept above takes effect.
                v.text = Html.fromHtml(s)
                v.visibility = View.VISIBLE
                when(oItem.a){
                    "name" ->{
                        // Only the "name" view's colour follows selection; it is set on every
                        // bind, so a recycled row does not keep the selected colour.
                        if(listItem.isSelected){
                            v.setTextColor(App.getColor(R.color.select))
                        }else{
                            v.setTextColor(App.getColor(R.color.name))
                        }
                    }
                }
            }else if(v is ImageView){
                // An image value of "null" clears the view as an empty one does.
                Glide.with(mContext).load(null as String?).into(v)
            }
        }
    }

    private fun ininEvItem(helper: BaseViewHolder, item: QListItem) {

    }

    /**
     * Scales width and height separately, so the aspect ratio changes unless the targets match it;
     * e.g. 200×100 to 100×100 gives scales 0.5 and 1.0. Returns null if bitmap creation throws.
     */
    fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap? {
        // 获得图片的宽高
        try {
            val width = bm.getWidth()
            val height = bm.getHeight()
            // 计算缩放比例
            val scaleWidth = newWidth / width.toFloat()
            val scaleHeight = newHeight / height.toFloat()
            // 取得想要缩放的matrix参数
            val matrix = Matrix()
            matrix.postScale(scaleWidth,scaleHeight)
            // 得到新的图片
            val newbm = Bitmap.createBitmap(bm, 0, 0, width,
                    height, matrix, true)
            return newbm
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

}
