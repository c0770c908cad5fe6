/*
 * RecyclerView that owns one DListItem list, shares it with the DListAdapter built in init, and
 * stacks rows vertically. Rows change through setList, add, del and clear; most of these post the
 * adapter notice to MyApp.handler, so the refresh runs after the list change, and del posts the
 * removal too. getList and get hand out the live list, so edits made through them need a re call
 * to appear.
 */
package cn.nr19.mbrowser.or.list.d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;

import java.util.ArrayList;
import java.util.List;

public class DListView extends RecyclerView {

    private DListAdapter mAdapter;

    private List<DListItem> nList = new ArrayList<>();

    public DListView(@NonNull Context context) {
        super(context);
        init();
    }

    public DListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public DListAdapter getAdapter() {
        return mAdapter;
    }
    
    public void init(){
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new DListAdapter(nList);
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));


    }

    /**
     * 加载列表数据
     * @param list List<DListItem>
     */
    public void setList(List<DListItem> list){
        // Copies the items into the owned list the adapter reads, so later changes to the passed
        // list do not reach the view; list must be non-null.
        nList.clear();
        nList.addAll(list);
        re();
    }

    public void add(int type ,String n , String v ){
        DListItem item = new DListItem(
        );

        item.name = n;
        item.type = type;
        item.value = v;

        nList.add(item);

        MyApp.handler.post(() -> {
            mAdapter.notifyItemChanged(nList.size() - 1);
        } );
    }

    public void del(int position){
        if(position < 0 || position >= nList.size()) return;
        MyApp.handler.post(() -> {
            // Checked again because the list may have shrunk between posting and running.
            if(position >= nList.size()) return;
            nList.remove(position);
            mAdapter.notifyItemRemoved(position);
        } );
    }

    public DListItem get(int position){
        return nList.get(position);
    }

    public List<DListItem> getList(){
        return nList;
    }

    public boolean isNull(int position){
        if(position < 0 || position >= nList.size()) return true;
        return false;
    }

    public void re(int position){
        // -1 or any index past the end maps to the last row; e.g. size 3 and position 7 refresh
        // index 2, while an empty list gives -1 and returns.
        if(position == -1 || position >= nList.size()){
            position = nList.size() - 1;
        }
        if(position == -1) return;
        mAdapter.notifyItemChanged(position);
    }

    public void re(){
        MyApp.handler.post(() -> {
            mAdapter.notifyDataSetChanged();
        } );
    }

    public void clear(){
        nList.clear();
        MyApp.handler.post(() -> {
            mAdapter.notifyDataSetChanged();
        } );

    }
}
