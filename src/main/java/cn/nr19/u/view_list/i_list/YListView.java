/*
 * Horizontal RecyclerView that owns a list of ItemList and the ItemAdapter showing it. inin must
 * run first, because every other method uses nAdapter. Most edits change the list at once and post
 * the adapter notification to run later on the handler, so the screen updates on a later pass.
 * setSelected keeps a single selected row through curSelectPos.
 */
package cn.nr19.u.view_list.i_list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.nr19.u.view_list.i.CustomRecyclerView;

import cn.nr19.mbrowser.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：列表从添加  改用 新版i_list之后，此列表便写来存放 小项目的
 */

public class YListView extends CustomRecyclerView {

    /**
     * This instance is shared with the adapter, so setList copies into it instead of replacing it.
     */
    private List<ItemList> nList = new ArrayList<>();
    public ItemAdapter nAdapter;

    /**
     * Starts at 0, so the first setSelected also clears select on item 0.
     */
    public int curSelectPos;
    public boolean enableViewPager2;

    public YListView(Context context) {
        super(context);
    }

    public YListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * style is passed to ItemAdapter as its layout resource id.
     */
    public void inin(int style) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        nAdapter = new ItemAdapter(style,nList);
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        nAdapter.notifyDataSetChanged();
    }

    public void setSelected(int row){
        // The old row is cleared before the new row is checked, so an invalid row still deselects
        // it while curSelectPos keeps the old index.
        if( curSelectPos > -1 && curSelectPos<nList.size()) {
            nList.get(curSelectPos).select = false;
            re(curSelectPos);
        }
        if( nList.size() == 0 )
            return;

        if( row < 0 || row >= nList.size() )
            return;

        nList.get(row).select = true;
        re(row);
        curSelectPos = row;
    }

    public void add(ItemList item) {
        nList.add(item);
        // Posted through the view, and it reports a change at the last index rather than an
        // insertion.
        post(()->{
            nAdapter.notifyItemChanged(nList.size()-1);
        });
    }

    /**
     * Adds without notifying the adapter; call re() afterwards to show the change.
     */
    public void addItem2(ItemList item) {
        nList.add(item);
    }

    /**
     * An out-of-range pos throws before anything is posted.
     */
    public void delItem(int pos) {
        nList.remove(pos);
        App.getHandler().post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Swaps the item with its left neighbour, e.g. [A,B,C] with toLeft(2) gives [A,C,B];
     * curSelectPos is not moved.
     */
    public void toLeft(int pos){
        if( pos < 0 || pos >= nList.size() )
            return;
        if( pos == 0)
            return;
        ItemList itemList = nList.get(pos);
        nList.remove(pos);
        nList.add(pos-1,itemList);
        re();
    }

    public void toRight(int pos){
        if( pos < 0 || pos >= nList.size() )
            return;
        if( pos == nList.size()-1 )
            return;
        ItemList itemList = nList.get(pos);
        nList.remove(pos);
        nList.add(pos+1,itemList);
        re();
    }

    public void add(int pos,ItemList item) {

        nList.add(pos,item);
        App.getHandler().post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Notifies immediately instead of posting, so this must be called on the main thread.
     */
    public void setList(List<ItemList> list){
        nList.clear();
        nList.addAll(list);
        nAdapter.notifyDataSetChanged();
    }

    @Override
    public ItemAdapter getAdapter(){
        return nAdapter;
    }


    public List<ItemList> getList() {
        return nList;
    }

    /**
     * Only the upper bound is checked; a negative pos throws.
     */
    public ItemList get(int pos) {
        if( pos < nList.size() )
            return nList.get(pos);
        return null;
    }

    public String getName(int pos) {
        if( pos < nList.size() )
            return nList.get(pos).name;
        return null;
    }

    public void re(){
        App.getHandler().post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The range is checked when the posted task runs, against the list at that time.
     */
    public void re(int row){
        App.getHandler().post(()->{
            if( row > -1 && row < nList.size() )
                nAdapter.notifyItemChanged(row);
        });
    }

    public void clear() {
        nList.clear();
        App.getHandler().post(()->{
            nAdapter.notifyDataSetChanged();
        });
    }

    public String signt;

    private float touchDownX, touchDownY;

    public int sign;

}
