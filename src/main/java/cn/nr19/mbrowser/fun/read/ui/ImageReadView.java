/*
 * Shows a chapter as a list of images rather than text. onStart builds the list view and wires its
 * load-more callback; skip(ReadBook) pulls image URLs out of the book's text with a regex and
 * refills the list with them. When the list reaches its end, load-more first tries Next() and
 * shows any result through skip. Otherwise it asks nListener.nextPage with the current book, and
 * ends load-more when that returns null.
 */
package cn.nr19.mbrowser.fun.read.ui;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.read.Read;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.listener.OnReadListener;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.UText;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ImageReadView extends Read {

    /**
     * Created in onStart; skip posts work to it, so onStart must run before any skip call.
     */
    private IListView mListView;

    public ImageReadView(MainActivity context, OnReadListener nListener) {
        super(context,nListener);
    }

    @Override
    protected void onStart() {
        mListView = new IListView(getContext());
        mListView.nRowSize = 1;
        mListView.inin(R.layout.list_img,2);
        // Runs when the list is scrolled to its end.
        mListView.getAdapter().setOnLoadMoreListener(() -> {
            ReadBook toBook =  Next();
            if(toBook != null) {
                // Returning here means nextPage is not asked; skip also calls loadMoreComplete,
                // which clears the pending load-more state.
                skip(toBook);
                return;
            }
            // Kept in the inherited nToBook field; the list is told loading is finished only when
            // no next page exists.
            nToBook = nListener.nextPage(nCutBook);
            if(nToBook == null) {
                mListView.getAdapter().loadMoreEnd();
            }
        },mListView);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager) layoutManager;
                    int[] positions = layoutManager1.findLastVisibleItemPositions(new int[layoutManager1.getColumnCountForAccessibility(null,null)]);
                    if(positions.length == 1) {
                        int position = positions[0];

                    }
                }
            }
        });
        super.addView(mListView);
    }

    @Override
    public void skip(ReadBook toBook) {
        super.skip(toBook);

        // Posted so the adapter reset and refill run on the view's thread, after the inherited
        // skip has updated the book state.
        mListView.post(() -> {
            mListView.getAdapter().loadMoreComplete();
            // Cleared first so images from the previous chapter do not stay above the new ones.
            mListView.clear();
            List<String> urls = UText.eqs1(toBook.text,"[^\"']+(jpg|jpeg|png|tif|gif)[^'\"]*");
            if(urls == null) return;
            for (int i = 0; i < urls.size(); i++) {
                ItemList item = new ItemList();
                item.img = urls.get(i);
                mListView.add(item);
            }
            mListView.re();
        });
    }

}
