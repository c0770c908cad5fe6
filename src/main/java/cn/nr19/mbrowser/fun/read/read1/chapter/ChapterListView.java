/*
 * Vertical RecyclerView of chapters, drawn by ChapterListAdapter from the public nList that the
 * view and the adapter share. add only appends to the list, so callers follow it with re or postRe
 * to refresh; setSelected moves the highlight.
 */
package cn.nr19.mbrowser.fun.read.read1.chapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.m.cn.像素;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterListView extends RecyclerView {

    public List<ChapterListItem> nList;
    public ChapterListAdapter nAdapter;
    /**
     * Index of the highlighted row; it starts at 0 and changes only when setSelected gets an index
     * inside the list.
     */
    private int nCurrSelectedPosition;

    public ChapterListView(@NonNull Context context) {
        super(context);
        init();
    }

    public ChapterListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init(){
        nList = new ArrayList<>();
        setScrollBarSize(像素.dip2px(getContext(),5));
        setVerticalScrollBarEnabled(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setLayoutManager(new LinearLayoutManager(getContext()));
        nAdapter = new ChapterListAdapter(R.layout.chapterlist_item,nList);
        setAdapter(nAdapter);
    }

    public void add(ChapterListItem i){
        nList.add(i);
    }

    public void re(int i){
        nAdapter.notifyItemChanged(i);
    }

    public void re(){
        nAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the single-row refresh later through MyApp.handler instead of at once.
     */
    public void postRe(final int id){
        MyApp.handler.post(() -> re(id));
    }

    /**
     * Clears the old row's flag first, then flags i when it is in range; an out-of-range i leaves
     * no row flagged but keeps the old index. The full refresh is posted to this view.
     */
    public void setSelected(int i){

        if(nCurrSelectedPosition >= 0&& nCurrSelectedPosition < nList.size())
            nList.get(nCurrSelectedPosition).isSelected = false;

        if(i >= 0 && i < nList.size() ){
            nCurrSelectedPosition = i;
            nList.get(i).isSelected = true;
        }

        post(() -> {
            nAdapter.notifyDataSetChanged();
        });
    }

}
