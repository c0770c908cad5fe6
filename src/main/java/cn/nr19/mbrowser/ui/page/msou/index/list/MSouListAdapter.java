/*
 * Binds each search-result row by walking its entries and writing each value into the row view
 * found by id. Images load through Glide and text is parsed as HTML. MSouListItem.getItemType
 * picks one of the layouts registered in the constructor, and MSouListView owns the list this
 * adapter shows.
 */
package cn.nr19.mbrowser.ui.page.msou.index.list;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.J;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MSouListAdapter extends BaseMultiItemQuickAdapter<MSouListItem, BaseViewHolder> {

    public MSouListAdapter(List<MSouListItem> data) {
        super(data);
        // View types 2 and 3 share the video layout, and any other type has no layout registered
        // here.
        addItemType(0, R.layout.msou_item_list_base );
        addItemType(1, R.layout.msou_item_list_base2 );
        addItemType(2, R.layout.msou_item_list_video );
        addItemType(3, R.layout.msou_item_list_video );
    }

    @Override
    protected void convert(BaseViewHolder helper, MSouListItem item) {

        //空指针判断
        if (item == null) { return; }

        for( OItem map:item.results ) {
            int id = Fun.getResource(mContext, map.a, "id");

            View view = helper.getView(id);

            // An entry whose id has no view in this row's layout is skipped without error.
            if( view == null ) continue;

            // A null or empty value clears the view, so a reused row does not show another item's
            // content.
            if( map.v == null || map.v.isEmpty() ) {
                if( view instanceof ImageView ) Glide.with(mContext).load((String) null).into((ImageView) view);
                else if( view instanceof TextView ) ((TextView) view).setText("");
                continue;
            }
            // An ImageView whose value is the literal text "null" fails this test and drops to the
            // last branch, which clears the image.
            if( view instanceof ImageView && !J.empty( map.v ) && !map.v.equals("null") ) {
                Glide.with(mContext).load(map.v).into((ImageView) view);
                view.setVisibility( View.VISIBLE );
            } else if( view instanceof TextView ) {
                view.setVisibility( View.VISIBLE );
                // Text without a font tag has its spaces stripped before HTML parsing. The
                // stripped value is stored back into the entry, so "a b" stays "ab" for later
                // binds too.
                if( !map.v.contains("<font color") )
                    map.v = map.v.replaceAll(" ","");
                ((TextView)view).setText(Html.fromHtml(map.v));
                view.setVisibility( View.VISIBLE );
            } else if( view instanceof ImageView ) {
                Glide.with(mContext).load((String) null).into((ImageView) view);
            }
        }
    }
}
