/*
 * Horizontal RecyclerView showing IListItem entries through an ItemAdapter that is given this
 * view's own list object, so changes to nList are what the adapter displays. inin must run first
 * because it creates the layout manager and nAdapter, which the add, delete, move and refresh
 * methods use. A single selection is tracked by setting select flags on the items and keeping
 * curSelectPos. Most edits refresh through App.uiThread, while setList notifies directly and
 * addItem2 does not notify at all.
 */
package cn.nr19.u.view_list.i;

import android.content.Context;
import android.util.AttributeSet;

import cn.nr19.mbrowser.App;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YListView extends CustomRecyclerView  {

    /**
     * This same list instance is passed to the adapter, so mutating it and then notifying is how
     * rows change.
     */
    private List<IListItem> nList = new ArrayList<>();
    public ItemAdapter nAdapter;

    /**
     * Starts at 0, so the first setSelected call clears item 0's flag if the list has one.
     */
    public int curSelectPos;

    public String signt;
    public int sign = 0;

    private float touchStartX;
    private float touchStartY;

    public boolean enableViewPager2;

    public YListView(Context context) {
        super(context);
    }

    public YListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * layoutMode is passed straight to the ItemAdapter constructor.
     */
    public void inin(int layoutMode){

        /* 初始化自定义 Linear 布局管理器 */
        ILinearLayoutManager manager = new ILinearLayoutManager(getContext());
        manager.setOrientation(ILinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);

        /* 定义适配器类 */
        nAdapter = new ItemAdapter(layoutMode,nList);

        //绑定 Adapter
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        nAdapter.notifyDataSetChanged();

    }

    /* 设置选中哪个项目 */
    public void setSelected(int pos){
        // The previous selection is cleared first. Example: with 3 items, curSelectPos 2 and
        // setSelected(5), item 2 is deselected, the method returns, and curSelectPos stays 2 with
        // nothing selected.
        if(curSelectPos > -1 && curSelectPos < nList.size()){
            nList.get(curSelectPos).select = false;
            re(curSelectPos);
        }

        if(nList.size() != 0){
            if(pos < 0 || pos >= nList.size()){
                return;
            }
            nList.get(pos).select = true;
            re(pos);
            curSelectPos = pos;
        }

    }

    /* 添加项目 */
    public void add(IListItem item){
        nList.add(item);
        // The notify is posted to this view's queue. addItem2 adds without notifying, so callers
        // then need re().
        post(() -> {
            nAdapter.notifyDataSetChanged();
        });
    }

    public void addItem2(IListItem item){
        nList.add(item);
    }

    public void delItem(int pos){
        // pos must be a valid index, otherwise List.remove throws.
        nList.remove(pos);
        App.uiThread(() -> nAdapter.notifyDataSetChanged());
    }

    public void toLeft(int pos){
        if(pos < 0 || pos >= nList.size()){
            return;
        }
        // Moves the item one place left, e.g. [A,B,C] with toLeft(2) becomes [A,C,B].
        if(pos == 0) return;
        IListItem item = nList.get(pos);
        nList.remove(pos);
        nList.add(pos - 1,item);
        re();
    }
    
    public void toRight(int pos){
        if(pos < 0 || pos >= nList.size()){
            return;
        }
        if(pos == nList.size() - 1) return;
        IListItem item = nList.get(pos);
        nList.remove(pos);
        nList.add(pos + 1,item);
        re();
    }

    public void add(int pos,IListItem item){
        nList.add(pos,item);
        App.uiThread(() -> nAdapter.notifyDataSetChanged());
    }

    /* 设置 List */
    public void setList(List<IListItem> list){
        // Entries are copied, so later changes to the passed list do not show. The notify here is
        // not wrapped in App.uiThread.
        nList.clear();
        nList.addAll(list);
        nAdapter.notifyDataSetChanged();
    }

    @Override
    public ItemAdapter getAdapter() {
        return nAdapter;
    }

    public List<IListItem> getList(){
        // Returns the live list, not a copy.
        return nList;
    }

    public IListItem get(int pos){
        // Only the upper bound is checked, so a negative pos throws from List.get.
        return pos < nList.size() ? nList.get(pos) : null;
    }

    public String getName(int pos){
        return pos < nList.size() ? nList.get(pos).name : null;
    }

    public void re(){
        App.uiThread(() -> nAdapter.notifyDataSetChanged());
    }

    public void re(int pos){
        App.uiThread(()->{
            // The bound is checked inside the UI-thread task, against the list size when that task
            // runs.
            if(pos > -1 && pos < nList.size())
                nAdapter.notifyItemChanged(pos);
        });
    }

    public void clear(){
        nList.clear();
        App.uiThread(()->nAdapter.notifyDataSetChanged());
    }
}
