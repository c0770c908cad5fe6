/*
 * Binds one list entry onto a row view held by a BaseViewHolder and loads images from several
 * kinds of source string. upitem checks each known child id in turn (name, msg, msg2, img,
 * textimg, button, switch1, check, radio, drbk) and skips the ones the row layout lacks, so one
 * routine serves many layouts. The properties are settings held by the implementing adapter and
 * read again on every bind. setImageView is called by upitem for both item images and button
 * images and picks a loader from the string's prefix. In style 2, a network image load writes its
 * scaled size back into the item and may fill in viewWidth.
 */
package cn.nr19.u.view.list.i

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import cn.wellalix.R
import cn.wellalix.config.AppInfo
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UApkUtils
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder

interface IItemAdatper {

    /**
     * Applies to name, msg and msg2; when false the raw string is set as plain text.
     */
    var fromHtml:Boolean            //以 Html 方式解析显示文本

    /**
     * When false, the view of an empty field is not touched at all, so its visibility stays as the
     * row last had it.
     */
    var autoHideView:Boolean      //自动隐藏没有数据的视图

    // 为 2 时网络图片按 viewWidth 等比缩放显示
    var style:Int

    // 是否允许 名字显示color  0为不启用
    var name_selected_color:Int     //选中后显示的颜色
    /**
     * name_notselect_color is only read when name_selected_color is nonzero, and both colours also
     * tint the img view.
     */
    var name_notselect_color:Int    //非选中后显示的颜色

    //选中背景资源 id  0为不启用
    var bk_dw_selected_resId:Int
    /**
     * Only bk_dw_selected_resId decides whether backgrounds are switched; once it is nonzero,
     * bk_dw_notselected_resId is applied as it stands for unselected items.
     */
    var bk_dw_notselected_resId:Int

    //需要响应单击的子视图 id
    var nChildButton: IntArray?

    /*
    * 网络图片缩放时使用的视图宽度
    * 为 0 时取屏幕宽度
    * */
    var viewWidth:Int

    var imgHeight:Int

    //开关或选框状态改变
    var nOnSwitchCheckedChangeListener:((isCheck:Boolean,position:Int)->Unit)?

