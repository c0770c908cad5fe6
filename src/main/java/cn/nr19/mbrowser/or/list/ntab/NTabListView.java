/*
 * Custom ViewGroup that inflates one child view per NTabItem and packs the children into rows
 * across the view's width. addItem inflates the layout set by inin, wires click and long-click
 * callbacks that report the child's add-order index, and posts the addView to MyApp.handler.
 * onMeasure puts each child into the first row with room and sums row heights. onLayout then
 * widens each child's back view padding so every row spreads across the width. setSelected and
 * cancelSelected restyle the child at the stored index nCurSelect.
 */
package cn.nr19.mbrowser.or.list.ntab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

/** 平铺布局
 * */
public class NTabListView extends ViewGroup {

    /**
     * Items in add order; an item's index here equals its view id and the position passed to
     * listeners.
     */
    private List<NTabItem> nList = new ArrayList<>();
    /**
     * Rows computed by the last onMeasure and read by onLayout.
     */
    private List<RowInfo> nRow = new ArrayList<>();
    /**
     * nWidthSize is the size taken from the last width measure spec; nLayout is the item layout
     * resource set by inin.
     */
    private int nWidthSize,nLayout;
    private OnItemClickListener onItemClickListener,onItemLongClickListener;
    /** 当前被选中的 Item key */
    public int nCurSelect;

    public int sign;

    public NTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NTabListView(Context context) {
        super(context);
    }

    public List<NTabItem> getList() {
        return nList;
    }

    /**
     * Returns null for a key outside 0..size-1 instead of throwing.
     */
    public NTabItem get(int key) {
        if( key < nList.size() && key >= 0 )
            return nList.get(key);
        return null;
    }

    /**
     * Must be called before addItem, because each item inflates this layout; it must contain a
     * back view that is a FrameLayout, since onMeasure and onLayout read it without a null check.
     */
    public void inin(int layout) {
        this.nLayout = layout;
    }

