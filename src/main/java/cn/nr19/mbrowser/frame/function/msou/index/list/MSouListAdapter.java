/*
 * Binds search result rows, choosing one of four layouts by item type. Each row item carries a
 * list of OItem name/value pairs: for each pair the adapter finds the view whose id
 * Fun.getResource returns for the pair's name and fills it with the value. Images load through
 * Glide and text goes through Html.fromHtml. Any touch listener stored on the adapter is attached
 * to every row it binds.
 */
package cn.nr19.mbrowser.frame.function.msou.index.list;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MSouListAdapter extends BaseMultiItemQuickAdapter<MSouListItem, BaseViewHolder> {

    public MSouListAdapter(List<MSouListItem> data) {
        super(data);
        // Type numbers must match MSouListItem.viewType; types 2 and 3 both use the video layout.
        addItemType(0,R.layout.msou_item_list_base);
        addItemType(1,R.layout.msou_item_list_base2);
        addItemType(2,R.layout.msou_item_list_video);
        addItemType(3,R.layout.msou_item_list_video);
    }

    public View.OnTouchListener onTouchListener;

    @Override
    protected void convert(BaseViewHolder helper, MSouListItem item) {
        if(item == null) return;
        for (OItem o:item.results) {
            // Pairs whose view is not in this row's layout are skipped.
            View view = helper.getView(Fun.getResource(mContext, o.a, "id"));
            if (view == null) continue;
            // A null or empty value clears the view, so a reused row does not show another
            // item's content.
            if (o.v == null || o.v.isEmpty()) {
                if (view instanceof ImageView) Glide.with(mContext).load((String) null).into((ImageView) view);
                else if (view instanceof TextView) ((TextView) view).setText("");
                continue;
            }
            if (view instanceof ImageView && !J.empty(o.v) && !o.v.equals("null")) {
                Glide
                        .with(mContext)
                        .load(o.v)
                        .into((ImageView) view);
                view.setVisibility(View.VISIBLE);
            } else if (view instanceof TextView) {
                view.setVisibility(View.VISIBLE);
                // Plain text loses every space, so "a b" shows as "ab", while values with a font
                // color tag keep their spacing; the stripped value is written back into the item.
                if(!o.v.contains("<font color")){
                    o.v = o.v.replaceAll(" ","");
                }
                ((TextView) view).setText(Html.fromHtml(o.v));
                view.setVisibility(View.VISIBLE);
            } else if (view instanceof ImageView) {
                // Reached for an image view whose value is the text "null", which is cleared like
                // an empty one.
                Glide.with(mContext).load((String) null).into((ImageView) view);
            }
        }
        // Rows bound before a listener was set get it only when they are bound again.
        if(onTouchListener != null){
            helper.itemView.setOnTouchListener(onTouchListener);
        }
    }
}
