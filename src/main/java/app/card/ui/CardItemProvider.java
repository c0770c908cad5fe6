/*
 * Supplies banner pages that share a single layout for all view types.
 */
package app.card.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellalix.utils.AppUtils;
import cn.wellalix.widget.listview.ListItem;
import cn.nr19.mbrowser.R;

import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds one ListItem to item_custom_view, which getLayoutId returns for every viewType, showing its image
 * and its name.
 */
public final class CardItemProvider extends BaseBannerAdapter {
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_custom_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position, int pageSize) {
        ListItem listItem = (ListItem) data;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // A null item leaves the page's views as they were.
        if (listItem != null) {
            ImageView imageView = (ImageView) holder.findViewById(R.id.img);
            // A missing img view makes this check throw. A missing name view, by contrast, is
            // simply skipped below.
            Intrinsics.checkExpressionValueIsNotNull(imageView, "view");
            Context context = imageView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "view.context");
            // The image is loaded with the image view's own context, so no context is held by the
            // adapter.
            AppUtils.INSTANCE.loadImage(context, imageView, listItem.getImg());
            TextView textView = (TextView) holder.findViewById(R.id.name);
            if (textView != null) {
                textView.setText(listItem.getName());
                // An empty name hides the caption instead of leaving blank space. Any other name
                // makes the caption visible again, which matters because page views can be reused.
                if (listItem.getName().length() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
