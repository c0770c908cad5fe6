/*
 * RecyclerView that owns a QListItem list and a QListAdapter backed by that same list. Callers
 * change nList through add, clear and the selection methods, which then post adapter notifications
 * with App.uiThread. init runs from both constructors and wires the adapter, the empty view and
 * touch tracking. inin then chooses a grid or staggered layout manager, which init does not set.
 * Selection is kept in each item's isSelected flag, and nSelectN decides whether cancelling clears
 * one row or all rows.
 */
package cn.nr19.mbrowser.fn.old.function.qz.qlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.utils.Fun;
import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class QListView extends RecyclerView {
    /**
     * Passed by reference to the adapter, so any change to it must be followed by a notify call.
     */
    private List<QListItem> nList;
    public QListAdapter nAdapter;
    private LoadingView mEmptyView;

    /**
     * Set in onInterceptTouchEvent for every event it sees, not only a press, using raw screen
     * coordinates.
     */
    public float nDownPositionX;//记录点击坐标的X
    public float nDownPositionY;//记录点击坐标的Y


    /**
     * Starts at 0 and is set to -1 after a single-mode cancel.
     */
    public int curSelectPosition;

    /**
     * When true, cancelSelected clears every row and refreshes the whole list; otherwise it clears
     * only curSelectPosition.
     */
    public boolean nSelectN;

    public QListView(Context context) {
        super(context);
        init();
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public List<QListItem> getList() {
        return this.nList;
    }

    //获取指定位置的item
    public QListItem get(int pos) {
        return nList.get(pos);
    }
    public void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        nList = new ArrayList<>();
        nAdapter = new QListAdapter(nList);
        setPadding(0, 0, 0, 0);
        RecyclerView.ItemAnimator animator = getItemAnimator();
        // With change animations off, the notifyItemChanged calls used for selection redraw the
        // row without a crossfade.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        setAdapter(nAdapter);
        mEmptyView = new LoadingView(getContext());
        mEmptyView.setText("Loading");

        // The adapter shows this view while the list is empty; showText and showTips change its
        // message.
        nAdapter.setEmptyView(mEmptyView);

        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                nDownPositionX = motionEvent.getRawX();
                nDownPositionY = motionEvent.getRawY();
                // Returning false means the touch is only observed and never consumed.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    public void inin(int line,boolean flowstyle) {
        nAdapter.flowMode = flowstyle;

        // A column count below 1 is treated as 1.
        if(line < 1) line = 1;

        if(flowstyle) {
            IStaggeredGridLayoutManager gridLayoutManager3 = new IStaggeredGridLayoutManager(line, StaggeredGridLayoutManager.VERTICAL);
            gridLayoutManager3.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            setLayoutManager(gridLayoutManager3);
            //防止item错位
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // On each scroll-state change, span positions are recomputed so the staggered
                    // items are placed again.
                    gridLayoutManager3.invalidateSpanAssignments();
                }
            });
            nAdapter.winWidth = App.getWinInfo().width / line;
            nAdapter.winWidth -= Fun.dip2px(getContext(),5);
        } else {
            setLayoutManager(new GridLayoutManager(getContext(), line));
        }
        // The adapter is attached again after the layout manager changes.
        setAdapter(nAdapter);
    }

    public void add(QListItem item) {
        nList.add(item);
        //这样就不需要整体刷新，而只是局部刷新
        int pos = nList.size() - 1;
        // The first item is refreshed by position; later items get an insert notification. pos is
        // captured by the lambda, so it must stay unmodified.
        if (pos == 0) {
            re(0);
        } else {
            App.uiThread(() -> nAdapter.notifyItemInserted(pos));
        }
    }



    public void add(List<QListItem> list) {
        nList.addAll(list);
        re();
    }


    //UI线程刷新指定item
    public void re(int pos) {
        App.uiThread(() -> {
            // The range is checked when the task runs on the UI thread, because nList may have
            // changed after posting.
            if(pos > -1 && pos < nList.size()) {
                nAdapter.notifyItemChanged(pos);
            }
        });
    }



    //UI线程刷新
    public void re() {
        App.uiThread(() -> nAdapter.notifyDataSetChanged());
    }

    //清空列表并在UI线程刷新
    public void clear() {
        nList.clear();
        re();
    }


    //直接清除列表
    public void clear2() {
        nList.clear();
        // Unlike clear, this notifies on the caller's thread, so it must be called from the UI
        // thread.
        nAdapter.notifyDataSetChanged();
    }




    public void setSelected(int i) {
        // Clearing first keeps a single selection in single mode.
        cancelSelected();
        // An out-of-range index selects nothing; in single mode curSelectPosition stays at -1.
        if(nList.size() > i && i >= 0) {
            nList.get(i).isSelected = true;
            curSelectPosition = i;
            re(i);
        }
    }

    public void cancelSelected() {
        if(nSelectN) {
            for (int i = 0; i < nList.size(); i++) {
                nList.get(i).isSelected = false;
            }
            re();
        }else {
            // Passing -1 or a stale index does nothing, because cancelSelected(int) checks the
            // range.
            cancelSelected(curSelectPosition);
            curSelectPosition = -1;
        }
    }

    public void cancelSelected(int i) {
        if(nList.size() > i && i >= 0) {
            nList.get(i).isSelected = false;
            re(i);
        }
    }


    //清空并显示文字
    public void showText(String str) {
        // The list is emptied so the empty view appears, and then its message is replaced.
        clear();
        mEmptyView.setText(str);
    }

    //清空并显示提示
    public void showTips(String str) {
        clear();
        mEmptyView.setTips(str);
    }


    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // Also given to the adapter, so each bound row receives the same listener as the list
        // itself.
        nAdapter.onTouchListener = onTouchListener;
    }



    public int size() {
        return nList.size();
    }
}
