/*
 * Binds search result rows. Each row's results pair a view id name (a) with a value (v). convert
 * finds the view by that name, then loads the value into it as an image or sets it as HTML text.
 * Types 0 and 1 have their own layouts, and types 2 and 3 share the video layout.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index.list;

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

    public View.OnTouchListener onTouchListener;

    public MSouListAdapter(List<MSouListItem> data) {
        super(data);
        addItemType(0, R.layout.msou_item_list_base);
        addItemType(1, R.layout.msou_item_list_base2);
        addItemType(2, R.layout.msou_item_list_video);
        addItemType(3, R.layout.msou_item_list_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, MSouListItem item) {
        // A null row is left as it is.
        if (item == null) return;
        for (OItem oItem : item.results) {
            // Looks up oItem.a as a resource name of type "id", so result names must match ids in
            // the row layout.
            int id = Fun.getResource(mContext, oItem.a, "id");
            View view = helper.getView(id);
            // Names with no view in this row's layout are skipped, so one result list can serve
            // several layouts.
            if (view == null) continue;
            // Null or empty values clear the view, so a reused row does not show another item's
            // content.
            if (oItem.v == null || oItem.v.isEmpty()) {
                if (view instanceof ImageView) Glide.with(mContext).load((String) null).into((ImageView) view);
                else if (view instanceof TextView) ((TextView) view).setText("");
                continue;
            }

            // The literal text "null" counts as no image and falls through to the branch that
            // clears the image view.
            if (view instanceof ImageView && !J.empty(oItem.v) && !oItem.v.equals("null")) {
                Glide.with(mContext).load(oItem.v).into((ImageView) view);
                view.setVisibility(View.VISIBLE);
            } else if (view instanceof TextView) {
                view.setVisibility(View.VISIBLE);
                // Spaces are removed unless the value carries font colour markup, so "a b" becomes
                // "ab"; the stripped value is written back into the item.
                if(!oItem.v.contains("<font color")) {
                    oItem.v = oItem.v.replaceAll(" ", "");
                }
                ((TextView) view).setText(Html.fromHtml(oItem.v));
                view.setVisibility(View.VISIBLE);
            } else if (view instanceof ImageView) {
                Glide.with(mContext).load((String) null).into((ImageView) view);
            }
        }

        // The list's touch listener is set on every row it binds, so rows also report touches.
        if (onTouchListener != null) {
            helper.itemView.setOnTouchListener(onTouchListener);
        }
    }
}
