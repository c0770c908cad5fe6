/*
 * RecyclerView that owns its list of InstallItem rows and an InstallAdapter over it. Both
 * constructors set a vertical linear layout and the default row layout; inin can be called again
 * with another layout id, building a new adapter over the same list. Mutators change the list,
 * then post notifyItemChanged through MyApp.handler instead of calling it directly.
 */
package cn.nr19.mbrowser.or.list.install;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class InstallListView extends RecyclerView {
    private List<InstallItem> nList = new ArrayList<>();
    public InstallAdapter nAdapter;

    public InstallListView(Context context) {
        super(context);
        init();
    }

    public InstallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns nAdapter typed as InstallAdapter.
     */
    public InstallAdapter getAdapter(){
        return nAdapter;
    }

    private void init(){
        setLayoutManager(new LinearLayoutManager(getContext()));
        // 0 selects the default u_item_install layout.
        inin(0);
    }

    public void inin(int layout){
        if( layout == 0 ){
            layout = R.layout.u_item_install;
        }
        nAdapter = new InstallAdapter(layout,nList);
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Adds without notifying the adapter; the view is only refreshed by a later notify.
     */
    public void add(String name,String msg,InstallState state){
        InstallItem list = new InstallItem();
        list.name = name;
        list.msg = msg;
        list.installState = state;
        nList.add(list);
    }

    /**
     * i must be a valid index, else List.get throws IndexOutOfBoundsException.
     */
    public void setInstallIng(int i,boolean state){
        nList.get(i).isInstallIng = state;
        re(i);
    }

    public void setState(int i,InstallState state){
        nList.get(i).installState = state;
        re(i);
    }

    public void add(InstallItem list){
        nList.add(list);
        MyApp.handler.post(()->{
            nAdapter.notifyItemChanged(nList.size()-1);
        });
    }

    public InstallItem get(int i){
        return nList.get(i);
    }

    public void re(final int i){
        MyApp.handler.post(()->{
            nAdapter.notifyItemChanged(i);
        });
    }


}
