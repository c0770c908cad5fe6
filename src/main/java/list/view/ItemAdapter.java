/*
 * A draggable adapter of IListItem rows that also serves as their ItemConfig, with public settings
 * callers change directly. Binding goes to AppUtils2 first, and then this adapter applies the
 * selected and unselected name colors and backgrounds. When touchEnabled is set, it attaches a
 * ClickTouchListener to the touch button, which calls clickListener with the holder as soon as the
 * button is pressed.
 */
package list.view;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui.AppUtils2;

public final class ItemAdapter extends com.chad.library.adapter.base.BaseItemDraggableAdapter implements ItemConfig {

    public int style;
    @Nullable
    public Function1<? super RecyclerView.ViewHolder,Unit> clickListener;
    @Nullable
    public Function2<? super Boolean, ? super Integer ,Unit> checkListener;

    /**
     * Fixed at construction. When true, every row layout must contain R.id.touchButton, because
     * convert calls setOnTouchListener on it without a null check.
     */
    public final boolean touchEnabled;
    public boolean showImage = true;
    public boolean loadAll = true;
    /**
     * ItemImageTarget treats this as the image width in pixels and writes the screen width into it
     * while it is 0.
     */
    public int position;
    public int heightMode = 0;
    public int minWidth=0;
    public int maxWidth=0;
    public int cornerRadius = 0;
    /** When true (the default), item names and messages are shown as HTML. */
    public boolean fromHtml = true;
    /** 名称在选中 / 未选中时的颜色；name_selected_color 为 0 时不改变名称颜色 */
    public int name_selected_color = 0;
    /**
     * Read only when name_selected_color is non-zero. Left at 0, it gives unselected names color
     * 0, which is fully transparent.
     */
    public int name_notselect_color = 0;
    /** 项目在未选中 / 选中时的背景资源；selectBgRes 为 0 时不改变背景 */
    public int bgRes = 0;
    /**
     * When selectBgRes is set and bgRes is 0, unselected rows get setBackgroundResource(0), which
     * removes their background.
     */
    public int selectBgRes = 0;

    public ItemAdapter(int layoutResId, @NotNull List<IListItem> data, boolean touchEnabled) {
        super(layoutResId, data);
        this.touchEnabled = touchEnabled;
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
    @Nullable
    public Function2<Boolean, Integer, Unit> getCheckListener() {
        // The wildcards only widen the parameter types, so the cast holds as long as callers pass
        // a Boolean and an Integer.
        return (Function2<Boolean, Integer, Unit>) checkListener;
    }

    @Override
    @Nullable
    public int[] getStyleArray() {
        return null;
    }

    @Override
    public boolean isLoadAll() {
        return loadAll;
    }

    @Override
    public boolean isShowImage() {
        return showImage;
    }

    @Override
    public int getHeightMode() {
        return heightMode;
    }

    @Override
    public int getMinWidth() {
        return minWidth;
    }

    @Override
    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void loadImage(@NotNull Context context, @Nullable IListItem item, @NotNull ImageView imageView, @NotNull String imgUrl) {
        AppUtils2.loadImage(this, context, item, imageView, imgUrl);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so items with equal hashes share an id, and a null entry
        // gives 0.
        Object item = mData.get(position);
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public int getStyle(){
        return style;
    }

    @Override
    public void convert(BaseViewHolder helper, Object o) {
        IListItem item = (IListItem) o;
        // A null item or holder skips binding altogether.
        if (item != null && helper != null) {
            Context context = this.mContext;
            AppUtils2.bindItem(this,context,helper,item);
            // Runs after bindItem, so the selected and unselected colors override the name color
            // set there.
            if (name_selected_color != 0 && helper.getView(R.id.name) != null) {
                ((android.widget.TextView) helper.getView(R.id.name)).setTextColor(item.isSelect() ? name_selected_color : name_notselect_color);
            }
            // For example, with selectBgRes and bgRes both set, a selected row shows selectBgRes
            // and the same row shows bgRes after it is deselected and rebound.
            if (selectBgRes != 0) {
                helper.itemView.setBackgroundResource(item.isSelect() ? selectBgRes : bgRes);
            }
            if(touchEnabled){
                // A new listener is created on every bind and replaces the old one, so on a reused
                // view it always refers to the current holder.
                helper.getView(R.id.touchButton).setOnTouchListener(new ClickTouchListener(this, helper));
            }
        }
    }

}
