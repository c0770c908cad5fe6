/*
 * RecyclerView that owns one EdListItem list, shares it with the EdListAdapter built in init,
 * stacks rows vertically, and records raw touch coordinates in two public fields. Rows change
 * through setList, the add overloads, setValue, del and clear; some notify the adapter at once and
 * others post the notice to MyApp.handler, so a refresh may run after the call returns. getList
 * and get hand out the live list, so edits through them need re to appear.
 */
package cn.nr19.mbrowser.or.list.ed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;

import java.util.ArrayList;
import java.util.List;

public class EdListView extends RecyclerView {

    public EdListAdapter nAdapter;

    private List<EdListItem> nList = new ArrayList<>();

    public EdListView(Context context) {
        super(context);
        init();
    }

    public EdListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds and attaches the adapter again only when nAdapter is null.
     */
    public void inin(){
        if(nAdapter == null){
            init();
        }
    }

    @Override
    public EdListAdapter getAdapter() {
        // Creates an adapter over nList when missing but does not attach it to the view.
        if(nAdapter == null){
            nAdapter = new EdListAdapter(nList);
        }
        return nAdapter;
    }
    
    private void init(){
        nAdapter = new EdListAdapter(nList);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setAdapter(nAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));

        // 记录按下时的屏幕坐标
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Runs for each event the RecyclerView checks, so the fields end up with the
                // latest raw screen position; returning false never takes over the gesture.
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
     * 加载列表数据
     * @param list List<EdListItem>
     */
    public void setList(List<EdListItem> list){
        nList.clear();
        nList.addAll(list);
        re();
    }

    public void add(int type ,String n , String v ){
        EdListItem item = new EdListItem(
        );

        item.name = n;
        item.type = type;
        item.value = v;

        nList.add(item);

        MyApp.handler.post(() -> {
            // Sends a posted changed notice for the appended index, unlike add(EdListItem), which
            // sends an immediate insert notice.
            nAdapter.notifyItemChanged(nList.size() - 1);
        } );
    }

    public void setValue(int pos,String value){
        // Throws for an out-of-range pos; unlike add, the notice is not posted.
        nList.get(pos).value = value;
        nAdapter.notifyItemChanged(pos);
    }
    public void add(EdListItem item){
        nList.add(item);
        nAdapter.notifyItemInserted(nList.size() - 1);
    }

    public void del(int position){
        if(position < 0 || position >= nList.size()) return;
        // Removal is immediate, but the whole list is refreshed later through the posted re().
        nList.remove(position);
        re();
    }

    public EdListItem get(int position){
        return nList.get(position);
    }

    public List<EdListItem> getList(){
        return nList;
    }

    public boolean isNull(int position){
        if(position < 0 || position >= nList.size()) return true;
        return false;
    }

    public void re(int position){
        if(position == -1 || position >= nList.size()){
            position = nList.size() - 1;
        }
        if(position == -1) return;
        nAdapter.notifyItemChanged(position);
    }

    public void re(){
        MyApp.handler.post(() -> {
            nAdapter.notifyDataSetChanged();
        } );
    }

    public void clear(){
        nList.clear();
        MyApp.handler.post(() -> {
            nAdapter.notifyDataSetChanged();
        } );

    }
    public float nDownPositionX;
    public float nDownPositionY;
}
