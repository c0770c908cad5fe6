/*
 * Scrolls comic pages from neighbouring chapters in one list, ordered by chapter and then by page.
 * Loading goes through the OnBookListener: skip clears the list and asks for a chapter, and
 * scrolling asks for the next chapter near the end. The caller hands results back through addBook.
 * getPutPosition then places each batch or rejects it. inin must run first, since it creates the
 * layout manager, list and adapter that every other method uses.
 */
package cn.nr19.mbrowser.fn.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.read.view_book.event.OnBookListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主内容
 */
public class ComicBookView extends RecyclerView {

    /**
     * Receives clicks, chapter and page reports, and chapter load requests; set in inin.
     */
    private OnBookListener nBookListener;


    private LinearLayoutManager nLinearLayoutManager;
    /**
     * Backing list shared with the adapter, so every change here must be followed by an adapter
     * notify.
     */
    private List<ComicBookItem> nList;
//    当前第一个item的position
    private int curFirstItemPosition;
//    当前页的开始Position
    private int curChapterPosition;
//    当前阅读的章节节
    public int curChapter;

//    标记当前要预加载的章节
    public int preNextChapter;
    public int prePrevChapter;

    private int nextChapterPosition,prevChapterPosition;

    private ComicBookAdapter nAdapter;

    public ComicBookView(Context context) {
        super(context);
    }

    public ComicBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始加载
     */
    public void inin(final OnBookListener onBookListener){
        // Until this runs, the layout manager, list and adapter are null.
        nBookListener = onBookListener;
        nLinearLayoutManager = new LinearLayoutManager(getContext());
        nLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(nLinearLayoutManager);
        nList = new ArrayList<>();
        nAdapter = new ComicBookAdapter(R.layout.comic_book_item,nList);

        nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                nBookListener.onClick();
            }
        });
        setAdapter(nAdapter);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // With nothing loaded there is no first item to report.
                if(nList.size() == 0){
                    return;
                }
                int pos = nLinearLayoutManager.findFirstVisibleItemPosition();
                ComicBookItem it = nList.get(pos);
                // Work is done only when the first visible position or its chapter differs from
                // the stored state.
                if(curFirstItemPosition != pos || it.chapter != curChapter) {
                    if(curChapter != it.chapter) {
                        curChapter = it.chapter;
                        nBookListener.chapterChange(it.chapter);
                    }
                    nBookListener.onPageChapter(curChapter,it.page);

                    // Requests chapter curChapter+1 unless it is already marked as requested, but
                    // not while more than 10 items remain below. Example: with 30 items, pos 15 <
                    // 20 so nothing loads; pos 22 triggers the request. With 10 or fewer items it
                    // always fires.
                    boolean needLoad = false;
                    if(preNextChapter != curChapter + 1)
                        needLoad = true;
                    if(nList.size() > 10 && pos < nList.size() - 10){
                        needLoad = false;
                    }
                    if(needLoad) {
                        preNextChapter = curChapter + 1;
                        nBookListener.getChapter(preNextChapter);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void ininAnim(int anim) {
        // 0 selects vertical; any other value selects horizontal.
        if(anim == 0){
            nLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        }else{
            nLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }
    }

    /**
     * 跳转到某个章节
     */
    public void skip(int chapter){

        curChapter = chapter;
        // Setting this to the chapter itself, not chapter+1, lets the first scroll after loading
        // request the next chapter.
        preNextChapter = chapter;
        // With the list empty, getPutPosition returns 0 for the incoming batch.
        nList.clear();
        nAdapter.notifyDataSetChanged();
        nBookListener.onPageChapter(chapter,0);
        nBookListener.chapterChange(chapter);
        nBookListener.getChapter(chapter);
    }


    /**
     * 添加内容
     */
    public void addBook(List<ComicBookItem> list){
        if(list == null || list.size() == 0 ){
            return;
        }
        // The whole batch is placed by its first item alone.
        ComicBookItem first = list.get(0);

        // -1 means drop, -2 means append, anything else is the insert index.
        int ps = getPutPosition(first);
        if(ps == -1) {
            return;
        }
        if(ps == -2) {
            int lastPosition = nList.size();
            nList.addAll(list);
            nAdapter.notifyItemRangeChanged(lastPosition,nList.size() - lastPosition);
            return;
        }
        nList.addAll(ps,list);
        if(ps == 0 && nList.size() > list.size()){//在头部添加数据，不改变原有位置
            nAdapter.notifyItemRangeInserted(ps,list.size());
            return ;
        }
        nAdapter.notifyItemRangeInserted(ps,list.size());
    }

    /**
     * 获取放置位置
     */
    public int getPutPosition(ComicBookItem item){

        int mPutPosition = 0;

        //进行位置判断
        if(nList.size() == 0){
            // An empty list takes any batch at index 0.
            return mPutPosition;
        }

        ComicBookItem mFirst = nList.get(0);
        ComicBookItem mEnd = nList.get(nList.size() - 1);

        int mPosition = -1;
        //相邻章节，给到下标
        if(item.chapter < mFirst.chapter - 1){
            return -1;
        }
        if(item.chapter > mEnd.chapter + 1){
            return -1;
        }
        if(item.chapter == mFirst.chapter - 1){
            return 0;
        }
        if(item.chapter == mEnd.chapter + 1){
            return -2;
        }
        // The next page of the last chapter is appended.
        if(item.chapter == mEnd.chapter && item.page == mEnd.page+1){
            return -2;
        }

        // Within the held chapters chapter and page are compared. The batch goes before the first
        // later page or after page-1 of the same chapter.
        for (int i=0;i<nList.size();i++) {
            ComicBookItem it = nList.get(i);
            if(it.chapter > item.chapter || (it.chapter == item.chapter && it.page > item.page)) {
                return i;
            }
            if(it.chapter == item.chapter && it.page == item.page) {
                // A duplicate page replaces a failed one at the same index; otherwise the batch is
                // dropped as already present.
                if(it.state == -1){
//                    如果已有加载失败的，移除
                    nList.remove(i);
                    nAdapter.notifyItemRemoved(i);
                    return i;
                }
                return -1;
            }
            if(it.chapter == item.chapter && it.page == item.page - 1) {
                return i+1;
            }
        }

        // Reached when no slot matches, for example a page of the last chapter more than one past
        // its last page; the batch is then dropped.
        return  mPosition;
    }




}