    /** 添加一个 Item 并创建其 View */
    public void addItem( NTabItem item ) {
        // Inflated with no parent, so the layout params in the layout's root are dropped and
        // replaced by the ones given in addView.
        View itemView = View.inflate(getContext(),nLayout,null);

        if( !J.empty(item.name) )
            if( !J.empty(itemView,R.id.name) )
                UView.getTextView(itemView,R.id.name).setText(item.name);

        if( !J.empty(item.imgRes) )
            if( !J.empty(itemView,R.id.img) )
                UView.getImageView(itemView,R.id.img).setImageResource(item.imgRes);

        // The id equals the index nList.add gives this item just below, so the first item gets 0;
        // listeners get it as the position and setSelected uses the same number as a child index.
        itemView.setId(nList.size());
        itemView.setOnClickListener(v -> {
            if( onItemClickListener != null ) {
                onItemClickListener.onItemClick(itemView,itemView.getId(),item);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if( onItemLongClickListener != null ) {
                onItemLongClickListener.onItemClick(itemView,itemView.getId(),item);
            }
            // The long press is consumed when a long-click listener is set, so no click follows.
            return onItemLongClickListener != null;
        });

        nList.add(item);
        // addView is posted, not run now, so the child appears only when the handler runs it; a
        // setSelected made right after addItem finds no child at that index and only records the
        // key.
        MyApp.handler.post(()->{
            // FrameLayout.LayoutParams is a MarginLayoutParams, which the casts in onMeasure and
            // onLayout depend on; the margins stay zero.
            addView(itemView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        });
    }

    /** 设置选中的 Item */
    public void setSelected( int key ) {
        // Any exception from the restyling, such as a missing back, name or img view, is printed
        // and swallowed.
        try {
            // The child at the old index is reset to the default style before the new key is
            // stored.
            cancelSelected();
            nCurSelect = key;

            View view = getChildAt(nCurSelect);
            if( view == null )
                return;
            view.findViewById(R.id.back).setBackgroundResource(R.drawable.tab_item_selected);
            UView.getTextView(view,R.id.name).setTextColor(MColor.selectedName());
            UView.setTint(((ImageView)view.findViewById(R.id.img)),MColor.selectedName());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 取消选中 */
    public void cancelSelected() {
        // nCurSelect starts at 0, not -1, so the first call restyles child 0 if it exists.
        if( nCurSelect != -1 ) {
            View view = getChildAt(nCurSelect);
            // When no child exists at the stored index, this returns before nCurSelect is reset to
            // -1.
            if( view == null )
                return;
            view.findViewById(R.id.back).setBackgroundResource(R.drawable.tab_item_default);
            UView.getTextView(view,R.id.name).setTextColor(MColor.name());
            UView.setTint(((ImageView)view.findViewById(R.id.img)),MColor.name());
        }
        nCurSelect = -1;
    }

    /** item长按事件 */
    public void setOnItemLongClickListener(OnItemClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /** item点击事件 */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** 计算布局 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the spec is used, and the measured width is set to it whatever the
        // mode.
        nWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        M.log("widthSize");
        // Rows are rebuilt on every measure pass.
        nRow.clear();

        //高度
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            View back = view.findViewById(R.id.back);
            // Subtracting back's current side padding removes the padding onLayout set on an
            // earlier pass, so row fitting uses the child's base width plus a 20 px gap.
            int width = view.getMeasuredWidth() - back.getPaddingLeft() - back.getPaddingRight() + 20;

            boolean flag = false;
            // First fit: the child joins the earliest row whose width plus this child stays
            // strictly under nWidthSize. E.g. width 1000 and children 600, 500, 300: 600 opens row
            // 0, 500 opens row 1, and 300 joins row 0 because 900 < 1000.
            for( RowInfo mci : nRow ) {
                if( mci.width + width < nWidthSize ) {
                    mci.childViewId.add(i);
                    mci.width += width;
                    flag = true;
                    break;
                }
            }
            if( !flag ) {
                RowInfo mci = new RowInfo();
                mci.childViewId.add(i);
                mci.width += width;
                // A row's height is the height of the child that opened it; children that join
                // later do not change it.
                mci.height = view.getMeasuredHeight();
                nRow.add(mci);

                // The total counts each row once and adds no padding.
                height += mci.height;
            }
        }
        M.log("row",nRow.size(),height);
        setMeasuredDimension(nWidthSize,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curViewLeft = getPaddingLeft();
        int curViewTop = getPaddingTop();
        for( RowInfo mci : nRow ) {
            // The unused width is split evenly across the row's children and halved for each side,
            // using integer division. E.g. nWidthSize 1000, row width 820 and three children:
            // (1000-820)/3/2 = 30 px on each side of each child. A row always holds at least one
            // child, so the divisor is never zero.
            int extend_padding = (nWidthSize - mci.width) / mci.childViewId.size() / 2;
            for( int id : mci.childViewId ) {
                View view = getChildAt(id);

                FrameLayout back = view.findViewById(R.id.back);
                // Read before setPadding so the base width leaves out padding set on an earlier
                // layout pass.
                int baseWidth = view.getMeasuredWidth() - back.getPaddingLeft() - back.getPaddingRight();
                // The bounds below come from baseWidth plus this padding, not from a new
                // measurement of the child.
                back.setPadding(extend_padding,0,extend_padding,0);

                MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
                //计算childView的left,top,right,bottom
                int cl = curViewLeft + params.leftMargin;
                int ct = curViewTop + params.topMargin;
                int cr = cl + baseWidth + extend_padding*2;
                int cb = ct + view.getMeasuredHeight();
                view.layout(cl, ct, cr, cb);

                M.log("x",curViewLeft,cl,nWidthSize,cr);
                M.log("y",curViewTop,params.topMargin,ct);

                // The next child starts at this child's right edge; margins shift only the child
                // they belong to.
                curViewLeft = cr;
            }
            // Each row restarts at the left padding, and the top moves down by the row's stored
            // height.
            curViewLeft = getPaddingLeft();
            curViewTop += mci.height;
        }
    }

    /**
     * 行属信息
     * */
    public static class RowInfo {
        /**
         * Indices of the children in this row. width is the sum of each child's measured width,
         * without the side padding of its back view, + 20.
         */
        List<Integer> childViewId = new ArrayList<>();
        /**
         * height is the measured height of the child that opened the row; onLayout moves the top
         * down by it.
         */
        int width,height,backIndent;
    }

    /**
     * One interface serves both click and long click; postion is the child's view id, which equals
     * its index in the item list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion, NTabItem item );
    }
}
