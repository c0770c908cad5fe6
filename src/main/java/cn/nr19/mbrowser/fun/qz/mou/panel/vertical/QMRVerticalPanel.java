/*
 * Edits the child-module list of a vertical panel. init prepares the editor event, builds an
 * option section holding a list and an add button, and hands that section to nEvent. ininOrs fills
 * the list from the stored "m" option, a JSON array of names, and getOrs writes the current list
 * back under the same key. That is the key QMNVerticalPanel.load reads. init must run before
 * ininOrs or getOrs, since both use mOrMList.
 */
package cn.nr19.mbrowser.fun.qz.mou.panel.vertical;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QMRVerticalPanel extends QMRIns {

    /**
     * Option section view inflated in init and passed to nEvent.setOrs.
     */
    private View mOrM;
    /**
     * Rows hold the chosen child-module names, in the order they will be saved.
     */
    private IListView mOrMList;

    public QMRVerticalPanel(Activity activity, QMREvent event) {
        super(activity, event);

    }

    @Override
    protected void init() {
        nEvent.hideHost();
        nEvent.setAttr(null);
        nEvent.setIns();

        mOrM = View.inflate(ctx,R.layout.qz_r_or,null);
        ((TextView) mOrM.findViewById(R.id.name)).setText("子模块");

        mOrMList = new IListView(ctx);
        mOrMList.inin(R.layout.qz_item_ty);
        // Tapping a row opens a small menu at the tap point: choice 0 removes that row, and choice
        // 1 empties the whole list.
        mOrMList.setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), index -> {
                if (index == 0){
                    mOrMList.delItem(position);
                }else if (index == 1){
                    // 清空全部
                    mOrMList.clear();
                }
            },new String[]{"删除项目","清空全部"});
        });

        ((FrameLayout)mOrM.findViewById(R.id.frame)).addView(mOrMList);

        mOrM.findViewById(R.id.add).setOnClickListener(view -> {
            // Candidates come from nEvent. Any candidate whose name already appears in the list is
            // filtered out below, so this dialog cannot add the same module twice.
            List<ItemList> itemLists = nEvent.getMouList(1, 5, 2, 24);
            if (itemLists.size() == 0){
                M.echo2("没有发现适用的子模块！");
                return;
            }

            // 排除list里面已经存在的模块
            List<ItemList> tempList = new ArrayList<>();

            for (ItemList item : itemLists) {
                boolean exist = false;
                for (ItemList item2 : mOrMList.getList()) {
                    if (item.name.equals(item2.name)){
                        exist = true;
                        break;
                    }
                }
                if (!exist){
                    tempList.add(item);
                }
            }

            if (tempList.size() == 0){
                M.echo2("现有子模块已经全部调用啦！");
                return;
            }

            DiaList.show(ctx, "添加模块", "取消", tempList,(counts, names, msgs, ids) -> {
                // A null names value means the dialog was cancelled, and the list stays as it was.
                if (names == null) {
                    // 取消
                    return;
                }
                mOrMList.add(names);
            });
        });

        nEvent.setOrs(mOrM);
    }

    @Override
    public void ininOrs(List<OItem> ors) {
        if (ors == null || ors.size() == 0){
            return;
        }

        OItem oItem = QMUtils.getItem(ors,"m");

        Type listType = new TypeToken<List<String>>(){}.getType();

        // The option value is parsed as a JSON array of strings, each becoming one row. For
        // example, ["a","b"] gives rows a then b, appended after any rows already present.
        List<String> ms = new Gson().fromJson(oItem.v,listType);

        for (String str : ms) {
            mOrMList.add(new ItemList(str));
        }

    }

    @Override
    public List<OItem> getOrs() {

        // Only row names are saved, in list order; an empty list is saved as "[]".
        List<String> mlist = new ArrayList<>();
        for (ItemList item : mOrMList.getList()){
            mlist.add(item.name);
        }

        OItem oItem = new OItem("m",new Gson().toJson(mlist));

        List<OItem> list2 = new ArrayList<>();
        list2.add(oItem);

        return list2;
    }

}
