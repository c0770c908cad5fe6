/*
 * A vertical RecyclerView that owns the chapter list and an adapter built over that same nList
 * instance. The add methods change the adapter's data directly, but rows only redraw after re,
 * postRe or setSelected notify the adapter. setSelected keeps a single selected item by clearing
 * the flag at the index it remembered last time.
 */
package cn.nr19.mbrowser.fn.read.view_chapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.Fun;

import java.util.ArrayList;
import java.util.List;

public class ChapterListView extends RecyclerView {

    public List<ChapterListItem> nList;
    public ChapterListAdapter nAdapter;

    private int nCurrSelectedPosition;

    public ChapterListView(Context context) {
        super(context);
        init();
    }

    public ChapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init(){
        this.nList = new ArrayList<>();
        setScrollBarSize(Fun.dip2px(getContext(),5));
        setVerticalScrollBarEnabled(true);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        LinearLayoutManager managerLinerar = new LinearLayoutManager(getContext());
        setLayoutManager(managerLinerar);
        // nList is handed to the adapter, so later add calls change what it shows, but a re call
        // is still needed to refresh the rows.
        nAdapter = new ChapterListAdapter(R.layout.chapterlist_item,nList);
        setAdapter(nAdapter);
    }

    public void add(ChapterListItem list){
        nList.add(list);
    }

    public void add(List<ChapterListItem> list){
        nList.addAll(list);
    }

    /**
     * When top is true, each item is inserted at index 0 in turn, so the batch ends up reversed:
     * adding a, b, c puts c, b, a ahead of the old items.
     */
    public void add(List<ChapterListItem> list,boolean top){
        if(top){
            for(ChapterListItem item : list){
                nList.add(0,item);
            }
        }else{
            nList.addAll(list);
        }
    }


    public void re(int pos){
        nAdapter.notifyItemChanged(pos);
    }

    public void re(){
        nAdapter.notifyDataSetChanged();
    }

    public void postRe(int pos){
        // Posts the refresh to the UI thread, so it can be called from background work.
        App.uiThread(()->re(pos));
    }

    /**
     * 设置选中的index
     */
    public void setSelected(int position){
        // nCurrSelectedPosition starts at 0, so the first call clears item 0's flag if that item
        // exists.
        if(nCurrSelectedPosition >= 0 && nCurrSelectedPosition < nList.size()){
            nList.get(nCurrSelectedPosition).isSelected = false;
        }
        // An out-of-range position still clears the old selection but leaves nCurrSelectedPosition
        // unchanged.
        if(position >= 0 && position < nList.size()){
            nCurrSelectedPosition = position;
            nList.get(position).isSelected = true;
        }
        // Redraws every row through post, so the change shows on the next pass of the view's
        // message queue.
        post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }
}
