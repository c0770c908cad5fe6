/*
 * RecyclerView list that owns an ItemList collection and drives an ItemAdapter over it, in either
 * a grid (single column by default) or a staggered layout. inin builds the adapter and layout
 * manager and must run before methods that use nAdapter; settings such as nRowSize and
 * autoHideView made earlier are applied there. Most mutators change the list at once but post the
 * adapter notification to MyApp.handler, so the redraw runs later; add2 and changePosition leave
 * notifying to the caller. Touch-down coordinates and scroll position flags are recorded for
 * callers to read.
 */
package cn.nr19.mbrowser.or.list.i;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class IListView extends RecyclerView {

    public ItemAdapter nAdapter;
    public boolean banClickItem;
    /**
     * Number of columns or spans; read by inin, which raises values below 1 to 1.
     */
    public int nRowSize = 1;

    private List<ItemList> nList = new ArrayList<>();
    public boolean isLoadMore = false;

    /**
     * Not read by any method here; kept as a public flag for callers.
     */
    public boolean isEmptyBack = false;
    public float nDownPositionX;
    public float nDownPositionY;

    private View mEmptyView;
    private int mStyle;
    private boolean autoHideView = true;

    public IListView(Context context) {
        super(context); init(); }

    public IListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init();
    }

    @Override
    public ItemAdapter getAdapter()
    {
        return nAdapter;
    }

    /**
     * A single-column IGridLayoutManager is set at construction, so the list lays out before inin
     * is called.
     */
    private void init(){
        setLayoutManager(new IGridLayoutManager(getContext(), 1));
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Records only ACTION_DOWN positions, and returns false so the list still handles
                // the touch itself.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    nDownPositionX = e.getRawX();
                    nDownPositionY = e.getRawY();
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
     * Drops any child views and puts back the default single-column grid, without touching the
     * adapter.
     */
    public void init2(){
        removeAllViews();
        setLayoutManager(new IGridLayoutManager(getContext(), 1));
    }

    public void inin(int code){
        inin(code,1);
    }

    /**
     * Style 2 selects a staggered grid of nRowSize columns; any other value selects an
     * IGridLayoutManager with nRowSize spans.
     */
    public void inin(int code,int style){
        if (nRowSize < 1)nRowSize = 1;
        mStyle = style;
        switch (mStyle){
            case 2:
                StaggeredGridLayoutManager layoutManager =
                        new StaggeredGridLayoutManager(nRowSize,StaggeredGridLayoutManager.VERTICAL);
                // With gap handling off, span assignments are reset on each scroll state change
                // below so items can settle into new columns.
                layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                setLayoutManager(layoutManager);
                addOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        layoutManager.invalidateSpanAssignments();
                    }
                });
                break;
            default:
                IGridLayoutManager v =
                        new IGridLayoutManager(getContext(), nRowSize);
                setLayoutManager(v);
                break;
        }
        setPadding(0,0,0,0);
        ItemAnimator itemAnimator = getItemAnimator();

        // Turning off change animations stops notifyItemChanged from cross-fading a row when it is
        // rebound.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        // A new adapter is built on each call, so listeners set on an earlier adapter are not
        // carried over.
        nAdapter = new ItemAdapter(code,nList);
        nAdapter.removeAllHeaderView();
        nAdapter.style = mStyle;
        if (nAdapter.style == 2){
            // In the staggered style each column gets an equal share of the screen width, e.g.
            // 1080 pixels over 2 rows gives a viewWidth of 540.
            nAdapter.viewWidth = MyApp.winInfo.width / nRowSize;
        }
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        nAdapter.notifyDataSetChanged();
        // Copies the flag stored by setIsAutoHideView, so that setting also applies when made
        // before inin.
        nAdapter.autoHideView = autoHideView;
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollEnabled(boolean flag)
    {
        // Only the two switchable managers are toggled; with the staggered layout only nested
        // scrolling changes.
        if (getLayoutManager() instanceof IGridLayoutManager) {
            IGridLayoutManager layoutManager = (IGridLayoutManager) getLayoutManager();
            layoutManager.setScrollEnabled(flag);
        } else if (getLayoutManager() instanceof ILinearLayoutManager) {
            ILinearLayoutManager layoutManager = (ILinearLayoutManager) getLayoutManager();
            layoutManager.setScrollEnabled(flag);
        }
        setNestedScrollingEnabled(flag);
    }

    /**
     * Item clicks are ignored while banClickItem is set.
     */
    public void setOnItemClickListener(@Nullable BaseQuickAdapter.OnItemClickListener listener) {
        // Needs inin to have run, as nAdapter is used directly; the listener is wrapped so
        // banClickItem is checked on each click.
        nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!banClickItem && listener != null) listener.onItemClick(adapter,view,position);
        });
    }

    public int _firstPosition;
    public boolean _isFoot;
    public boolean _isTop;
    public int sign;

    /**
     * _isTop and _isFoot are refreshed on every scroll; _firstPosition only under a
     * LinearLayoutManager, which includes IGridLayoutManager but not the staggered layout.
     */
    public void addOnScrollListener(){
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                _isTop = !IListView.this.canScrollVertically(-1);
                _isFoot = !IListView.this.canScrollVertically(1);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager))return;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                //获取第一个可见view的位置
                _firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
        });
    }

    public void setEmptyCon(String con){
       setEmptyCon(con,null);
    }

    public void setEmptyCon(String con, OnClickListener listener){
        // The empty view is inflated and attached once; later calls only change its text and
        // listener.
        if (mEmptyView == null){
            mEmptyView = View.inflate(getContext(), R.layout.emptyview,null);
            nAdapter.setEmptyView(mEmptyView);
            nAdapter.notifyDataSetChanged();

        }
        ((TextView)mEmptyView.findViewById(R.id.msg)).setText(con);
        if (listener != null){
            // The listener goes on the message text only, not on the whole empty view.
            mEmptyView.findViewById(R.id.msg).setOnClickListener(listener);
        }
    }

    /**
     * Stored even before inin, but reaches the adapter only when one exists.
     */
    public void setIsLoadMore(boolean on){
        isLoadMore = on;
        if (nAdapter != null){
            nAdapter.setEnableLoadMore(isLoadMore);
        }
    }

    public void setIsAutoHideView(boolean on){
        autoHideView = on;
        if (nAdapter != null){
            nAdapter.autoHideView = autoHideView;
        }
    }

    public int size(){
        return nList.size();
    }

    public void clear(){
        nList.clear();
        MyApp.handler.post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Clears select on every item, and replaces each item's color only when defColor is non-zero.
     */
    public void clearSelect(@ColorInt int defColor){
        for (ItemList it :
                nList) {
            if (defColor != 0){
                it.color = defColor;
            }
            it.select = false;
        }
        re();
    }

    public interface Listener{
        void onClick(View view, int pos, ItemList item);
        void startLoadMore(ItemAdapter nAdapter);
    }


    /**
     * Set directly on the adapter, so banClickItem does not block long clicks.
     */
    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener listener) {
        nAdapter.setOnItemLongClickListener(listener);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The parent is asked not to intercept touches whether nesting is being enabled or
        // disabled.
        super.setNestedScrollingEnabled(enabled);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The list is replaced in place, not swapped, so the adapter keeps the same list reference.
     */
    public void setList(List<ItemList> l){
        nList.clear();
        nList.addAll(l);
        MyApp.handler.post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    public void add(ItemList t){
        // The posted notify reads nList.size() when it runs, so it targets whatever is last at
        // that moment.
        nList.add(t);
        MyApp.handler.post(()->{
            nAdapter.notifyItemChanged(nList.size() - 1);
        });
    }

    public void add(ItemList t,int pos){
        nList.add(pos,t);
        MyApp.handler.post(()->{
            nAdapter.notifyItemInserted(pos);
        });
    }

    /**
     * Notifies at once instead of posting, so it must be called where adapter updates are allowed
     * to run directly.
     */
    public void add2(ItemList t,int pos){
        nList.add(pos,t);
            nAdapter.notifyItemInserted(pos);
    }

    /**
     * Appends without any notification; call re() afterwards.
     */
    public void add2(ItemList t){
        nList.add(t);
    }

    /**
     * Moves the item one step up (t = -1) or down (t = 1) without notifying; [A, B, C] with pos 2
     * and t -1 becomes [A, C, B]. Moves past either end and other t values are ignored.
     */
    public void changePosition(int pos,int t){
        if (pos < 0 || pos >= nList.size()){return;}
        ItemList item = nList.get(pos);
        if (t == -1){
            if (pos == 0)return;
            nList.remove(pos);
            nList.add(pos-1,item);

        }else if (t == 1){
            if (pos == nList.size()-1)return;
            nList.remove(pos);
            nList.add(pos+1,item);
        }
    }

    /**
     * Removes and redraws the whole list immediately; -1 and indices at or past the end are
     * ignored.
     */
    public void delItem(int index){
        if (nList.size() > index && index != -1){
            nList.remove(index);
            nAdapter.notifyDataSetChanged();
        }
    }

    public void setName(int pos, String mName) {
        // Does nothing when the list is empty or pos is past the end.
        if (nList.size() < 1 || nList.size() <= pos){return;}
        ItemList item =  nList.get(pos);
        item.name = mName;
        re(pos);
    }

    public String getName(int pos) {
        if (nList.size() < 1 || pos < 0 || nList.size() <= pos){return null;}
        return nList.get(pos).name;
    }

    public ItemList get(int index){
        if (index <= -1 || index >= nList.size())return null;
        return nList.get(index);
    }

    public List<ItemList> getList(){
        return nList;
    }

    /**
     * Names are copied in list order, including nulls for items without one.
     */
    public List<String> getNames(){
        List<String> names = new ArrayList<>();
        for (ItemList it:
                nList) {
            names.add(it.name);
        }
        return names;
    }

    public void re(){
        // Posted to MyApp.handler, so the refresh runs after the caller returns rather than
        // inline.
        MyApp.handler.post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    public void re(int pos){
        MyApp.handler.post(()->{
            nAdapter.notifyItemChanged(pos);
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l)
    {
        // Only forwards to the base class; the annotation silences the lint warning about touch
        // listeners that do not call performClick.
        super.setOnTouchListener(l);
    }
}
