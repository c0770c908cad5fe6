package cn.nr19.u.view_list.i_list;

import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Holds display settings shared by draggable adapters over ItemList (i_list). Subclasses do the binding.
 */
public abstract class IListAdatper extends BaseItemDraggableAdapter<ItemList, BaseViewHolder> {

    public int[] nChildButton;

    public boolean autoHideView = true;

    /*
    全局属性设置
     */
    public int tintColor;

    public int viewWidth;

    public BaseQuickAdapter.OnItemLongClickListener onLongClickListener;

    public View.OnTouchListener touchListener;

    public int style;
    /**
     * Has the same value as FListAdapter.style_auto, so the two styles agree.
     */
    public static final int style_auto = 2;

    public IListAdatper(List<ItemList> data) {
        super(data);
    }

    public IListAdatper(int layoutResId,List<ItemList> data) {
        super(layoutResId,data);
    }


    private final int imageWidth = 600;

    public int name_selected_color = 0;
    public int name_notselect_color = 0;
    public int bk_dw_selected_resId = 0;
    /**
     * This defaults to 1, unlike the other resource fields.
     */
    public int bk_dw_notselected_resId = 1;

    public int imgHeight;

}
