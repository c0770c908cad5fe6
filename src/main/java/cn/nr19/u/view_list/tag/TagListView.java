/*
 * Lays out tag views in a wrapping flow, line by line, and tracks a single selected tag. Each add
 * inflates the layout set by inin, fills in the item's name, message and image, and appends the
 * view on the UI thread. Clicks report the view id as the item's position, and del renumbers those
 * ids. onMeasure packs children into lines and stores each line's views, width and height, and
 * onLayout reads those stored lines to place the children. Selection state lives in mCutSelectItem
 * and each item's select flag, and recolor shows it.
 */
package cn.nr19.u.view_list.tag;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.colorui.ColorUiInterface;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义流式布局
 */

public class TagListView extends ViewGroup implements ColorUiInterface {

    //列表的所有item对象
    private List<IListItem> mList = new ArrayList<>();
    //每一行 的所有View
    private List<List<View>> mLineViews = new ArrayList<>();
    //每一行的高度值
    private List<Integer> mLineHeight = new ArrayList<>();
    //每一行的宽度值
    private List<Integer> mLineWidth = new ArrayList<>();

    private OnItemClickListener onItemClickListener,onItemLongClickListener;

    /**
     * Layout resource that add inflates for every item, so inin must set it before the first add.
     */
    private int nLayout;

    public boolean scroll;

    public int sign;

