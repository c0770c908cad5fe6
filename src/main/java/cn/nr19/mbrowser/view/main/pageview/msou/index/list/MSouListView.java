/*
 * A vertical list of search result rows, backed by nList, which the adapter shares by reference.
 * Mutators change nList and then call re, and re posts the notify to the UI thread through
 * App.uiThread. clear does both the removal and the notify on the UI thread. A touch listener
 * stores the raw screen coordinates of the latest intercepted event in nDownPositionX and
 * nDownPositionY. setOnTouchListener passes the listener on to the adapter.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.widget.RecyclerViewAtViewPager2;
import cn.nr19.u.item.OItem;

import java.util.ArrayList;
import java.util.List;

public class MSouListView extends RecyclerViewAtViewPager2 {

    public MSouListAdapter nAdapter;
    private List<MSouListItem> nList = new ArrayList<>();

    public MSouListView(Context context) {
        super(context);
        init();
    }

    public MSouListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Returns the typed adapter, so callers need no cast.
     */
    @Override
    public MSouListAdapter getAdapter() {
        return nAdapter;
    }

    //获取
    public MSouListItem get(int position) {
        // An out-of-range position throws; check with isNull first.
        return nList.get(position);
    }

    public List<MSouListItem> getList() {
        // Returns the live list, so direct edits show up only after re.
        return nList;
    }

    public void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        //初始化适配器
        nAdapter = new MSouListAdapter(nList);
        setAdapter(nAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));

        // 记录按下时的屏幕坐标
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                // Returning false means the list never takes the gesture away from its rows or
                // from scrolling.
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

    public float nDownPositionX;
    public float nDownPositionY;


    /**
     * 删除指定项目
     *
     * @param position 位置
     */
    public void del(int position) {
        // An out-of-range position is ignored instead of throwing.
        if (position < 0 || position >= nList.size()) return;
        nList.remove(position);
        //更新
        re();
    }

    /**
     * 是否为空
     *
     * @param position 位置
     * @return true空
     */
    public boolean isNull(int position) {
        return position < 0 || position >= nList.size();
    }

    /**
     * 更新指定项目
     *
     * @param position 位置
     */
    public void re(int position) {
        App.uiThread(() -> {
            int oPosition = position;
            // A position of -1 or one past the end maps to the last row; with 3 rows, position 5
            // becomes 2, and with 0 rows it stays -1 and nothing is notified.
            if (oPosition == -1 || oPosition >= nList.size()) {
                oPosition = nList.size() - 1;
            }
            if (oPosition == -1) return;
            nAdapter.notifyItemChanged(oPosition);
        });
    }

    /**
     * 刷新
     */
    public void re() {
        App.uiThread(() -> {
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 添加项目
     * @param eItem 引擎
     * @param viewType 类型
     * @param oItems 数据
     */
    public void add(NrzItem eItem, int viewType, List<OItem> oItems) {
        MSouListItem item = new MSouListItem();
        item.eItem = eItem;
        item.viewType = viewType;
        item.results = oItems;
        nList.add(item);
        re();
    }

    /**
     * Copies into the existing list instead of replacing it, so the adapter's reference stays
     * valid.
     */
    public void setList(List<MSouListItem> list) {
        nList.clear();
        nList.addAll(list);
        re();
    }

    /**
     * Same as the three-argument add, but also stores w as the item's z.
     */
    public void add(NrzItem eItem, int mode, List<OItem> oItems, float w) {
        MSouListItem item = new MSouListItem();
        item.eItem = eItem;
        item.viewType = mode;
        item.results = oItems;
        item.z = w;
        nList.add(item);
        re();
    }

    //大小
    public int size() {
        return nList.size();
    }

    //清理
    public void clear() {
        // Both the removal and the notify run on the UI thread, so the adapter never sees the list
        // change before it is told.
        App.uiThread(()->{
            this.nList.clear();
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 设置触摸监听器，同时传给适配器的每一项
     *
     * @param l 监听器
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Rows take this listener the next time they are bound, which means rows already on screen
        // get it only after a refresh.
        nAdapter.onTouchListener = l;
    }

}
