/*
 * Binds list entries to row views for a multi-type list, choosing a layout by entry type and
 * filling each row from the entry's named fields. bindItem finds each field's view by its id name,
 * writes HTML text into TextViews and loads ImageViews through Glide, either from an inline base64
 * image or from a URL sent with request headers. The adapter's headers field is rebuilt for each
 * URL, and a HeadersProvider copies it when created, so each request keeps its own headers. The
 * fitWidth, maxWidth, fixedWidth and fixedHeight fields control image size, and a fit-width load
 * writes the height it computes back to the entry and to fixedHeight.
 */
package app.qm.view.touch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wellalix.config.App
import cn.wellalix.exten.qm.run.qlist.QListItem
import cn.nr19.mbrowser.R

import cn.nr19.u.utils.UUrl
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBeforeLast
import java.lang.reflect.Type
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ListItemAdapter : BaseMultiItemQuickAdapter<QListItem, BaseViewHolder>{

    //定制图片的最大宽度
    var maxWidth = 0
    //默认是否为按照最大宽度缩放模式
    var fitWidth = false
    /**
     * Read only on the non-fit-width path; fixedHeight is also written by the fit-width callback,
     * so after one fit-width image loads, later binds with fitWidth off use that height.
     */
    var fixedWidth = 0
    var fixedHeight = 0


    var touchListener: View.OnTouchListener? = null

    /**
     * Replaced with a new map for each image URL before its HeadersProvider is created.
     */
    private var headers: MutableMap<String, String>? = null

    /**
     * Maps entry type codes to row layouts; several codes share a layout, for example 0 and 1.
     */
    constructor(data: MutableList<QListItem>) : super(data){

        addItemType(0, R.layout.qm_qlist_ztyw)

        addItemType(1, R.layout.qm_qlist_ztyw)

        addItemType(2, R.layout.qm_qlist_ztyw_b)

        addItemType(9, R.layout.qm_qlist_ztyw_h)



        addItemType(3, R.layout.qm_qlist_zwyt)

        addItemType(4, R.layout.qm_qlist_zwyt_b)



        addItemType(5, R.layout.qm_qlist_stxw)

        addItemType(6, R.layout.qm_qlist_swxt)

        addItemType(11, R.layout.qm_qlist_stxw2)

        addItemType(12, R.layout.qm_qlist_stxw3)


        addItemType(8, R.layout.qm_qlist_jzbq)

        addItemType(10, R.layout.qm_qlist_dtp)

        addItemType(101, R.layout.qm_qlist_batchsearch_item)
        addItemType(102, R.layout.qm_qlist_batchsearch_item_nopic)
    }

    @Throws(Exception::class)
    private fun bindItem(holder: BaseViewHolder, listItem: QListItem) {
        var vip: String
        // Disk cache strategy applied to every Glide load in this method.
        val error = DiskCacheStrategy.ALL
        for (item in listItem.item) {
            vip = item.v
            // The field's a value is a view id name in the row layout, and a field whose id finds
            // no view is skipped.
            val view: View? = holder.getView(mContext.resources.getIdentifier(item.a, "id", mContext.packageName))
            if (view == null) continue

            // An empty value clears the view, so a reused row does not show another item's content.
            if (org.apache.commons.lang3.StringUtils.isEmpty(vip)) {
                if (view is ImageView) com.bumptech.glide.Glide.with(mContext).load(null as String?).into(view)
                else if (view is TextView) view.text = ""
                continue
            }


            // Text values get a leading space unless they already carry a font color tag.
            if (view !is ImageView && !vip.contains("<font color")) vip = " $vip"


            if (vip.isEmpty())continue


            //view 为 ImageView
            if (view is ImageView&& !org.apache.commons.lang3.StringUtils.isEmpty(vip) && vip != "null"
            ) {

                //辨识是图片
                val imageView = view
                // Shows a plain color until the load finishes, so a reused row does not keep the
                // previous image.
                imageView.setImageResource(R.color.xian)
                var sp: Any? = null
                var current: GlideUrl? = null

                // Inline images are decoded from the part after ";base64," into a Bitmap; if
                // decoding throws, sp stays null and current is also null.
                if (vip.startsWith("data:image/")) {
                    try {
                        val bytes = Base64.decode(vip.substringAfter(";base64,"), Base64.DEFAULT)
                        val btp: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        sp = btp

                    } catch (e: Exception) {

                        e.printStackTrace()
                    }
                } else {
                    // 准备请求头
                    run {
                        // Default headers are derived from the image URL itself and reset for
                        // every image.
                        val map = HashMap<String, String>()
                        headers = map
                        map["Host"] = UUrl.getSonDomain(vip) ?: ""
                        headers!!["referer"] = UUrl.getDomainName(vip) ?: ""
                    }

                    // A value may end with a JSON header block after its last "@{": that text is
                    // given its "{" back and parsed as a string map, and the URL loaded is the
                    // part before that "@{".
                    val headerA = vip.substringAfterLast("@{")
                    if (headerA != null){
                        try{
                            //注意这里有个bug，url中包含@{的时候会无法解析，需要想个办法让@{不出现在url中
                            val json = "{"+headerA
                            val type: Type = com.blankj.utilcode.util.GsonUtils.getMapType(String::class.java, String::class.java)
                            val map: Map<String, String> = com.blankj.utilcode.util.GsonUtils.getGson().fromJson<Map<*, *>>(json, type) as Map<String, String>
                            for (header in map.entries) {
                                // Merged into this image's own map, overwriting the default
                                // values under the same key.
                                headers!![header.key] = header.value
                            }
                            current = GlideUrl(vip.substringBeforeLast("@{"), HeadersProvider(1, this))
                        }catch (e: Exception) {
                            e.printStackTrace()
                            // When the header block does not parse, the full value is used as the
                            // URL and only the default headers are sent.
                            current = GlideUrl(vip, HeadersProvider(2, this))

                        }
                    } else {
                        current = GlideUrl(vip, HeadersProvider(0, this))

                    }
                }
                // Fit-width mode scales each image to maxWidth and remembers the resulting height
                // on the entry, so later binds can size the row before the image arrives.
                if (fitWidth && maxWidth > 0){
                    //!自适应部分!

                    //已记录高度时按该高度加载
                    if (listItem.itemHeight != 0){
                        // The stored height is set on the view first, so the row keeps its size
                        // while Glide loads at maxWidth by that height.
                        imageView.layoutParams.height = listItem.itemHeight
                        com.bumptech.glide.Glide.with(mContext).load(sp ?: current).diskCacheStrategy(error)
                            .override(maxWidth, listItem.itemHeight)
                            .into(imageView)
                    } else {
                        //这里设置固定宽度，高度自适应
                        com.bumptech.glide.Glide.with(mContext).asBitmap().diskCacheStrategy(error).load(sp ?: current)
                            .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                            .into(object : com.bumptech.glide.request.target.CustomViewTarget<ImageView, Bitmap>(imageView) {
                                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                    val imageHeight = resource.height
                                    // Images 10 pixels tall or less are ignored and leave the view
                                    // as it was.
                                    if (imageHeight > 10) {
                                        view.setVisibility(View.VISIBLE)

                                        // Height is scaled in proportion to maxWidth; for example,
                                        // maxWidth 1080 and a 540x300 image give 1080 / 540 * 300
                                        // = 600.
                                        val i = (maxWidth / resource.width.toFloat() * imageHeight).toInt()
                                        listItem.itemHeight = i
                                        fixedHeight = i
                                        view.layoutParams.height = listItem.itemHeight

                                        // A downscaled image is reloaded at the target size on the
                                        // next frame, and the request check skips that reload if
                                        // the view has since been bound to another request.
                                        // Otherwise the original bitmap is shown as it is.
                                        if (resource.width > maxWidth && resource.height > i){
                                            val req = request
                                            view.post {
                                                if (request === req) {
                                                    com.bumptech.glide.Glide.with(mContext).load(sp ?: current).diskCacheStrategy(error)
                                                        .override(maxWidth, listItem.itemHeight)
                                                        .into(view)
                                                }
                                            }
                                        } else{
                                            view.setImageBitmap(resource)
                                        }
                                    }
                                }
                                override fun onLoadFailed(errorDrawable: Drawable?){}
                                override fun onResourceCleared(placeholder: Drawable?){}
                            })
                    }
                } else {
                    //正常使用glide补充的部分，设置了固定宽高的情况下调用
                    if (fixedHeight != 0 || fixedWidth != 0) {
                        // Only the sizes that are set override the layout; a missing fixedWidth
                        // falls back to maxWidth in the Glide override.
                        if (fixedHeight != 0) imageView.layoutParams.height = fixedHeight
                        if (fixedWidth != 0) imageView.layoutParams.width = fixedWidth
                        if (fixedHeight != 0){
                            (com.bumptech.glide.Glide.with(mContext).load(sp ?: current).diskCacheStrategy(error)
                                .error(R.mipmap.pic_error)
                                .override(fixedWidth.let { if (it == 0) maxWidth else it }, fixedHeight))
                                .into(view)
                        } else{
                            com.bumptech.glide.Glide.with(mContext).load(sp ?: current).diskCacheStrategy(error)
                                .into(view)
                        }
                    } else {
                        //原始部分
                        com.bumptech.glide.Glide.with(mContext).load(sp ?: current).diskCacheStrategy(error)
                            .into(view)
                    }
                }
                view.setVisibility(View.VISIBLE)
            } else if (view is TextView) {
                //普通文字视觉内容渲染
                view.setText(Html.fromHtml(vip))
                view.setVisibility(View.VISIBLE)
                // Only the field named "name" is recolored, using the selection color when the
                // entry is selected.
                if (item.a == "name") {
                    val textView = view
                    val colorId = if (listItem.isSelected) {
                        R.color.select
                    } else R.color.name
                    textView.setTextColor(App.getColor(colorId))
                }
            } else if (view is ImageView) {
                com.bumptech.glide.Glide.with(mContext).load(null as String?).into(view)
            }
        }
    }


    override fun convert(holder: BaseViewHolder, item: QListItem) {
        try {
            // Any exception while binding is dropped, so a row may be left partly filled.
            bindItem(holder, item)
        } catch (ignored: Exception) {
        }
        //如果需要处理触摸事件，则触发
        if (touchListener != null) {
            // The listener is only added, never removed, so a reused row keeps a listener set on
            // an earlier bind.
            holder.itemView.setOnTouchListener(touchListener)
        }
    }

    /*
    * 为图像请求提供当前的请求头
    * index - 创建时所在的分支
    * */
    class HeadersProvider(private val index: Int, private val adapter: ListItemAdapter) : com.bumptech.glide.load.model.Headers {
        /**
         * The copy is taken when the provider is created, so later images that replace
         * adapter.headers do not change the headers of requests already built.
         */
        private val captured: Map<String, String>? = adapter.headers?.toMap()
        override fun getHeaders(): Map<String, String>? {
            // Every index returns a copy of the headers taken when this provider was created;
            // any other index throws.
            when(index){
                0 -> {
                    return captured
                }
                1 -> {
                    return captured
                }
                2 -> {
                    return captured
                }
            }
            throw NullPointerException()
        }
    }
}
