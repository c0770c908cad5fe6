/*
 * Holds one mutable list of IListItem, nList, in a RecyclerView and shares that list with the
 * adapter built in inin. Each edit method changes nList and then asks the adapter to redraw,
 * either directly or through App.uiThread. inin must run before any method that uses nAdapter,
 * because it picks the layout manager and creates the adapter: a staggered grid when style is 2,
 * otherwise IGridLayoutManager with nRowSize spans. search replaces nList with a filtered subset
 * and keeps the full set in searchTmpList until the filter is cleared. A touch listener records
 * the raw coordinates of each press in nDownX and nDownY.
 */
package cn.nr19.u.view_list.i;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view.list.IGridLayoutManager;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class IListView extends RecyclerView{

    /**
     * Span count for the layout managers built in inin, which raises values below 1 to 1. Set it
     * before calling inin, because later changes are not picked up.
     */
    public int nRowSize = 1;
    public int _firstPosition;

    private List<IListItem> nList = new ArrayList<>();
    /**
     * Full list saved by the first search call. It is non-null only while a filter is active, and
     * add also appends to it so new items survive clearing the filter.
     */
    private List<IListItem> searchTmpList;

    public IListAdatper nAdapter;
    /**
     * Read only in inin: true builds an ItemAdapter, false an Item2Adapter.
     */
    public boolean isContentHtmlfrom = true;
    public boolean _isTop;
    public boolean _isFoot;
    public boolean isLoadMore = false;
    public boolean isEmptyBack = false;
    /**
     * Kept here so setIsAutoHideView can be called before inin, which copies the value into the
     * adapter.
     */
    private boolean autoHideView = true;

    /**
     * Returns the field rather than the adapter attached to the RecyclerView, so it is null before
     * inin and after kill.
     */
    @Override
    public IListAdatper getAdapter() {
        return nAdapter;
    }

    public IListView(Context context) {
        super(context);
        init();
    }

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A one-span grid lets the view lay out before inin installs the final manager.
        setLayoutManager(new IGridLayoutManager(getContext(), 1));

        this.addOnItemTouchListener(new OnItemTouchListener() {
                                        @Override
                                        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                                            // Only the press is recorded; returning false leaves
                                            // every event to normal RecyclerView handling.
                                            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                                nDownX = e.getRawX();
                                                nDownY = e.getRawY();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

                                        @Override
                                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                                        }
                                    });

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void init2() {
        // Drops child views and resets to a single span; the adapter and the list are kept.
        removeAllViews();
        setLayoutManager(new IGridLayoutManager(getContext(), 1));
    }

    public void inin(int resId) {
        inin(resId,1);
    }
    private int mStyle;
    public int sign;
    private View mEmptyView;
    public void inin(int resId, int style) {
        if (nRowSize < 1)
            nRowSize = 1;
        mStyle = style;
        // Style 2 uses a staggered grid with gap handling off. The listener clears span
        // assignments on every scroll-state change, so columns are reassigned on the next layout.
        if (mStyle == 2) {
            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(nRowSize, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            setLayoutManager(layoutManager);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    layoutManager.invalidateSpanAssignments();
                }
            });
        }else
            setLayoutManager(new IGridLayoutManager(getContext(), nRowSize));
        setPadding(0,0,0,0);
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // Turning off change animations stops notifyItemChanged, which re(pos) sends, from
        // cross-fading a row as it rebinds.
        if (itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);

        if (isContentHtmlfrom) {
            // The adapter gets nList itself, not a copy, so any later edit to nList is what it
            // shows once notified.
            nAdapter =new ItemAdapter(resId,nList);
        }else
            nAdapter =new Item2Adapter(resId,nList);
        nAdapter.removeAllHeaderView();
        nAdapter.style = mStyle;
        if (mStyle == 2) {
            // Column width for staggered rows, for example a 1080-pixel window with nRowSize 3
            // gives 360. Item2Adapter scales loaded bitmaps to this width.
            nAdapter.viewWidth = App
                    .getWinInfo()
                    .width / nRowSize;
        }
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        nAdapter.notifyDataSetChanged();
        nAdapter.autoHideView = autoHideView;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollEnabled(boolean b) {
        // Only the two custom layout managers can switch scrolling. A staggered grid from style 2
        // is left as it is, but nested scrolling is still toggled.
        if (getLayoutManager() instanceof IGridLayoutManager) {
            ((IGridLayoutManager)getLayoutManager()).setScrollEnabled(b);
        }else if (getLayoutManager() instanceof ILinearLayoutManager){
            ((ILinearLayoutManager)getLayoutManager()).setScrollEnabled(b);
        }
        setNestedScrollingEnabled(b);
    }

    public boolean banClickItem;


    public float nDownX;
    public float nDownY;
    public void setOnItemClickListener(final BaseQuickAdapter.OnItemClickListener l){
        // The wrapper checks banClickItem at click time, so clicks can be suppressed without
        // removing the listener. nAdapter is dereferenced, so inin must run first.
        nAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (!banClickItem)
                    l.onItemClick(adapter, view, position);
        });
    }


    public void addOnScrollListener(){
        // Keeps _isTop, _isFoot and _firstPosition current on each scroll. _firstPosition is
        // updated only under an ILinearLayoutManager; with other managers it keeps its last value.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                _isTop = !canScrollVertically(-1);
                _isFoot = !canScrollVertically(1);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof ILinearLayoutManager) {
                    _firstPosition = ((ILinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
            }

        });

    }

    public void setEmptyCon(String msg) {
        setEmptyCon(msg, null);
    }
    public void setEmptyCon(String msg, final OnClickListener l) {
        // The empty view is inflated and given to the adapter once. Later calls only change the
        // message text and, when l is non-null, its click listener.
        if (mEmptyView == null) {
            mEmptyView = View.inflate(getContext(), R.layout.emptyview, null);
            nAdapter.setEmptyView(mEmptyView);
            nAdapter.notifyDataSetChanged();
        }
        TextView textView = mEmptyView.findViewById(R.id.msg);
        textView.setText(msg);
        if (l != null)
            mEmptyView.findViewById(R.id.msg).setOnClickListener(l);
    }

    public void setIsLoadMore(boolean b) {
        // inin does not read isLoadMore, so the adapter gets the setting only when this runs after
        // inin.
        isLoadMore = b;
        if (nAdapter != null)
            nAdapter.setEnableLoadMore(isLoadMore);
    }

    public void setIsAutoHideView(boolean b) {
        autoHideView = b;
        if (nAdapter != null)
            nAdapter.autoHideView = autoHideView;
    }

    public int size(){
        return nList.size();
    }
    public void clear(){
        // The list is emptied at once, while the redraw goes through App.uiThread; searchTmpList
        // is left untouched.
        nList.clear();
        App.uiThread(()->{
            if (nAdapter != null)
                nAdapter.notifyDataSetChanged();
        });
    }

    public void clearSelect(int color){
        // A color of 0 leaves each item's color as it is; every item is deselected either way.
        for (IListItem item : nList) {
            if (color != 0)
                item.color = color;
            item.select = false;
        }
        re();
    }


    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener l){
        nAdapter.setOnItemLongClickListener(l);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Every call, whether enabling or disabling, also asks the parent not to intercept
        // touches.
        super.setNestedScrollingEnabled(enabled);
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void setList(List<IListItem> list) {
        // Copies the caller's items into nList, so later changes to the passed list are not
        // reflected.
        nList.clear();
        nList.addAll(list);
        App.uiThread(()->{
            nAdapter.notifyDataSetChanged();
        });
    }
    public void add(IListItem item) {
        nList.add(item);
        // During a search the item also joins the saved full list. Off the main thread, the posted
        // notification checks nAdapter again because kill may have cleared it in the meantime.
        if (searchTmpList != null)
            searchTmpList.add(item);
        if (Fun.isMainThread())
           nAdapter.notifyItemChanged(nList.size()-1);
        else
            App.uiThread(()->{
                if (nAdapter != null)
                    nAdapter.notifyItemChanged(nList.size()-1);});
    }

    public void add(IListItem item,int position){
        nList.add(position,item);
        App.uiThread(()->nAdapter.notifyItemInserted(position));
    }

    /**
     * Unlike add(item, position), this notifies at once on the calling thread.
     */
    public void add2(IListItem item,int position){
        nList.add(position,item);
        nAdapter.notifyItemInserted(position);
    }

    public void add2(IListItem item){
        // Changes only the list; the caller must notify the adapter, for example with re().
        nList.add(item);
    }



    // type: -1 moves the item up, 1 moves it down
    public void changePosition(int nPos,int type) {
        // Moves the item one place in nList only and sends no adapter notification, so callers
        // follow up with re().
        if (nPos < 0 || nPos >= nList.size())
            return;
        IListItem item = nList.get(nPos);
        if (type == -1) {
            if (nPos == 0)
                return;
            nList.remove(nPos);
            nList.add(nPos-1,item);
        } else if (type == 1) {
            if (nPos == nList.size() - 1)
                return;
            nList.remove(nPos);
            nList.add(nPos+1,item);
        }
    }
    //同步删除
    public void delItem(int pos){
        // Indices at or past the end, and -1, return without any change.
        if (nList.size() <=pos || pos == -1)
            return;
        nList.remove(pos);
        nAdapter.notifyDataSetChanged();
    }
    //异步删除
    public void delItem2(int pos){
        if (nList.size() <=pos || pos == -1)
            return;
        // Removes without notifying; the caller triggers the redraw.
        nList.remove(pos);
    }

    public void setName(int nPos, String name) {
        if (nList.size() < 1)
            return;
        if (nList.size() <= nPos)
            return;
        // Renames the item and redraws just that row.
        nList.get(nPos).name = name;
        re(nPos);
    }

    public String getName(int nPos) {
        if (nList.size() < 1)
            return null;
        if (nPos < 0 || nList.size() <= nPos)
            return null;
        return nList.get(nPos).name;
    }

    public IListItem get(int nPos){
        if (nPos > -1 && nPos < nList.size()) {
            return nList.get(nPos);
        }
        return null;
    }

    public List<IListItem> getList(){
        // Returns the live backing list, so changes made through it skip adapter notification.
        return nList;
    }

    public List<String> getNames(){
        List<String> list = new ArrayList<>();
        for (IListItem item : nList) {
            list.add(item.name);
        }
        return list;
    }

    /**
     * 筛选
     * 空可恢复
     * @param text 空为恢复
     */
    public void search(String text){
        // The first call snapshots the full list and later calls filter that snapshot. Widening a
        // query from "ab" back to "a" therefore still finds every match.
        if (searchTmpList == null) {
            searchTmpList = new ArrayList<>();
            searchTmpList.addAll(nList);
        }
        nList.clear();
        // When J.empty(text) holds, the snapshot is restored and dropped. For example, items
        // "apple" and "pear" with text "ap" leave only "apple", and clearing the text brings both
        // back.
        if (J.empty(text)) {
            nList.addAll(searchTmpList);
            searchTmpList = null;
        }else{
            for (IListItem item : searchTmpList) {
                // Matching is a case-sensitive substring test on name, and items whose name
                // J.empty accepts never match.
                if (!J.empty(item.name) && item.name.contains(text)) {
                    nList.add(item);
                }
            }
        }
        re();
    }


    public void re(){
        App.uiThread(()->{
            if (nAdapter != null)
                nAdapter.notifyDataSetChanged();
        });
    }

    public void re(int pos){
        App.uiThread(()->{
            if (nAdapter != null)
                nAdapter.notifyItemChanged(pos);
        });

    }

    public boolean toPrev(int nPos){
        if (nPos < 1)
            return false;
        // Moves the item one place up and rebinds both rows. For example, nPos 3 moves to 2 and
        // rows 3 and 2 are redrawn; position 0 returns false.
        IListItem item = nList.get(nPos);
        nList.remove(nPos);
        nList.add(nPos-1,item);
        re(nPos);
        re(nPos-1);
        return true;
    }

    public boolean toNext(int nPos){
        // Returns false for the last item. With 5 items, nPos 4 fails and nPos 3 moves to 4.
        if (nPos > (nList.size() - 2))
            return false;
        IListItem item = nList.get(nPos);
        nList.remove(nPos);
        nList.add(nPos+1,item);
        re(nPos);
        re(nPos+1);
        return true;
    }


    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }

    public interface Listener{
        void onClick(View view,int type,IListItem item);
        void startLoadMore(ItemAdapter adapter);
    }

    public void kill(){
        // Detaches the adapter's listeners and drops the reference. After this, methods that use
        // nAdapter without a null check, such as setList, must not be called.
        nAdapter.setOnItemClickListener(null);
        nAdapter.setOnLoadMoreListener(null);
        nAdapter.setOnItemLongClickListener(null);
        nAdapter = null;
        removeAllViews();
    }


}