    public TagListView(Context context) {
        this(context,null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean nDrawImageSelectedTind;
    public int nColorSelected,nColorNotSelected;
    public int bk_dw_selected_resId,bk_dw_notselected_resId;

    /**
     * Reads the selected and normal text colours from MColor and resets the two background
     * drawables. setTheme calls it again to refresh the colours, but existing tags keep their
     * colours until recolor runs for them.
     */
    public void inin(int layout_id){
        nLayout = layout_id;
        nColorSelected = MColor.selectText();
        nColorNotSelected = MColor.text();
        bk_dw_selected_resId = R.drawable.item_tag_select;
        bk_dw_notselected_resId = R.drawable.item_tag;

    }

    /**
     * 添加item
     */
    public void add(IListItem item) {

        final View view = View.inflate(getContext(),nLayout,null);
        // A field is filled only when the item has a value and the inflated layout has the
        // matching child, so layouts may leave out name, msg or img.
        if( !J.empty(item.name) && !J.empty(view,R.id.name) ) {
            UView.getTextView(view, R.id.name).setText(item.name);
        }
        if( !J.empty(item.msg) && !J.empty(view,R.id.msg) ) {
            UView.getTextView(view, R.id.msg).setText(item.msg);
        }
        if( !J.empty(item.imgId) && !J.empty(view,R.id.img) ) {
            UView.getImageView(view, R.id.img).setImageResource(item.imgId);
        }

        // The id is the list size at add time; del() renumbers the views after the removed one.
        view.setId(mList.size());
        // The position is read from view.getId() when the click happens, not captured here, so it
        // stays correct after del shifts the ids.
        view.setOnClickListener(v -> {
            if( onItemClickListener != null )onItemClickListener.onItemClick(view,view.getId(),item);
        });
        view.setOnLongClickListener( v -> {
            if( onItemLongClickListener != null )onItemLongClickListener.onItemClick(view,view.getId(),item);
            // The long press is consumed when a long-click listener is set, so no click follows.
            return onItemLongClickListener != null;
        });

        //添加到集合
        item.view = view;
        // The item joins mList at once, but its view becomes a child only when the posted block
        // runs, so getChildCount can briefly lag behind mList.
        mList.add(item);

        App.uiThread(()->{
            // FrameLayout.LayoutParams extends MarginLayoutParams, which onMeasure and onLayout
            // cast to.
            addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            postInvalidate();
        });
    }
    /**
     * 添加item 集合
     */
    public void add(List<IListItem> viewItems) {

        //遍历添加
        for (IListItem vi : viewItems) {
            add(vi);
        }
    }

    /**
     * 选中目标标签
     */
    public void setSelected(final int pos){
        // If pos is out of range, mList.get throws after cancelSelected has already run, so the
        // old selection is cleared and mCutSelectItem stays -1.
        try {
            if (mCutSelectItem >= 0 && mCutSelectItem < mList.size()) mList.get(mCutSelectItem).select = false;
            cancelSelected();
            mList.get(pos).select = true;
            mCutSelectItem = pos;
            recolor(mCutSelectItem,true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setSelected(final IListItem item){
        for (int i = 0; i < mList.size(); i++) {
            // Items match by id rather than by reference, and only the first match is selected; if
            // nothing matches, the selection is unchanged.
            if( mList.get(i).id == item.id ) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Index of the selected tag, or -1 for none. It starts at 0 as a field default, so the first
     * cancelSelected paints item 0 as not selected.
     */
    public int mCutSelectItem;

    public void cancelSelected() {
        if( mCutSelectItem != -1 )recolor(mCutSelectItem,false);
        mCutSelectItem = -1;
    }

    public void recolor(final int pos,final boolean state){
        // Out-of-range positions, including -1, are ignored.
        if( pos < 0 || pos > mList.size()-1 )return ;
        int color = nColorSelected;
        int dwId = bk_dw_selected_resId;
        if( state == false ){
            color = nColorNotSelected;
            dwId = bk_dw_notselected_resId;
        }
        UView.getTextView(mList.get( pos ).view ,R.id.name).setTextColor(color);
        // A background is applied only when a drawable id is set and the layout has a drbk child.
        if( dwId != 0 && mList.get( pos ).view.findViewById(R.id.drbk) != null ){
            mList.get( pos ).view.findViewById(R.id.drbk).setBackgroundResource(dwId);
        }
        if( nDrawImageSelectedTind){
            View imgView = mList.get( pos ).view.findViewById(R.id.img);
            if (imgView == null) {
                return;
            }
            if( imgView instanceof ImageView ) {
                UView.setTint((ImageView) imgView, color);
            }
        }

    }

    public List<IListItem> getList(){
        return mList;
    }
    public IListItem get(int i){
        return mList.get(i);
    }

    /**
     * Re-runs inin with the current layout so the colour fields follow the new theme.
     */
    @Override
    public void setTheme(Resources.Theme theme) {
        inin(nLayout);
    }


    /**
     * 设置回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos, IListItem item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Updates only the name text from the item; msg and image are not refreshed.
     */
    public void refresh(int i) {
        if( i >= 0 && i < mList.size() ) {
            TextView v = UView.getTextView(mList.get(i).view, R.id.name);
            if (v == null) {
                return;
            }
            v.setText(mList.get(i).name);
        }
    }

    public void refresh(){}

    /**
     * 删除该位置的值
     */
    public void del(int i){
        if( i > -1 && i < mList.size() ){
            View v = mList.get(i).view;
            removeView(v);
            mList.remove(i);
            // Ids must equal list positions for the click callbacks. For example, after deleting
            // index 1 of four items, the views at indexes 2 and 3 get ids 1 and 2.
            for (int j = i; j < mList.size(); j++) mList.get(j).view.setId(j);
            // Keeps the selection on the same item: if the selected index was 3 and index 1 is
            // deleted, it becomes 2.
            if( i < mCutSelectItem ) mCutSelectItem--;
            else if( i == mCutSelectItem ) mCutSelectItem = -1;
        }
    }

    public void clear(){
        mList.clear();
        removeAllViews();
        // mList is already empty here, so recolor returns early and only mCutSelectItem is reset.
        cancelSelected();
    }


    /**
     * 测量每个view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line lists are rebuilt on every measure pass, and onLayout relies on the values left
        // here.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        mLineHeight.clear();
        mLineViews.clear();
        mLineWidth.clear();

        //双层遍历 对每个值进行测量 并分配到二维集合中
        int totalWidth = 0, maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild does not subtract margins from the spec, so margins are added to the
            // measured width afterwards.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childW = child.getMeasuredWidth(), childH = child.getMeasuredHeight();
            //获得每个子View自己声明的MarginLayoutParams 并参与计算
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();
            childW = childW + marginLayoutParams.leftMargin
                    + marginLayoutParams.rightMargin;

            //判断是需要添加大哪一行
            int childPosition = -1;
            // First fit: the child goes into the earliest line with room, not just the last line,
            // so later small tags can move up. With 100px available and widths 60, 60 and 30, the
            // lines are [60, 30] and [60]. Because the check is strict, a line that would be
            // exactly full starts a new line.
            for (int j = 0; j < mLineWidth.size(); j++) {
                int lineW = mLineWidth.get(j) + childW;
                //如果宽度满足则放进去
                if ((sizeWidth - getPaddingLeft() - getPaddingRight()) > lineW) {
                    childPosition = j;
                    break;
                }
            }

            //则新建一行 并添加到最后；保存行高 行宽 行子View集合
            List<View> lastList = new ArrayList<>();
            if (childPosition == -1) {
                lastList.add(child);
                mLineViews.add(lastList);
                mLineWidth.add(0);
                mLineHeight.add(0);
                childPosition = mLineViews.size() - 1;
            } else {
                //直接添加到某一行
                mLineViews.get(childPosition).add(child);
            }

            //计算长和宽
            mLineWidth.set(childPosition, mLineWidth.get(childPosition) + childW);
            //max高
            maxHeight = Math.max(
                    mLineHeight.get(childPosition),
                    childH + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin
            );
            // A line's height is the tallest child in it, including that child's vertical margins.
            mLineHeight.set(childPosition, maxHeight);
        }

        //设置高宽 wrap_content
        totalWidth = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : totalWidth + getPaddingLeft() + getPaddingRight();
        // Line widths exclude padding, so horizontal padding is added to each line width before
        // comparing.
        for (Integer lineW : mLineWidth) {
            int w = lineW + getPaddingLeft() + getPaddingRight();
            totalWidth = totalWidth > w ? totalWidth : w;
        }
        // maxHeight held the last per-line maximum; it is reset here and becomes the sum of all
        // line heights plus the vertical padding.
        maxHeight = getPaddingTop() + getPaddingBottom();
        for (Integer lineH : mLineHeight) {
            maxHeight += lineH;
        }
        // The height is always the sum of the line heights and ignores the height spec.
        setMeasuredDimension(
                totalWidth,
                maxHeight
        );
    }

    /**
     * 布局子View
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startLeft = getPaddingLeft();
        int startTop = getPaddingTop();
        //摆放View
        for (int i = 0; i < mLineViews.size(); i++) {
            int lineHeight = mLineHeight.get(i);
            List<View> viewList = mLineViews.get(i);
            for (int j = 0; j < viewList.size(); j++) {
                View view = viewList.get(j);
                // Holds the left edge before this child's margin, so the next child starts after
                // this child's left margin, width and right margin.
                int startRight = startLeft;
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                startLeft = startLeft + marginLayoutParams.leftMargin;
                // Only the top margin offsets the child; lines stack by their stored heights.
                int top = startTop + marginLayoutParams.topMargin;

                view.layout(
                        startLeft,
                        top,
                        startLeft + view.getMeasuredWidth(),
                        top + view.getMeasuredHeight()
                );
                startLeft = startRight + marginLayoutParams.leftMargin + view.getMeasuredWidth() + marginLayoutParams.rightMargin;
            }
            //回到下一行
            startTop += lineHeight;
            startLeft = getPaddingLeft();
        }
    }

    /**
     * Returns this layout itself as the view for the colour UI interface.
     */
    @Override
    public View getView() {
        return this;
    }

}
