package list.view;

import android.content.Context;
import android.widget.ImageView;

import cn.nr19.u.view.list.i.IListItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shared by ItemAdapter and StyleAdapter. ItemImageTarget treats position as the image width in
 * pixels and replaces 0 with AppInfo.screenWidth.
 */
public interface ItemConfig {

    void setPosition(int position);
    @Nullable
    Function2<Boolean,Integer,Unit> getCheckListener();

    int getMaxWidth();
    int getMinWidth();
    boolean isShowImage();
    int getCornerRadius();
    void loadImage(@NotNull Context context, @Nullable IListItem item, @NotNull ImageView imageView, @NotNull String imgUrl);
    int getStyle();
    @Nullable
    int[] getStyleArray();
    boolean isLoadAll();
    int getPosition();
    int getHeightMode();
}
