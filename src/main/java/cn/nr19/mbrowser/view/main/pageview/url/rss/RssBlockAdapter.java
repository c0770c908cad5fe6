/*
 * Binds each RssBlockItem to the rss_home_block layout in a draggable list. convert loads or
 * clears the block's icon with Glide and sets the name and time. It then rebuilds the listFrame
 * container with one inflated child view for each RssListItem in item.data. Rows are recycled, so
 * every bind resets the icon and drops old children before adding new ones. Child views get click
 * ids, so the adapter's child-click listener can tell the first entry from the later ones.
 */
package cn.nr19.mbrowser.view.main.pageview.url.rss;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RssBlockAdapter extends BaseItemDraggableAdapter<RssBlockItem, BaseViewHolder> {

    public RssBlockAdapter(List<RssBlockItem> data) {
        super(R.layout.rss_home_block, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RssBlockItem item) {

        if( item.icon != null ){
            Glide.with(mContext).load(item.icon).into((ImageView) helper.getView(R.id.icon));
        }else {
            // A recycled row may still hold the previous item's image, so the Glide request is
            // cleared and the drawable is set to null; otherwise a stale icon would stay on a
            // block without one.
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.icon));
            ((ImageView) helper.getView(R.id.icon)).setImageDrawable(null);
        }

        helper.setText(R.id.name,item.name)
        .setText(R.id.time, Fun.时间_时间戳到日期文本(item.time,"YY-MM",true));

        LinearLayout list = helper.getView(R.id.listFrame);
        // Children from the previously bound item are dropped first; without this, entries would
        // pile up each time the row is rebound.
        list.removeAllViews();
        for (int j = 0; j < item.data.size(); j++) {
            View v = getItemView(item.data.get(j));
            // Only two ids are used. Index 0 gets data_1 and every later index gets data_2, so
            // with three entries the second and third share data_2.
            int id = R.id.data_1;
            if( j >= 1 ) id = R.id.data_2;
            v.setId(id);
            list.addView(v);

            helper.addOnClickListener(id);
        }

    }


    /**
     * type 0 uses rss_list_default and any other type uses rss_list_noimg. An empty msg shows "-".
     * The image loads only when a URL is set and the inflated layout has an img view; the null
     * check covers a layout without one.
     */
    protected View getItemView(RssListItem item) {
        View v;
        if( item.type == 0 ){
            v = View.inflate(mContext,R.layout.rss_list_default,null);
        }else {
            v = View.inflate(mContext,R.layout.rss_list_noimg,null);
        }
        UView.setText(v.findViewById(R.id.name),item.name);
        if( !J.empty(item.msg)) {
            UView.setText(v.findViewById(R.id.msg), item.msg);
        }else {
            UView.setText(v.findViewById(R.id.msg), "-");
        }
        ImageView img = v.findViewById(R.id.img);
        if( !J.empty(item.img) && img != null )
            Glide.with(mContext).load(item.img).into(img);
        return v;
    }
}
