/*
 * A vertical RecyclerView that owns nList and shares it by reference with the InstallAdapter built
 * in inin. Callers add items and change their state or installing flag by position, and each
 * change refreshes only that row through App.uiThread. Calling inin again with another layout
 * replaces the adapter but keeps the same list and items.
 */
package cn.nr19.u.view_list.install;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;

import java.util.ArrayList;
import java.util.List;

// 试用于批量安装
public class InstallListView extends RecyclerView {
    private List<InstallItem> nList = new ArrayList<InstallItem>();
    public InstallAdapter nAdapter;

    public InstallListView(Context context) {
        super(context);
        init();
    }

    public InstallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public InstallAdapter getAdapter() {
        return nAdapter;
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        inin(0);
    }

    // 初始化话
    public void inin(int resId) {
        // Zero selects the default u_item_install layout; init always passes 0.
        if(resId==0) resId = R.layout.u_item_install;
        nAdapter = new InstallAdapter(resId, nList);
        nAdapter.bindToRecyclerView(this);
        setAdapter(nAdapter);
        setOverScrollMode(OVER_SCROLL_NEVER);//关闭滚动条效果
    }

    // 添加项目
    public void add(String name,String msg,InstallState state) {
        InstallItem item = new InstallItem();
        item.name = name;
        item.msg = msg;
        item.installState = state;
        nList.add(item);
    }

    public void setInstallIng(int pos, boolean isEnd) {
        // The flag is stored as given: true shows the progress view and hides the install button.
        nList.get(pos).isInstallIng = isEnd;
        re(pos);
    }

    public void setState(int pos, InstallState state) {
        nList.get(pos).installState = state;
        re(pos);
    }

    // 添加项目并刷新
    public void add(InstallItem pItem) {
        nList.add(pItem);
        // The position is computed before posting, so the lambda refers to this item even if more
        // are added before it runs.
        final int pos = nList.size()-1;
        App.uiThread(()-> {nAdapter.notifyItemInserted(pos);});
    }

    public InstallItem get(int pos) {
        return nList.get(pos);
    }

    // 只刷新单个item
    public void re(int i) {
        App.uiThread(()-> {nAdapter.notifyItemChanged(i);});
    }

}
