/*
 * A RecyclerView with a vertical linear layout that owns the row list and hands that same list to
 * its MSouListAdapter. add, del, setList and clear change the data directly and then post a
 * refresh through MyApp.handler. A touch listener stores the raw screen point of each intercepted
 * event in public fields for other code to read.
 */
package cn.nr19.mbrowser.ui.page.msou.index.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;

import java.util.ArrayList;
import java.util.List;

public class MSouListView extends RecyclerView {

    // RecyclerView适配器
    public MSouListAdapter mAdapter;

    // 数据列表
    private List<MSouListItem> nList = new ArrayList<>();

    // 触碰点X

    public float nDownPositionX;

    // 触碰点Y
    public float nDownPositionY;

    public MSouListView(@NonNull Context context) {
        super(context);
        init();
    }

    public MSouListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MSouListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Throws for an index outside the list, and isNull is the matching range check.
     */
    public MSouListItem get( int index ) {
        return nList.get(index);
    }

    public List<MSouListItem> getList(){
        return this.nList;
    }

    public void init(){
        setOverScrollMode( View.OVER_SCROLL_NEVER );
        // The adapter is built over nList itself, which is why setList copies into nList instead
        // of replacing the reference.
        mAdapter = new MSouListAdapter(nList);
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                //记录按下时的位置
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                // Returning false leaves the gesture with the rows, and the listener only records
                // where it was. Every intercepted event overwrites the point, not only the first
                // press.
                return false;
            }
            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });
    }

    // 删除
    public void del( int i ) {
        // Out-of-range indices are ignored, and a removal triggers a full refresh rather than a
        // single-item notice.
        if( i < 0 || i>= nList.size() )
            return;
        nList.remove(i);
        re();
    }

    // 是否为空
    public boolean isNull( int i ) {
        if( i< 0 || i>= nList.size() )
            return true;
        return false;
    }

    public void re(int i){
        MyApp.handler.post( ()->{
            int index = i;
            // An index of -1 or one past the end targets the last row, so with 5 rows re(9)
            // refreshes row 4. On an empty list the index stays -1 and nothing is notified. The
            // range is checked inside the posted task, against the list as it is when the task
            // runs.
            if( i == -1 || i>= nList.size())
                index = nList.size() - 1;
            if( index == -1 )
                return;
            mAdapter.notifyItemChanged(index);
        });
    }

    // 刷新列表
    public void re(){
        // Each call queues its own full refresh, so adding several rows in a row posts several
        // notifies.
        MyApp.handler.post( ()->{
            mAdapter.notifyDataSetChanged();
        });
    }

    // 添加
    public void add( NrzItem eItem ,int viewType, List<OItem> results ) {
        MSouListItem i = new MSouListItem();
        i.eItem = eItem;
        i.viewType = viewType;
        i.results = results;
        nList.add(i);
        re();
    }

    // 设置
    public void setList(List<MSouListItem> data) {
        // Copies from data, so later changes to the caller's list are not seen here.
        nList.clear();
        nList.addAll(data);
        re();
    }

    // 添加
    public void add( NrzItem eItem ,int viewType, List<OItem> results ,float z) {
        MSouListItem i = new MSouListItem();
        i.eItem = eItem;
        i.viewType = viewType;
        i.results = results;
        i.z = z;
        nList.add(i);
        re();
    };

    // 长度
    public int size() {
        return nList.size();
    }

    // 移除
    public void clear() {
        // The list is emptied at once; the adapter is told on the posted refresh.
        nList.clear();
        re();
    }
}
