/*
 * A RecyclerView that owns its IListItem list and shares that same list object with the
 * FListAdapter it creates in inin. inin must run before re, clear or delItem, because they use
 * nAdapter. add changes the list without notifying the adapter, so re is needed afterwards for the
 * change to show.
 */
package cn.nr19.u.view_list.f;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.u.view_list.i.IListItem;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FListView extends RecyclerView {

    private List<IListItem> nList = new ArrayList<>();
    public FListAdapter nAdapter;

    public FListView(Context context) {
        super(context);
    }

    public List<IListItem> getList() {
        return nList;
    }

    /**
     * Raw screen coordinates of the latest touch event that passed through the intercept hook.
     */
    public float nDownPositionX, nDownPositionY;  //在屏幕上的 x,y
    /**
     * typeGroup is passed to the adapter as the layout for each item type.
     */
    public void inin(int...typeGroup) {
        nAdapter = new FListAdapter(nList,typeGroup);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(nAdapter);
        setLayoutManager(new ILinearLayoutManager(getContext()));
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Records every event's position and returns false, so scrolling and clicks are
                // not consumed.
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

    public void add(IListItem item) {
        nList.add(item);
    }

    public void re(int i) {
        // Out-of-range indices are ignored.
        if (i<0||i>=nList.size())return;
        nAdapter.notifyItemChanged(i);
    }

    public void re(){
        nAdapter.notifyDataSetChanged();
    }

    public void clear() {
        nList.clear();
        // The list is cleared at once, and the refresh is posted through App.uiThread.
        App.uiThread( () -> {
            nAdapter.notifyDataSetChanged();
        });
    }

    public IListItem get(int i) {
        // Returns null for out-of-range indices.
        if (i<0||i>=nList.size())return null;
        return nList.get(i);
    }

    public void delItem(int i) {
        // -1 and indices at or past the end are ignored. A valid removal triggers a full refresh.
        if (nList.size()>i&&i!=-1) {
            nList.remove(i);
            nAdapter.notifyDataSetChanged();
        }
    }

}
