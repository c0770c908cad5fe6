/*
 * A vertical chapter list that owns its backing list and its adapter. Callers append with add,
 * then refresh with re or postRe, and setSelected moves the highlight. The adapter is built on the
 * same list object, so nList must be changed in place rather than replaced.
 */
package cn.nr19.mbrowser.frame.function.read.read1.chapter;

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

    /**
     * Shared by reference with nAdapter; assigning a new list here would leave the adapter showing
     * the old one.
     */
    public List<ChapterListItem> nList;

    public ChapterListAdapter nAdapter;

    /**
     * Starts at 0, so the first setSelected clears item 0's flag when the list is not empty.
     */
    private int nCurrSelectedPosition;

    public ChapterListView(Context context) {
        super(context);
        init();
    }

    public ChapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        nList = new ArrayList<>();
        setScrollBarSize(Fun.dip2px(getContext(), 5));
        setVerticalScrollBarEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);

        setLayoutManager(new LinearLayoutManager(getContext()));
        nAdapter = new ChapterListAdapter(R.layout.chapterlist_item, nList);
        setAdapter(nAdapter);
    }

    /**
     * Does not notify the adapter; call re or postRe afterwards so the row appears.
     */
    public void add(ChapterListItem item) {
        nList.add(item);
    }

    public void re(int position) {
        nAdapter.notifyItemChanged(position);
    }

    public void re() {
        nAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the refresh through the app handler, so it runs later on that handler's thread.
     */
    public void postRe(int p) {
        App.getHandler().post(() -> re(p));
    }

    public void setSelected(int position) {
        // The previous highlight is cleared first. An out-of-range position keeps the old index
        // but leaves nothing selected. Example: with 10 items and 3 selected, setSelected(12)
        // clears item 3 and nCurrSelectedPosition stays 3.
        if (nCurrSelectedPosition >= 0 && nCurrSelectedPosition < nList.size()) {
            nList.get(nCurrSelectedPosition).isSelected = false;
        }
        if (position >= 0 && position < nList.size()) {
            nCurrSelectedPosition = position;
            nList.get(position).isSelected = true;
        }
        // A full refresh is posted so both the old and the new row are redrawn.
        post(() -> nAdapter.notifyDataSetChanged());
    }
}
