/*
 * Horizontal RecyclerView whose rows come from ItemAdapter over nList. inin has to run first: it
 * sets the layout manager and builds mAdapter from nList and MColor name colors, and the other
 * methods change nList and then notify mAdapter, mostly through tasks posted to MyApp.handler.
 * curSelectPos tracks the selected position and each item's select flag marks it.
 */
package cn.nr19.mbrowser.or.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.or.list.i.ItemAdapter;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

public class YListView extends RecyclerView {

    //列表数据
    public ItemAdapter mAdapter;
    private List<ItemList> nList = new ArrayList<>();

    //透穿值
    public int sign;
    public String signt;
    public int curSelectPos;


    public YListView(Context context) {
        super(context);
    }

    public YListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inin(int layout) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // The adapter receives nList itself; the methods below change that list and then notify
        // the adapter.
        mAdapter = new ItemAdapter(layout,nList);
        mAdapter.bindToRecyclerView(this);
        setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.name_selected_color = MColor.selectedName();
        mAdapter.name_notselect_color = MColor.name();
    }

    //设定一个数据为选中状态
    public void setSelected(int i){
        // The old item is unselected before i is checked, so an invalid i leaves nothing marked
        // selected while curSelectPos keeps the old value.
        if(curSelectPos>-1 && curSelectPos<nList.size()){
            nList.get(curSelectPos).select = false;
            re(curSelectPos);
        }
        if(nList.size()==0 || i < 0 || i >= nList.size()){
            return;
        }
        nList.get(i).select = true;
        re(i);
        curSelectPos = i;
    }

    /**
     * 高级动作
     */

    public void add(final ItemList item){
        nList.add(item);
        // The position is read when the task runs, so after several quick adds each task points at
        // the last item at that time.
        post(() -> {
            this.mAdapter.notifyItemChanged(nList.size()-1);
        });

    }

    /**
     * Adds without notifying; call re() afterwards so the adapter shows the item.
     */
    public void addItem2(ItemList item){
        nList.add(item);
    }

    //删除一个项目
    public void delItem(int i){
        // Unlike the bounds-checked moves, an out-of-range i here throws from List.remove.
        nList.remove(i);
        MyApp.handler.post(() -> {
            mAdapter.notifyDataSetChanged();
        });
    }

    public void toLeft(int i){
        //如果点击项目是第一项 就不可以移到左边
        if(i<0 || i>=nList.size()){
            return;
        }
        if(i==0)return;
        // Swaps with the left neighbour: [A, B, C] with i = 2 becomes [A, C, B].
        ItemList itemList = nList.get(i);
        nList.remove(i);
        nList.add(i-1,itemList);
        re();
    }

    public void toRight(int i){
        if(i<0 || i>=nList.size()){
            return;
        }
        //如果点击项目是最后一项 就不可以移到右边
        if(i==nList.size()-1)return;
        ItemList itemList = nList.get(i);
        nList.remove(i);
        nList.add(i+1,itemList);
        re();
    }

    public void add(int pos,final ItemList item){
        nList.add(pos,item);
        MyApp.handler.post(() -> {
            mAdapter.notifyDataSetChanged();
        });
    }

    public void setList(List<ItemList> list){
        nList.clear();
        nList.addAll(list);
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public ItemAdapter getAdapter(){
        return mAdapter;
    }

    public List<ItemList> getList(){
        return nList;
    }

    public ItemList get(int i){
        // Positions at or past the end give null.
        if (i < nList.size()){
            return nList.get(i);
        }
        return null;
    }

    public String getName(int pos){
        String re = null;
        if(pos<nList.size()){
            re = nList.get(pos).name;
        }
        return re;
    }

    public void re() {
        MyApp.handler.post(() -> {
            this.mAdapter.notifyDataSetChanged();
        });
    }

    public void re(int i){
        MyApp.handler.post(() -> {
            // The bounds are checked when the task runs, against the list as it is then.
            if(i>-1 && i<nList.size()){
                this.mAdapter.notifyItemChanged(i);
            }
        });
    }

    public void clear(){
        nList.clear();
        MyApp.handler.post(() -> {
            this.mAdapter.notifyDataSetChanged();
        });
    }
}
