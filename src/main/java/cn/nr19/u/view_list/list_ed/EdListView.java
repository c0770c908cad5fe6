/*
 * A RecyclerView that owns nList and shares it by reference with its EdListAdapter, laid out by
 * ILinearLayoutManager. It records the raw screen position of the latest intercepted touch.
 * setList, add, del, setValue and clear change the list and then notify the adapter, some through
 * App.uiThread and others directly, so the direct ones must be called on the UI thread. getValue
 * returns the stored model value, while getValueTd reads live text from a bound row's EditText.
 */
package cn.nr19.u.view_list.list_ed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class EdListView extends RecyclerView {

    /**
     * setList copies into this list instead of replacing it, so the adapter keeps seeing the same
     * instance.
     */
    private List<EdListItem> nList = new ArrayList<>();
    public EdListAdapter nAdapter;

    public EdListView(Context context) {
        super(context);
        init();
    }

    public EdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public float nDownPositionX;
    public float nDownPositionY;

    /**
     * The constructors already run init, so this normally does nothing.
     */
    public void inin() {
        if(nAdapter==null) init();
    }

    @Override
    public EdListAdapter getAdapter() {
        // When the adapter is missing, one is created lazily over the same list, but it is not
        // attached to the view here.
        if(nAdapter==null) {
            nAdapter = new EdListAdapter(nList);
        }
        return nAdapter;
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        nAdapter = new EdListAdapter(nList);
        setAdapter(nAdapter);

        setLayoutManager(new ILinearLayoutManager(getContext()));

        // update when any item touched, store it's coordinate
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Raw coordinates are stored for every intercepted event, not just presses.
                // Returning false lets children and scrolling still receive it.
                nDownPositionX = e.getRawX();
                nDownPositionY = e.getRawY();
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    // 添加新的列表数据
    public void setList(List<EdListItem> pList) {
        // The caller's list is copied in, not kept.
        nList.clear();
        nList.addAll(pList);
        re();
    }

    // 添加项目并刷新
    public void add(int type, String name, String value) {
        EdListItem newItem = new EdListItem();
        newItem.name =name;
        newItem.type = type;
        newItem.value = value;
        nList.add(newItem);
        final int pos = nList.size()-1;
        App.uiThread(()-> {
            nAdapter.notifyItemInserted(pos);
        });
    }


    public void setValue(int i, String msg) {
        nList.get(i).value = msg;
        // Notifies directly, without App.uiThread.
        nAdapter.notifyItemChanged(i);
    }

    // 添加项目
    public void add(EdListItem pItem) {
        nList.add(pItem);
        nAdapter.notifyItemInserted(nList.size()-1);
    }

    // 删除
    public void del(int pos) {
        // Out-of-range positions are ignored.
        if (pos<0||pos>=nList.size()) return;
        nList.remove(pos);
        re();
    }

    // 获取项目
    public EdListItem get(int pos) {
        return nList.get(pos);
    }

    public String getValueTd(int pos) {
        // Reads text the user typed in a div_con1_td row, which can differ from item.value. The
        // row must currently be bound on screen.
        View view = nAdapter.getViewByPosition(this,pos,R.id.value);
        EditText et = (EditText)view;
        return et.getText().toString();
    }

    public String getValue(int pos) {
        return get(pos).value;
    }

    // 获取列表数据
    public List<EdListItem> getList() {
        return nList;
    }

    // 位置是否越界
    public boolean isNull(int position) {
        // Returns true when the position is outside the list.
        if (position <0||position >=nList.size()) {
            return true;
        } else {
            return false;
        }
    }

    // 只刷新单个item
    public void re(int i) {
        // -1 or a position past the end becomes the last index. For example, with 3 items re(7)
        // refreshes row 2; with an empty list the index stays -1 and nothing is refreshed.
        if(i==-1) {
            i = nList.size()-1;
        } else if(i >= nList.size()) {
            i = nList.size()-1;
        }
        if(i==-1) return;
        nAdapter.notifyItemChanged(i);
    }

    // refresh all
    public void re() {
        App.uiThread(()-> {
            nAdapter.notifyDataSetChanged();
        });
    }

    // 清空所有数据
    public void clear() {
        nList.clear();
        App.uiThread(()-> {
            nAdapter.notifyDataSetChanged();
        });
    }

}
