/*
 * Shows a list of QListItem rows through a QListAdapter that is built over the same list object.
 * Changes to nList therefore show up once the adapter is notified. inin picks a grid or a
 * staggered flow layout and the column count. re and re(position) post their notifications to
 * App's handler, so the refresh happens later, while clear2 notifies at once. Selection is kept in
 * each item's isSelected flag and in curSelectPosition, and nSelectN decides whether cancelling
 * clears every row or only the current one.
 */
package cn.nr19.mbrowser.frame.function.qz.qlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.mbrowser.widget.RecyclerViewAtViewPager2;
import cn.nr19.u.utils.Fun;

import java.util.ArrayList;
import java.util.List;

public class QListView extends RecyclerViewAtViewPager2 {

    public QListAdapter nAdapter;
    public float nDownPositionX;
    public float nDownPositionY;

    /**
     * This instance is shared with the adapter, so it must be changed in place and never replaced.
     */
    private List<QListItem>  nList;

    private LoadingView         mEmptyView;

    public int curSelectPosition;
    public boolean nSelectN;

    public QListView(Context context) {
        super(context);
        init();
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public List<QListItem> getList(){
        return nList;
    }

    public QListItem get(int position){
        return nList.get(position);
    }

    public void init() {
        setBackgroundColor(MColor.fbg());
        nList = new ArrayList<>();
        nAdapter = new QListAdapter(nList);

        setPadding(0,0,0,0);

        //解决刷新图片闪烁问题
        RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        setAdapter(nAdapter);
        mEmptyView = new LoadingView(getContext());
        mEmptyView.setText("Loading");
        // The loading view appears while the list is empty; showText and showTips change its
        // wording.
        nAdapter.setEmptyView(mEmptyView);
        //记录按下时的屏幕坐标
        this.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Stores the raw screen coordinates of every event that passes interception, not
                // only the down event. Returning false never takes the gesture away from the rows.
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    public void inin(int comlumn,boolean logFlow){
        nAdapter.flowMode= logFlow;
        // A column count below 1 is raised to 1.
        if(comlumn<1) comlumn=1;
        if(logFlow) {
            //设置为瀑布流模式
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(comlumn, StaggeredGridLayoutManager.VERTICAL);
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            setLayoutManager(manager);
            //滑动时重新布局避免错位
            addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    manager.invalidateSpanAssignments();
                }
            });
            //算出应该每项的宽度,宽度差5dp
            nAdapter.winWidth =  App.getWinInfo().width/comlumn;
            //调整差距 ，如：完全按winWidth/comlumn 那格项之间将没有间距
            nAdapter.winWidth -= Fun.dip2px(getContext(), 5);
        }else{
            // Grid mode leaves winWidth unchanged; the adapter uses it only when flowMode is true.
            setLayoutManager(new GridLayoutManager(getContext(),comlumn));
        }
        // Setting the adapter again makes the new layout manager bind the rows from scratch.
        setAdapter(nAdapter);
    }

    /**
     * 添加新的项目
     */
    public void add(QListItem nItem) {
        nList.add(nItem);
        re();
    }

    /**
     * 更新某一项数据
     */
    public void re(final int position) {
        // The range is checked when the posted task runs, not when it is called, so a row removed
        // in between is skipped instead of causing an error.
        App.getHandler().post(() -> {
            if (position > -1 && position < nList.size()) {
                nAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 更新整体视图范围
     */
    public void re() {
        App.getHandler().post(() -> nAdapter.notifyDataSetChanged());
    }

    public void clear() {
        nList.clear();
        re();
    }

     public void clear2() {
        // Notifies at once instead of posting, so it must be called on the thread that owns the
        // view.
        nList.clear();
        nAdapter.notifyDataSetChanged();
     }

    /**
     * 设置选中项
     */
    public void setSelected(int position) {
        //取消已选选项
        cancelSelected();
        // A position out of range only cancels the previous selection, and curSelectPosition keeps
        // the value that cancelSelected left.
        if (nList.size() > position && position >= 0) {
            nList.get(position).isSelected = true;
            //设置当前选择项
            curSelectPosition = position;
            //刷新视图
            re(position);
        }
    }

    /**
     * 取消选择项
     */
    public void cancelSelected() {
        // In multi-select mode every flag is cleared and the whole list refreshes, but
        // curSelectPosition keeps its old value.
        if (nSelectN) {
            //取消全部选中项
            for (int i = 0; i < nList.size(); i++) {
                nList.get(i).isSelected = false;
            }
            re();
        }else{
            //只取消当前选中项
            cancelSelected(curSelectPosition);
            // -1 makes the next single cancel a no-op, because the range check rejects it.
            curSelectPosition = -1;
        }
    }
    /**
     * 取消选择项
     */
    public void cancelSelected(int position) {
        if (nList.size() > position && position >= 0) {
            nList.get(position).isSelected = false;
            //刷新视图
            re(position);
        }
    }

    /**
     * 设置空列表时的信息
     */
    public void showText(String iText) {
        // Emptying the list makes the empty view visible, showing the new text.
        clear();
        mEmptyView.setText(iText);
    }

    /**
     * 设置空列表tips
     */
    public void showTips(String tips) {
        clear();
        mEmptyView.setTips(tips);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is also passed to the adapter, so each bound row gets the same listener as
        // the list.
        nAdapter.onTouchListener = l;
    }
}