    fun upitem(context: Context,helper: BaseViewHolder, item: IListItem){

        // Each block starts with a nullable getView so that a layout without that child is skipped
        // instead of failing.
        if(helper.getView<View?>(R.id.name) != null) {
            if(!item.name.isNullOrEmpty()) {
                if(fromHtml) {
                    helper.setText(R.id.name, Html.fromHtml(item.name))
                }else{
                    helper.setText(R.id.name, item.name)
                }
                helper.getView<View>(R.id.name).visibility = View.VISIBLE
                if(name_selected_color != 0){
                    if(item.select){
                        (helper.getView<View>(R.id.name) as TextView).setTextColor(name_selected_color)
                        UView.setTint(helper.getView<ImageView>(R.id.img),name_selected_color)
                    }else{
                        (helper.getView<View>(R.id.name) as TextView).setTextColor(name_notselect_color)
                        UView.setTint(helper.getView<ImageView>(R.id.img),name_notselect_color)
                    }
                }
                // This runs after the selection colours, so a nonzero item colour overrides them
                // for both the text and the img tint.
                if(item.color != 0){
                    helper.setTextColor(R.id.name,item.color)
                    UView.setTint(helper.getView<ImageView>(R.id.img),item.color)
                }
            }else if(autoHideView) {
                helper.getView<View>(R.id.name).visibility = View.GONE
            }
        }

        if(helper.getView<View?>(R.id.msg) != null) {
            if(!item.msg.isNullOrEmpty()) {
                if(fromHtml) {
                    helper.setText(R.id.msg, Html.fromHtml(item.msg))
                }else{
                    helper.setText(R.id.msg, item.msg)
                }
                helper.getView<View>(R.id.msg).visibility = View.VISIBLE
            }else if(autoHideView) {
                helper.getView<View>(R.id.msg).visibility = View.GONE
            }
        }

        if(helper.getView<View?>(R.id.msg2) != null) {
            if(!item.msg2.isNullOrEmpty()) {
                if(fromHtml) {
                    helper.setText(R.id.msg2, Html.fromHtml(item.msg2))
                }else{
                    helper.setText(R.id.msg2, item.msg2)
                }

                helper.getView<View>(R.id.msg2).visibility = View.VISIBLE
            }else if(autoHideView) {
                helper.getView<View>(R.id.msg2).visibility = View.GONE
            }
        }

        // Image sources are tried in this order: the imgId resource, then the img string, then a
        // text placeholder built from the name, and otherwise the view is hidden when autoHideView
        // is on.
        if(helper.getView<ImageView?>(R.id.img) != null) {
            // Visibility is reset first because a recycled row may still show the textimg
            // placeholder from an earlier item.
            helper.getView<ImageView>(R.id.img).visibility = View.VISIBLE
            helper.getView<TextView?>(R.id.textimg)?.visibility = View.GONE
            if (item.imgId != 0) {
                helper.getView<ImageView>(R.id.img).setImageResource(item.imgId)
            }else
            if(item.img != null){
                var img = helper.getView<ImageView>(R.id.img)
                setImageView(context,item,img, item.img!!)
            }else{
                if(helper.getView<TextView?>(R.id.textimg) != null && !J.empty2(item.name)){
                    helper.getView<ImageView>(R.id.img).visibility = View.GONE
                    helper.getView<TextView>(R.id.textimg).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.textimg)
                        .text = UText.Left(item.name ?: "",1)
                }else{
                    if(autoHideView)
                        helper.getView<ImageView>(R.id.img).visibility = View.GONE
                }
            }
        }

        if(helper.getView<View?>(R.id.button) != null) {
            // The button is hidden only when autoHideView is on and the item has neither a button
            // string nor a button2 resource.
            if(autoHideView && item.button == null && item.button2 == 0) {
                if(autoHideView)
                    helper.getView<View>(R.id.button).visibility = View.GONE
            }else{

                // An ImageView button prefers the button2 resource over the button string, while a
                // TextView button shows the button string as its text.
                if(helper.getView<View?>(R.id.button) is ImageView) {
                    if (item.button2 != 0) {
                        (helper.getView<View>(R.id.button) as ImageView).setImageResource(item.button2)
                    } else if(item.button != null){
                        setImageView(context,null,helper.getView<View>(R.id.button) as ImageView, item.button?:"")

                    }
                }else if(helper.getView<View?>(R.id.button) is TextView){
                    (helper.getView<TextView>(R.id.button)).setText(item.button)
                }

                helper.getView<View>(R.id.button).visibility = View.VISIBLE

            }
            // On a recycled row, clearing the listener also removes the click wiring added when an
            // earlier item was bound.
            if (item.banClick) {
                helper.getView<View>(R.id.button).setOnClickListener(null)
            }
            else {
                helper.addOnClickListener(R.id.button)
            }
        }

        // These extra child ids are registered on every bind with the adapter's child-click
        // handling.
        nChildButton?.let {
            helper.addOnClickListener(*it)
        }

