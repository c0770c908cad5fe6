/*
 * Flow-style ViewGroup that shows ItemList entries as tags wrapping into rows. inin sets the item
 * layout, and addItem inflates a view per item, keeps the item in mList and attaches the view
 * later on the app handler. Selection is tracked by mCutSelectItem and shown by recoloring the
 * item's name, and optionally its image, with MColor colors. onMeasure packs children into rows
 * and stores them in the row lists, which onLayout then reads, so layout relies on the last
 * measure pass.
 */
package cn.nr19.mbrowser.or.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends ViewGroup {

    //列表数据
    private List<ItemList> mList = new ArrayList<>();

    /**
     * Rows built by onMeasure as parallel lists: each row's child views, its tallest child height
     * with margins, and its summed child width with margins.
     */
    private List<List<View>> mLineViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();
    private List<Integer> mLineWidth = new ArrayList<>();

    public boolean scroll;

    /**
     * Item layout id from inin; addItem inflates it, so inin has to run first.
     */
    private int nLayout;

    /**
     * Position in mList of the selected item, or -1 for none; as an int field it starts at 0, not
     * -1.
     */
    public int mCutSelectItem;

    /**
     * When true, recolor also tints the item's img ImageView with the same color.
     */
    public boolean nDrawImageSelectedTind;

    //透穿值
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

    /*  初始化  */
    //void inin 只用来设置itemLayout
    public void inin(int itemLayout){
        nLayout = itemLayout;
    }

    /* 动作控制 */
    public void addItem(final ItemList item){
        View v = inflate(getContext(),nLayout,null);
        // Each field is set only when the item has a value and the layout holds the matching view,
        // so layouts may omit name, msg or img.
        if(!J.empty(item.name)&&!J.empty(v,R.id.name)){
            UView.getTextView(v, R.id.name).setText(item.name);
        }
        if(!J.empty(item.msg)&&!J.empty(v,R.id.msg)){
            UView.getTextView(v, R.id.msg).setText(item.msg);
        }
        if(!J.empty(item.imgId) && !J.empty(v,R.id.img)){
            UView.getImageView(v, R.id.img).setImageResource(item.imgId);
        }
        // The id is the list position at the time of adding, and the click callbacks pass it on;
        // del renumbers the remaining views.
        v.setId(mList.size());
        v.setOnClickListener(view -> {
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(v,v.getId(),item);
            }
        });
        v.setOnLongClickListener(view -> {
            if(onItemLongClickListener!=null){
                onItemLongClickListener.onItemClick(v,v.getId(),item);
            }
            // The long press is consumed when a long-click listener is set, so no click follows
            // on release.
            return onItemLongClickListener!=null;
        });
        item.view =v;
        mList.add(item);
        // Attaching is deferred to the handler; the check skips the view if the item was deleted
        // or cleared, or re-added with a newer view, before the task ran.
        MyApp.handler.post(() -> {
            // FrameLayout params carry margins, which onMeasure and onLayout need when they cast
            // to MarginLayoutParams.
            if(item.view==v && mList.contains(item)){
                addView(v,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    public void setSelected(int i){
        try {
            if (mCutSelectItem >= 0 && mCutSelectItem < mList.size()) mList.get(mCutSelectItem).select = false;
            // cancelSelected recolors the old item before i is checked, so an out-of-range i
            // throws after that, is printed and leaves nothing selected with mCutSelectItem at -1.
            cancelSelected();
            mList.get(i).select = true;
            mCutSelectItem = i;
            //设置 选中样式
            mList.get(i).view.findViewById(R.id.name).setSelected(true);
            recolor(mCutSelectItem,MColor.selectedName());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setSelected(ItemList i){
        // Matches by the id field with ==, selecting the first match; with no match nothing
        // changes.
        for (int ii = 0; ii < mList.size(); ii++) {
            if(mList.get(ii).id==i.id){
                setSelected(ii);
                return;
            }
        }
    }

    public void cancelSelected(){
        if(mCutSelectItem!=-1){
            //清除 选择
            recolor(mCutSelectItem,MColor.name());
        }
        mCutSelectItem = -1;
    }

    public void recolor(int idx,int color){
        if(idx<0 || idx>mList.size()-1){
            return;
        }
        UView.getTextView(mList.get(idx).view,R.id.name).setTextColor(color);
        if(nDrawImageSelectedTind){
            View v = mList.get(idx).view.findViewById(R.id.img);
            if(v == null)return;
            if(v instanceof ImageView){
                UView.setTint((ImageView) v,color);
            }
        }
    }

    public List<ItemList> getList(){
        return mList;
    }

    public ItemList get(int i){
        return mList.get(i);
    }

    private OnItemClickListener onItemClickListener,onItemLongClickListener;

    /**
     * i is the clicked view's id, which addItem and del keep equal to the item's position in
     * mList.
     */
    public interface OnItemClickListener{
        void onItemClick(View v,int i,ItemList item);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemClickListener listener){
        onItemLongClickListener = listener;
    }

    //增加一个文字提示项
    public void addItem(String name,OnClickListener listener){
        // The tip row becomes a child view but gets no mList entry and is attached at once, so
        // child order and mList positions no longer line up after it.
        View v = inflate(getContext(), R.layout.list_tool_tips,null);
        UView.getTextView(v,R.id.name).setText(name);
        v.findViewById(R.id.name).setOnClickListener(listener);
        ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(v,p);
    }

    public void refresh(int i) {
        if(!(i<0||i>=mList.size())){
            // Rewrites only the name text from the item, for when item.name changed after adding.
            if(UView.getTextView(mList.get(i).view,R.id.name)!=null){
                UView.getTextView(mList.get(i).view,R.id.name).setText(mList.get(i).name);
        }
        }

    }

    public void del(int i){
        if(i>-1 && i<mList.size()){
            // The view is removed before the entry so the lookup by index still finds it.
            removeView(mList.get(i).view);
            mList.remove(i);
            // Views after i shift down one position, so their ids are renumbered to keep click
            // positions right.
            for (int j = i; j < mList.size(); j++) {
                mList.get(j).view.setId(j);
            }
            // Selection follows the shift: with item 3 selected, deleting 1 makes it 2; deleting
            // the selected one clears it.
            if(i < mCutSelectItem) mCutSelectItem--;
            else if(i == mCutSelectItem) mCutSelectItem = -1;
        }
    }

    public void clear(){
        mList.clear();
        removeAllViews();
    }



//-----------绘制动作处理

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 布局父亲类尺寸控制值
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidthMode =MeasureSpec.getMode(widthMeasureSpec);

        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width=0,height=0;

        //清空保存视图的二维数组
        mLineViews.clear();
        mLineHeight.clear();
        mLineWidth.clear();

        // Rows are filled first-fit: each child goes into the earliest row with room, not only the
        // last one, so a narrow child can land in an earlier row than one added before it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // Every child needs margin params for this cast; both addItem methods attach
            // FrameLayout params.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw =child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            int maxLineWidthIndex = -1;
            //遍历已有宽度记录，找到本视图可以填充的行的index
            for (int j = 0; j < mLineWidth.size(); j++) {
                // A row fits when the content width is strictly greater than its width plus cw:
                // with width 300 and 10 padding each side, a row at 200 takes a child of 70 (280 >
                // 270) but not one of 80.
                if(measureWidth - getPaddingLeft()-getPaddingRight()>(mLineWidth.get(j)+cw)){
                    maxLineWidthIndex = j;
                    break;
                }
            }
            //如果没找到合适的，就新增一行
            if(maxLineWidthIndex==-1){
                List<View> lineViews =new ArrayList<>();
                lineViews.add(child);
                mLineViews.add(lineViews);
                mLineWidth.add(0);
                mLineHeight.add(0);
                //重新更新index的值
                maxLineWidthIndex = mLineViews.size()-1;
            }else {
                //如果有找到合适往里加
                mLineViews.get(maxLineWidthIndex).add(child);
            }
            //上面要不新建 要不合并
            //添加宽度,就子视图本身宽度+左右的margin宽
            mLineWidth.set(maxLineWidthIndex, mLineWidth.get(maxLineWidthIndex) + childW + lp.rightMargin+ lp.leftMargin);
            mLineHeight.set(maxLineWidthIndex, Math.max(mLineHeight.get(maxLineWidthIndex), childH + lp.topMargin + lp.bottomMargin));

        }

         height = 0;
         width = 0;
         // In EXACTLY mode the width starts at the spec size; otherwise it starts at the
         // horizontal padding. Either way it is then widened to the widest row plus the
         // horizontal padding, as row widths leave padding out.
         if(measureWidthMode == MeasureSpec.EXACTLY){
             width = measureWidth;
         }else{
             //宽度先取左右内边距之和
             width = getPaddingLeft()+getPaddingRight();
         }
        for (int i = 0; i < mLineWidth.size(); i++) {
            //把最宽的设为本布局的宽度
            int w = mLineWidth.get(i) + getPaddingLeft() + getPaddingRight();
            if(width<w)
                width = w;
        }
        // The height is the sum of row heights plus the vertical padding; it ignores the height
        // spec.
        height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < mLineHeight.size(); i++) {
            //一行的最高设为这一行的高度，加起来就是总高度
            height+=mLineHeight.get(i);
        }
        setMeasuredDimension(width,height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft(), childTop = getPaddingTop();
        //onMeasure里测量了view的多维数组
        //到这里了就开始布置
        //布置方法要一个个布置，需要一定的规则
        //按每一行布置，每一行用变量curH记录行高
        //布置完一行之后childTop +=curH; 接着便是下一行了
        for (int i = 0; i < mLineViews.size(); i++) {
            int curH = mLineHeight.get(i);
            List<View> lineView = mLineViews.get(i);
            for (int j = 0; j < lineView.size(); j++) {
                View child = lineView.get(j);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                // Each child sits at its row top plus its top margin, so shorter children align to
                // the top of the row.
                int top = childTop + lp.topMargin;
                int left = childLeft + lp.leftMargin;
                int bottom = top + child.getMeasuredHeight();
                int right = left + child.getMeasuredWidth();
                child.layout(left, top, right, bottom);
                childLeft +=lp.leftMargin+child.getMeasuredWidth()+lp.rightMargin;
            }
            childTop+=curH;
            //下一行初始的left位置需要重新设为左内边距，否则视图会偏移
            childLeft = getPaddingLeft();
        }
    }

    public void refresh() {
    }
}
