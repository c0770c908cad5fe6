/*
 * A plain vertical RecyclerView list built on FListAdapter over a list it owns. inin must run
 * before the other methods, as it creates the adapter they notify; add only appends, so callers
 * refresh with re afterwards. A pass-through touch listener records the raw screen position of
 * each intercepted event.
 */
package cn.nr19.mbrowser.or.list.f;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

public class FListView extends RecyclerView {

    public FListAdapter nAdapter;
    /**
     * Shared with the adapter by reference, so changes here become visible once the adapter is
     * notified.
     */
    private List<ItemList> nList = new ArrayList<>();
    public float nDownPositionX;
    public float nDownPositionY;

    public FListView(@NonNull Context context) {
        super(context);
    }

    public List<ItemList> getList(){
        return nList;
    }

    /**
     * The vararg layout ids are passed straight to FListAdapter, so index i becomes item type i.
     */
    public void inin(int... code){
        nAdapter = new FListAdapter(nList,code);

        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(nAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Updated on every intercepted event, not only on touch-down, and returns false so
                // scrolling and clicks go on as normal.
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Does not notify the adapter; call re() or re(index) afterwards to show the item.
     */
    public void add(ItemList item) {
        nList.add(item);
    }

    /**
     * Indices outside the list are ignored.
     */
    public void re(int index){
        if (index >= 0 && nList.size() > index){
            nAdapter.notifyItemChanged(index);
        }
    }

    public void re(){
        nAdapter.notifyDataSetChanged();
    }

    /**
     * The list is emptied at once, while the redraw is posted to MyApp.handler and runs later.
     */
    public void clear(){
        nList.clear();
        MyApp.handler.post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Returns null rather than throwing for an index outside the list.
     */
    public ItemList get(int index){
        if (index <= -1 || index >= nList.size())return null;
        return nList.get(index);
    }

    /**
     * Removes the item and redraws the whole list; -1 and indices at or past the end are ignored.
     */
    public void delItem(int index){
        if (nList.size() > index && index != -1){
            nList.remove(index);
            nAdapter.notifyDataSetChanged();
        }
    }
}