        // The listener is cleared before isChecked is set, so restoring the state on a recycled
        // row does not report a change. The callback reads layoutPosition when it fires, not when
        // it was bound.
        if(helper.getView<View?>(R.id.switch1) != null) {
            (helper.getView<View?>(R.id.switch1) as Switch).setOnCheckedChangeListener(null)
            (helper.getView<View?>(R.id.switch1) as Switch).isChecked = item.select
            nOnSwitchCheckedChangeListener?.let {
                helper.setOnCheckedChangeListener(
                    R.id.switch1,
                    object : CompoundButton.OnCheckedChangeListener{
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            nOnSwitchCheckedChangeListener?.invoke(isChecked, helper.layoutPosition)
                        }
                    }
                )
            }
        }

        //check 选框
        if(helper.getView<View?>(R.id.check) != null) {
            (helper.getView<View?>(R.id.check) as CheckBox).setOnCheckedChangeListener(null)
            (helper.getView<View?>(R.id.check) as CheckBox).isChecked = item.select
            nOnSwitchCheckedChangeListener?.let {
                helper.setOnCheckedChangeListener(
                    R.id.check,
                    object : CompoundButton.OnCheckedChangeListener{
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            nOnSwitchCheckedChangeListener?.invoke(isChecked, helper.layoutPosition)
                        }
                    }
                )
            }
        }

        // The radio gets no checked-change listener; its clicks go through the adapter's
        // child-click handling instead.
        if(helper.getView<View?>(R.id.radio) != null) {
            (helper.getView<View?>(R.id.radio) as RadioButton).isChecked = item.select
            helper.addOnClickListener(R.id.radio)
        }

        if(
            bk_dw_selected_resId != 0
            && helper.getView<View?>(R.id.drbk) != null
        ) {
            if (item.select) {
                helper.getView<View>(R.id.drbk)
                    .setBackgroundResource(bk_dw_selected_resId)
            } else {

                helper.getView<View>(R.id.drbk)
                    .setBackgroundResource(bk_dw_notselected_resId)
            }
        }

    }

    /*
   * 设置图像视图<br>
   * @param String imgUrl 图像地址
   * @param ImageView imageView 视图
   * */
    fun setImageView(context: Context,item: IListItem?,imageView: ImageView, imgUrl:String){

        if(imgUrl.startsWith("m:")){
            Glide.with(context)
                .load("file:///android_asset/png/" + imgUrl.substring(2) + ".png")
                .into(imageView)
        }
        else if(imgUrl.startsWith("file")){
            Glide.with(context)
                .load(imgUrl)
                .into(imageView)
        }
        else if(imgUrl.startsWith("data:image/png;base64,")){
            try {
                val bs = Base64.decode(imgUrl.substring(22), Base64.DEFAULT)
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.size))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        else if(imgUrl.startsWith("http")){
            // Only item images take this path; button images pass a null item and use a plain
            // load. The bitmap is loaded at full size and then scaled to fit viewWidth.
            if(style == 2 && item != null) {
                Glide.with(context)
                    .asBitmap()
                    .load(imgUrl)
                    .override(Target.SIZE_ORIGINAL)
                    .into(object : BitmapImageViewTarget(imageView) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            item.imgHeight = resource.height
                            item.imgWidth = resource.width

                            // The screen width is stored back into viewWidth, so later loads on
                            // this adapter reuse it.
                            if(viewWidth == 0)
                                viewWidth = AppInfo.getWidth()

                            // 按 viewWidth 等比缩放
                            val f = viewWidth / item.imgWidth.toDouble()
                            // For example, an 800x600 bitmap with viewWidth 400 gives f = 0.5, so
                            // the item and the view become 400x300.
                            item.imgHeight = (item.imgHeight * f).toInt()
                            item.imgWidth = viewWidth

                            val imageParams = imageView.layoutParams
                            imageParams.width = item.imgWidth
                            imageParams.height = item.imgHeight


                            // FIT_XY is safe to use here because the layout size already has the
                            // bitmap's aspect ratio.
                            imageView.scaleType = ImageView.ScaleType.FIT_XY
                            imageView.layoutParams = imageParams
                            imageView.setImageBitmap(resource)
                        }
                    })
            }else{
                Glide.with(context)
                    .load(imgUrl)
                    .into(imageView)
            }
        }
        else if(imgUrl.startsWith("apk:")){
            // The text after "apk:" is handed to UApkUtils.getApkIcon.
            imageView.setImageDrawable(UApkUtils.getApkIcon(context,imgUrl.substring(4)))
        }
    }

}
