/*
 * A multi-item adapter whose view type for each item is an index into styles, with each entry a
 * layout id. Binding and image loading go to AppUtils2, which is given the adapter itself as the
 * ItemConfig to read settings from. Apart from position and showImage, the settings are fixed
 * values.
 */
package list.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.nr19.u.view.list.i.IListItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import list.view.ItemConfig;

import app.ui.AppUtils2;

public final class StyleAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter implements ItemConfig {

    @NotNull
    public int[] styles;
    /**
     * Used by ItemImageTarget as the image width in pixels. While it is 0, the first loaded image
     * replaces it with the screen width.
     */
    public int position = 0;
    public boolean showImage;

    public StyleAdapter(@NotNull List<IListItem> data, @NotNull int... styles) {
        super(data);
        this.styles = styles;
        // Images are shown unless a caller clears this after construction.
        showImage = true;
        // Each layout is registered under its index. With styles {a, b}, items of type 0 use a and
        // items of type 1 use b, so every item's type must fall in 0 to styles.length - 1.
        for (int i = 0; i < styles.length; i++) {
            addItemType(i, styles[i]);
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void loadImage(@NotNull Context context, @Nullable IListItem item, @NotNull ImageView imageView, @NotNull String imgUrl) {
        AppUtils2.loadImage(this, context, item, imageView, imgUrl);
    }

    @Override
    public void convert(BaseViewHolder helper, Object o) {
        // The cast expects every data entry to be an IListItem.
        IListItem item = (IListItem) o;
        Context context = this.mContext;
        AppUtils2.bindItem(this, context, helper, item);
    }

    @Override
    public int getStyle() {
        // Returns 0 whatever layouts were passed in, and getStyleArray returns null even though
        // styles is set.
        return 0;
    }

    @Override
    @Nullable
    public Function2<Boolean, Integer, Unit> getCheckListener() {
        return null;
    }

    @Override
    @Nullable
    public int[] getStyleArray() {
        return null;
    }

    @Override
    public boolean isLoadAll() {
        return false;
    }

    @Override
    public boolean isShowImage() {
        return showImage;
    }

    @Override
    public int getMinWidth() {
        return 0;
    }

    @Override
    public int getMaxWidth() {
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return 0;
    }

    @Override
    public int getHeightMode() {
        return 0;
    }

}
