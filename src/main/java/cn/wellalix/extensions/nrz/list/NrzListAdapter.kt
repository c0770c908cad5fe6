/*
 * A RecyclerView adapter that binds NrzListItem rows. Each item's viewType selects a layout, and
 * types 2 and 3 share the video layout. convert walks the item's results and treats each entry's a
 * as a view id name in the row. It writes the entry's v into that view: images load through Glide,
 * and text goes through Html.fromHtml.
 */
package cn.wellalix.extensions.nrz.list

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wellalix.R
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NrzListAdapter(data:List<NrzListItem>):BaseMultiItemQuickAdapter<NrzListItem, BaseViewHolder>(data){
    /**
     * Only view types 0 to 3 are given layouts, so an item must use one of these values.
     */
    init {
        addItemType(0, R.layout.nrz_item_list_base)
        addItemType(1, R.layout.nrz_item_list_base2)
        addItemType(2, R.layout.nrz_item_list_video)
        addItemType(3, R.layout.nrz_item_list_video)
    }

    override fun convert(helper: BaseViewHolder?, item: NrzListItem?) {
        if(item!=null&&helper!=null){
            for (o in item.results){
                // The entry name is resolved at runtime as an "id" resource, so it must match a
                // view id in the chosen layout.
                val view = helper.getView<View>(Fun.getResource(mContext, o.a, "id"))
                // Views with an empty value are cleared, so a reused row does not show another
                // item's content.
                if(view!=null&&o.v!=""&&o.v.isNotEmpty()){
                    // A value of "null" or one that J.empty rejects does not load an image; the
                    // later ImageView branch clears the view instead.
                    if(view is ImageView&&!J.empty(o.v)&&o.v!="null"){
                        Glide.with(mContext).load(o.v).into(view)
                        view.visibility= View.VISIBLE
                    }else if(view is TextView){
                        view.visibility = View.VISIBLE
                        // Spaces are removed unless the value has font-color markup, so "a b" is
                        // shown as "ab". The result is written back into the item, so the change
                        // stays on later binds.
                        if(!o.v.contains("<font color")){
                            o.v = o.v.replace(" ","")
                        }
                        view.text = Html.fromHtml(o.v)
                        view.visibility= View.VISIBLE
                    }else if(view is ImageView){
                        Glide.with(mContext).load(null as String?).into(view)
                    }
                }else if(view is ImageView){
                    Glide.with(mContext).load(null as String?).into(view)
                }else if(view is TextView){
                    view.text = ""
                }
            }
        }
    }
}
