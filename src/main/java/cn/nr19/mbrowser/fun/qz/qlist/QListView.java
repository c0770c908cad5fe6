/*
 * RecyclerView that owns its item list and a QListAdapter; inin sets the layout to a plain grid or
 * a staggered flow grid. add, clear and re change the list and post adapter refreshes to
 * MyApp.handler, so notifications run later as posted tasks. Selection lives in each item's
 * isSelected flag, with curSelectPosition tracking the last selected row. nSelectN decides whether
 * cancelling clears every item or only that row. Raw touch coordinates are recorded in
 * nDownPositionX/Y.
 */
package cn.nr19.mbrowser.fun.qz.qlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.MyApp;

import java.util.ArrayList;
import java.util.List;

public class QListView extends RecyclerView {

    public QListAdapter nAdapter;
    /**
     * The same list the adapter was built with; changes here show only after a notify.
     */
    private List<QListItem> nList;

    public boolean nSelectN;

    public QListView(@NonNull Context context) {
        super(context);
        init();
    }

    public QListView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public List<QListItem> getList(){
        return nList;
    }

    public QListItem get(int index){
        return nList.get(index);
    }

    public void init(){

        nList = new ArrayList<>();
        nAdapter = new QListAdapter( nList );

        setPadding(
                0,
                0,
                0,
                0
        );

        // Change animations are turned off, so notifyItemChanged redraws a row in place, e.g. when
        // selection toggles.
        ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        setAdapter(nAdapter);

        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Records the raw screen coordinates of every event seen. Returning false means
                // the gesture is never taken from the children.
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    public void inin(int columns, boolean flow){
        nAdapter.flowMode = flow;

        // Zero or negative column counts become 1.
        if (columns < 1) columns = 1;

        if (flow){

            // 参数一：列数；参数二：列表的方向
            //  使用 StaggeredGridLayoutManager.VERTICAL 或者 StaggeredGridLayoutManager.HORIZONTAL
            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                    columns,
                    StaggeredGridLayoutManager.VERTICAL
            );
            // Gaps are not handled automatically. Instead, span assignments are invalidated on
            // each scroll state change so items are reassigned to columns on the next layout.
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            setLayoutManager(layoutManager);

            addOnScrollListener(new OnScrollListener() { // 滚动状态变化时重新分配各列
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    layoutManager.invalidateSpanAssignments();
                }
            });

            // Column width used for image scaling, e.g. a width of 1080 with 2 columns gives 540.
            nAdapter.winWidth = MyApp.winInfo.width / columns;

        }else {
            setLayoutManager(new GridLayoutManager( getContext(), columns));
        }

        setAdapter(nAdapter);
    }

    public void add(QListItem item){
        nList.add(item);
        re();
    }

    public void re(int pos){
        // The bounds check runs when the posted task runs, so a position outside the list at that
        // moment is ignored.
        MyApp.handler.post(()-> {
            if (pos > -1 && pos < nList.size())
                nAdapter.notifyItemChanged(pos);
        });
    }

    public void re(){
        MyApp.handler.post(()-> {
            nAdapter.notifyDataSetChanged();
        });
    }

    public float nDownPositionX;
    public float nDownPositionY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Also handed to the adapter.
        nAdapter.onTouchListener = l;
    }

    public void clear(){
        nList.clear();
        re();
    }

    public void clear2(){
        // Unlike clear, this notifies at once on the calling thread instead of posting.
        nList.clear();
        nAdapter.notifyDataSetChanged();
    }

    public int curSelectPosition;

    /**
     * An out-of-range position still cancels the current selection and selects nothing new. In
     * that case curSelectPosition is -1 unless nSelectN is set.
     */
    public void setSelected(int position) {
        // 先取消已有的选中
        cancelSelected();

        if (nList.size() > position && position >= 0){
            nList.get(position).isSelected = true;
            curSelectPosition = position;
            re(position);
        }

    }

    public void cancelSelected(){
        // With nSelectN, every item is cleared and the whole list refreshed. Otherwise only
        // curSelectPosition's row is cleared and refreshed, and curSelectPosition is then reset to
        // -1.
        if (nSelectN){

            for (int i = 0;i<nList.size();i++){
                 nList.get(i).isSelected = false;
            }

            re();
        }else {
            cancelSelected(curSelectPosition);
            curSelectPosition = -1;
        }
    }

    public void cancelSelected(int position) {
        // Positions outside the list, such as -1 after a cancel, are ignored.
        if (nList.size() > position && position >= 0){
            nList.get(position).isSelected = false;
            re( position );
        }
    }

}
