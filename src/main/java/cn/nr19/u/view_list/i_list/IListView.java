/*
 * Shows a list of ItemList rows in a RecyclerView and keeps those rows in its own mutable list.
 * The constructors only install a one-column grid layout manager, so inin must run before any
 * method that uses nAdapter. inin picks the layout from mStyle and builds an adapter over nList.
 * Mutators change nList in place and then ask the adapter to refresh, mostly by posting to App's
 * handler so the notify runs on a later loop pass. search filters from a snapshot kept in
 * searchTmpList, and kill drops the adapter.
 */
package cn.nr19.u.view_list.i_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.J;
import cn.nr19.u.view.list.IGridLayoutManager;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class IListView extends RecyclerView {
    /**
     * Built by inin over nList. It is null before inin and after kill, so listener setters and
     * notifying mutators need inin first.
     */
    public IListAdatper nAdapter;
    //行数
    public int nRowSize = 1;
    //列表数据
    private List<ItemList> nList = new ArrayList<>();
    //是否是内容
    public boolean isContentHtmlfrom = true;
    //是否可加载更多
    public boolean isLoadMore = false;
    public boolean isEmptyBack = false;
    private boolean autoHideView = true;
    /**
     * This field and the two flags on the next line are written only by the listener that the
     * no-argument addOnScrollListener installs. Until then they keep their defaults.
     */
    public int _firstPosition;
    public boolean _isTop,_isFoot;

    public IListView(Context context) {
        super(context);
        init();
    }
    @Override
    public IListAdatper getAdapter(){
        return nAdapter;
    }
    private int mStyle;
    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // One-span grid used as the default layout until inin replaces it.
        IGridLayoutManager layoutManager = new IGridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
        // Records the raw screen position of each press on the list. Returning false never takes
        // the gesture away from the children.
        this.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    nDownX = event.getRawX();
                    nDownY = event.getRawY();
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Clears child views and reinstalls a one-span grid. The adapter and nList are left as they
     * are.
     */
    public void init2(){
        removeAllViews();
        IGridLayoutManager layoutManager = new IGridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    public void inin(int color){
        // Uses style 1, which takes the grid branch of inin.
        inin(color,1);
    }


    /**
     * Style 2 builds a staggered grid with nRowSize spans, and any other style builds an
     * IGridLayoutManager with nRowSize spans. Each call creates a fresh adapter over the same
     * nList. In style 2 each call also adds another scroll listener.
     */
    public void inin(int color,int style){
        if (nRowSize < 1) nRowSize = 1;
        this.mStyle = style;
        //列表样式
        if (this.mStyle == 2){
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(nRowSize, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            setLayoutManager(layoutManager);

            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Clearing span assignments on every scroll state change makes the staggered
                    // layout re-place items. GAP_HANDLING_NONE does not move items to close gaps.
                    layoutManager.invalidateSpanAssignments();
                }
            });
        }else {
            IGridLayoutManager layoutManager1 = new IGridLayoutManager(getContext(), nRowSize);
            setLayoutManager(layoutManager1);
        }
        setPadding(0, 0, 0, 0);
        //排除滑行动画带来的局部修改异常
        ItemAnimator itemAnimator = getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the row in place.
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }
        if (isContentHtmlfrom) {
            nAdapter = new ItemAdapter(color, nList);
        } else {
            nAdapter = new Item2Adapter(color, nList);
        }
        nAdapter.removeAllHeaderView();

        //设置样式
        nAdapter.style = mStyle;
        if (mStyle == 2){
            // Integer column width that Item2Adapter uses to scale images. For example, a window
            // 1080 wide with 4 columns gives 270.
            int w = App.getWinInfo().width / nRowSize;
            nAdapter.viewWidth = w;
        }
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        nAdapter.notifyDataSetChanged();
        // Copied after binding, and setIsAutoHideView keeps it in sync later.
        nAdapter.autoHideView = this.autoHideView;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollEnabled(boolean sw){
        // Only these two manager types can have scrolling switched off. A staggered manager keeps
        // scrolling, and only nested scrolling changes.
        if (getLayoutManager() instanceof IGridLayoutManager) {
            ((IGridLayoutManager) getLayoutManager()).setScrollEnabled(sw);
        }
        else if (getLayoutManager() instanceof ILinearLayoutManager) {
            ((ILinearLayoutManager) getLayoutManager()).setScrollEnabled(sw);
        }
        setNestedScrollingEnabled(sw);
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        // banClickItem is read at click time, so toggling it later takes effect without
        // re-registering.
        nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!banClickItem)
                listener.onItemClick(adapter,view,position);
        });
    }

    public int sign;
    public void addOnScrollListener(){
        // _firstPosition is updated only under a LinearLayoutManager, so it stays stale in the
        // staggered style 2.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // canScrollVertically returning false for upward or downward scrolling marks the
                // list as resting at the top or the bottom.
                _isTop = !canScrollVertically(-1);
                _isFoot = !canScrollVertically(1);

                LayoutManager l_layout = recyclerView.getLayoutManager();
                if (l_layout == null)return;
                if (l_layout instanceof LinearLayoutManager) {
                    _firstPosition = ((LinearLayoutManager)l_layout).findFirstVisibleItemPosition();
                }

            }
        });
    }

    public void setEmptyCon(String text){
        setEmptyCon(text,null);
    }

    private View mEmptyView;

    public void setEmptyCon(String text, View.OnClickListener onClick){
        // The empty view is inflated and handed to the adapter once. Later calls only change its
        // text and, when given one, its click listener. A null onClick keeps any earlier listener.
        if (mEmptyView == null){
            mEmptyView = View.inflate(this.getContext(), R.layout.emptyview, null);
            nAdapter.setEmptyView(mEmptyView);
            nAdapter.notifyDataSetChanged();
        }
        TextView view = mEmptyView.findViewById(R.id.msg);
        view.setText(text);
        if (onClick != null)
            mEmptyView.findViewById(R.id.msg).setOnClickListener(onClick);
    }

    /**
     * 设置加载更多使能状态
     */
    public void setIsLoadMore(boolean is){
        // Without an adapter only the field is stored.
        isLoadMore = is;
        if (nAdapter!=null)
            nAdapter.setEnableLoadMore(is);
    }

    public void setIsAutoHideView(boolean is){
        autoHideView = is;
        if (nAdapter!=null)
            nAdapter.autoHideView = autoHideView;
    }


    public int size(){
        return nList.size();
    }

    public void clear(){
        nList.clear();
        // searchTmpList is left untouched, so an active search snapshot survives a clear.
        App.getHandler().post(()->nAdapter.notifyDataSetChanged());
    }
    public void clearSelect(int newcolor){
        for (ItemList list:nList){
            // A newcolor of 0 keeps each item's own color.
            if (newcolor!=0)list.color = newcolor;
            list.select = false;
        }
        re();
    }
    private List<ItemList> searchTmpList;

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }

    public void kill(){
        // Listeners are detached before the adapter is dropped. After this, calls that touch
        // nAdapter need a new inin.
        nAdapter.setOnItemClickListener(null);
        nAdapter.setOnLoadMoreListener(null);
        nAdapter.setOnItemLongClickListener(null);
        nAdapter = null;
        removeAllViews();
    }

    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener onItemLongClickListener) {
        nAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }
    /**
     * 同时请求父视图不拦截触摸事件
     * @param enabled
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
            // Whatever enabled is, the parent is asked not to intercept touches, so the list keeps
            // gestures inside a scrolling parent.
            super.setNestedScrollingEnabled(enabled);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
    }

    public boolean banClickItem;
    /**
     * 设置全部数据
     * @param ls
     */
    public void setList(List<ItemList> ls){
        // Copies the elements into nList, so later changes to ls itself do not reach the list. Any
        // search snapshot is left unchanged.
        nList.clear();
        nList.addAll(ls);
        App.getHandler().post(()->nAdapter.notifyDataSetChanged());

    }

    /**
     * 获取全部数据
     * @return
     */
    public List<ItemList> getList(){
        // Returns the live list, so callers' edits change the rows without any refresh.
        return nList;
    }

    /**
     * 按文字过滤
     * @param text
     */
    public void search(String text){
        // The first call snapshots the full list, and every later filter reads that snapshot, not
        // the previous result. For example, with names "ab" and "b", "b" keeps both and a
        // following "a" keeps "ab". Empty text restores the snapshot and ends the search. Matching
        // is case-sensitive, and items with empty names never match.
        if (searchTmpList == null){
            searchTmpList = new ArrayList<>();
            searchTmpList.addAll(nList);
        }
        nList.clear();
        if (J.empty(text)){
            nList.addAll(searchTmpList);
            searchTmpList = null;
        }else {
            for (ItemList itemList:searchTmpList){
                if (!J.empty(itemList.name))
                    if (itemList.name.contains(text))
                        nList.add(itemList);
            }
        }
        re();
    }

    public List<String> getNames(){
        List<String> list = new ArrayList<>();
        for (ItemList itemList:nList){
            list.add(itemList.name);
        }
        return list;
    }

    public void add(ItemList data){
        nList.add(data);
        // Also appending to the snapshot keeps the new item after the search is cleared.
        if (searchTmpList!=null)
            searchTmpList.add(data);
        // Notifies the last index as changed rather than as inserted.
        App.getHandler().post(()->nAdapter.notifyItemChanged(nList.size()-1));
    }

    public void add(ItemList data,int pos){
        // pos may range from 0 to size(). This overload does not update searchTmpList.
        nList.add(pos,data);
        App.getHandler().post(()->nAdapter.notifyItemInserted(pos));
    }
    public void add2(ItemList data,int pos){
        nList.add(pos,data);
        // Notifies synchronously, so it must run on the UI thread. The one-argument add2 notifies
        // nothing, so callers follow it with re().
        nAdapter.notifyItemInserted(pos);
    }
    public void add2(ItemList data){
        nList.add(data);
    }

    /**
     * 改变位置
     * @param i
     * @param type
     */
    public void changePosition(int i,int type){
        // Type -1 swaps the item with the one before it and 1 with the one after it. Other types
        // and moves past either end do nothing. No refresh is sent.
        if (i < 0 || i >= nList.size())return;


        ItemList list = nList.get(i);

        if (type == -1){
            if (i == 0)return;
            nList.remove(i);
            nList.add(i-1,list);
        }
        else if (type == 1){
            if (i == nList.size() - 1)return;
            nList.remove(i);
            nList.add(i+1,list);
        }
    }

    /**
     * 指定删除指定项
     * @param pos
     */
    public void delItem(int pos){
        // Rejects -1 and any index at or past the end, then refreshes everything synchronously.
        // delItem2 skips the refresh.
        if (nList.size()<=pos || pos == -1)return;
        nList.remove(pos);
        nAdapter.notifyDataSetChanged();

    }

    public void delItem2(int pos){
        if (nList.size()<=pos || pos == -1)return;
        nList.remove(pos);

    }
    /**
     * 设置指定项 名称
     * @param pos
     * @param nama
     */
    public void setName(int pos,String nama){
        // Returns silently for an index past the end. Otherwise it refreshes only that row.
        if (nList.size() < 1 || nList.size()<=pos)return;
        nList.get(pos).name = nama;
        re(pos);
    }

    public String getName(int pos){
        if (nList.size() <1 )return null;
        if (pos < 0 || nList.size()<=pos)return null;
        return nList.get(pos).name;
    }

    public ItemList get(int pos){
        if (pos > -1 && pos < nList.size()){
            return nList.get(pos);
        }
        return null;
    }

    /**
     * 刷新全部
     */
    public void re(){
        App.getHandler().post(()->nAdapter.notifyDataSetChanged());
    }

    /**
     * 刷新指定项
     * @param pos
     */
    public void re(int pos){
        App.getHandler().post(()->nAdapter.notifyItemChanged(pos));
    }
    //上移
    public boolean toPrev(int pos){
        // Index 0 cannot move up. For example, pos 3 moves to 2, and rows 3 and 2 are refreshed.
        if (pos<1)return false;
        ItemList lyingList = nList.get(pos);
        nList.remove(pos);
        nList.add(pos-1,lyingList);
        re(pos);
        re(pos-1);
        return true;
    }
    //下移
    public boolean toNext(int pos){
        // Only indexes up to size-2 can move down. With 5 items, pos 4 returns false.
        if (pos>nList.size()-2)return false;
        ItemList lyingList = nList.get(pos);
        nList.remove(pos);
        nList.add(pos+1,lyingList);
        re(pos);
        re(pos+1);
        return true;
    }
    /**
     * Raw screen coordinates of the last press, recorded by the touch listener installed in init.
     */
    public float nDownX,nDownY;

    public interface Listener{
        void onClick(View v, int index, ItemList item);
        void startLoadMore(ItemAdapter adapter);
    }
}
