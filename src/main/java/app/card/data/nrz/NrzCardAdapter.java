/*
 * Binds search cards into rows. The layout is chosen by each card's type, and each field is
 * written into the view whose id resource shares the field's key. Image views load the value
 * through Glide, text views render it as HTML, and views whose field is empty are cleared.
 */
package app.card.data.nrz;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellalix.config.item.OItem;
import cn.nr19.mbrowser.R;

import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class NrzCardAdapter extends BaseMultiItemQuickAdapter {
    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        NrzCardData nrzCardData = (NrzCardData) item;
        if (nrzCardData != null && baseViewHolder != null) {
            Iterator items = nrzCardData.items.iterator();
            while (items.hasNext()) {
                OItem oItem = (OItem) items.next();
                // Each field is shown in the view whose id equals the field's key
                View view = baseViewHolder.getView(this.mContext.getResources().getIdentifier(oItem.getA(), "id", this.mContext.getPackageName()));
                // An empty value clears the view, so a reused row does not show another item's
                // content.
                if (view != null && !Intrinsics.areEqual(oItem.getV(), "") && !(oItem.getV().length() == 0)) {
                    // An image view with a real value is loaded through Glide. A text view, or an
                    // image view whose value is the text null, takes the other branch.
                    if (!(view instanceof ImageView) || org.apache.commons.lang3.StringUtils.isEmpty(oItem.getV()) || Intrinsics.areEqual(oItem.getV(), "null")) {
                        if (view instanceof TextView) {
                            view.setVisibility(View.VISIBLE);
                            // Spaces are removed unless the value carries font color markup, which
                            // needs its space. The stripped value is written back into the item,
                            // so the card data itself changes.
                            if (!StringsKt.contains((CharSequence) oItem.getV(), "<font color", false)) {
                                oItem.setV(StringsKt.replace(oItem.getV(), " ", "", false));
                            }
                            ((TextView) view).setText(Html.fromHtml(oItem.getV()));
                        } else {
                            // An image view whose value is the text null is cleared and skips the
                            // visibility change below.
                            if (view instanceof ImageView) com.bumptech.glide.Glide.with(this.mContext).load((String) null).into((ImageView) view);
                            continue;
                        }
                    } else {
                        com.bumptech.glide.Glide.with(this.mContext).load(oItem.getV()).into((ImageView) view);
                    }
                    // Both the Glide branch and the text branch reach this line.
                    view.setVisibility(View.VISIBLE);
                } else if (view instanceof ImageView) {
                    com.bumptech.glide.Glide.with(this.mContext).load((String) null).into((ImageView) view);
                } else if (view instanceof TextView) {
                    ((TextView) view).setText("");
                }
            }
        }
    }

    public NrzCardAdapter(@NotNull List list) {
        super(list);
        Intrinsics.checkParameterIsNotNull(list, "data");
        // The codes match the types the search sets: 0 is a list with an image, 1 is without one,
        // and 2 is video or read with an image. Types 2 and 3 share a layout.
        addItemType(0, R.layout.nrz_item_list_base);
        addItemType(1, R.layout.nrz_item_list_base2);
        addItemType(2, R.layout.nrz_item_list_video);
        addItemType(3, R.layout.nrz_item_list_video);
    }
}
