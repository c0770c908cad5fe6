/*
 * A vertical list of search result rows that owns both the backing list and its adapter. Each
 * mutator changes nList at once and then posts a refresh to App's handler, so the adapter is told
 * only when that posted task runs. An item touch listener records the raw screen position of the
 * events it sees without consuming them. A touch listener set on the view is also handed to the
 * adapter for each row.
 */
package cn.nr19.mbrowser.frame.function.msou.index.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.widget.RecyclerViewAtViewPager2;
import cn.nr19.u.item.OItem;

import java.util.ArrayList;
import java.util.List;

public class MSouListView extends RecyclerViewAtViewPager2 {

    public MSouListAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so it is only changed in place, never replaced.
     */
    private List<MSouListItem> nList = new ArrayList<>();

    /**
     * 触屏坐标
     */
    public float nDownPositionX;
    public float nDownPositionY;

    @Override
    public MSouListAdapter getAdapter() {
        return mAdapter;
    }

    public MSouListItem get(int i){
        return nList.get(i);
    }

    public List<MSouListItem> getList(){
        return nList;
    }

    public MSouListView(Context context) {
        super(context);
        init();
    }

    public MSouListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new MSouListAdapter(nList);
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addOnItemTouchListener(new OnItemTouchListener() {
            //记录触屏位置，不拦截事件
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // 按下的坐标
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                // Returning false leaves the event to the rows and to scrolling.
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

    /**
     * Out-of-range positions are ignored; a removal refreshes the whole list.
     */
    public void del(int pos){
        if(pos >=0 && pos < nList.size()){
            nList.remove(pos);
            re();
        }
    }

    public boolean isNull(int i){
        return i < 0 || i >= nList.size();
    }

    /**
     * Position -1 or one past the end means the last row, read when the posted task runs: with 5
     * items re(9) refreshes row 4, and with none nothing is notified.
     */
    public void re(int position){
        App.getHandler().post(()->{
            int pos = position;
            if (pos == -1 || pos >= nList.size()) pos = nList.size() - 1;
            if (pos == -1) return;
            mAdapter.notifyItemChanged(pos);
        });
    }

    public void re(){
        App.getHandler().post(()->{
            mAdapter.notifyDataSetChanged();
        });
    }

    public void add(NrzItem eItem,int viewType,List<OItem> items){
        MSouListItem item = new MSouListItem();
        item.eItem = eItem;
        item.viewType = viewType;
        // The caller's list is stored as is, so later edits to it appear when the row is next
        // bound.
        item.results = items;
        nList.add(item);
        re();
    }

    /**
     * The elements are copied into nList; passing getList() itself leaves the list empty, since it
     * is cleared before the copy.
     */
    public void setList(List<MSouListItem> list){
        nList.clear();
        nList.addAll(list);
        re();
    }

    public void add(NrzItem eItem,int viewType,List<OItem> items,float z){
        MSouListItem item = new MSouListItem();
        item.eItem = eItem;
        item.viewType = viewType;
        item.results = items;
        item.z = z;
        nList.add(item);
        re();
    }

    public int size(){
        return nList.size();
    }

    /**
     * The list is cleared at once; the adapter is told on the posted refresh.
     */
    public void clear(){
        nList.clear();
        re();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mAdapter.onTouchListener = l;
    }
}
