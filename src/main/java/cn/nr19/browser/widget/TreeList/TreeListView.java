package cn.nr19.browser.widget.TreeList;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表：add 加入的行按上下级排列，收起的节点不显示其下级。
 * 位置（position）指当前显示的行，id 指 add 分配的行号。
 */
public class TreeListView extends RecyclerView {

    // 全部行，按加入顺序
    private final List<TreeList> nAll = new ArrayList<>();
    // 当前显示的行
    private final List<TreeList> nShow = new ArrayList<>();
    private TreeListAdapter nAdapter;
    private int nNextId = 1;
    private int nMode;

    public TreeListView(Context context) {
        super(context);
    }

    public TreeListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化列表
     * @param mode 显示方式，目前只有 0（单列）
     */
    public void inin(int mode) {
        nMode = mode;
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(getAdapter());
    }

    @Override
    public TreeListAdapter getAdapter() {
        if (nAdapter == null) nAdapter = new TreeListAdapter(nShow);
        return nAdapter;
    }

    /** 当前显示的第 position 行 */
    public TreeList get(int position) {
        return nShow.get(position);
    }

    /** 按 id 取行，没有时为 null */
    public TreeList getById(int id) {
        for (TreeList t : nAll) {
            if (t.id == id) return t;
        }
        return null;
    }

    /** 加入一行并分配 id；parent 须已加入（或为 -1） */
    public void add(TreeList li) {
        li.id = nNextId++;
        nAll.add(li);
        re();
    }

    public void open(int id) {
        TreeList t = getById(id);
        if (t == null) return;
        t.open = true;
        re();
    }

    public void close(int id) {
        TreeList t = getById(id);
        if (t == null) return;
        t.open = false;
        re();
    }

    /** 删除一行及其全部下级 */
    public void delItem(int id) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        // 下级总在上级之后加入，按顺序一遍即可收集全部下级
        for (TreeList t : nAll) {
            if (ids.contains(t.parent)) ids.add(t.id);
        }
        for (int i = nAll.size() - 1; i >= 0; i--) {
            if (ids.contains(nAll.get(i).id)) nAll.remove(i);
        }
        re();
    }

    public void clear() {
        nAll.clear();
        re();
    }

    public List<TreeList> getList() {
        return nAll;
    }

    /** 按上下级与展开状态重建显示的行 */
    public void re() {
        nShow.clear();
        addShow(-1, 0);
        getAdapter().notifyDataSetChanged();
    }

    private void addShow(int parent, int level) {
        for (TreeList t : nAll) {
            if (t.parent != parent) continue;
            t.level = level;
            nShow.add(t);
            if (t.isNode && t.open) addShow(t.id, level + 1);
        }
    }
}
