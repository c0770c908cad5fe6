/*
 * Edit-side setup for the tab panel: the panel has no host field, attributes or inputs, only a
 * list of child module names. init clears those sections and builds the name list inside an
 * inflated frame. Tapping a name offers delete or clear all, and the add button offers modules of
 * the listed types that are not yet present. getOrs saves the names as a JSON string list under
 * "m", the same key QMNTabPanel.load reads, and ininOrs adds saved names back into the list.
 */
package cn.nr19.mbrowser.fun.qz.mou.panel.tab;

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

import java.util.ArrayList;
import java.util.List;

public class QMRTabPanel extends QMRIns {

    private IListView mOrMList;

    public QMRTabPanel(Activity activity, QMREvent event) {
        super(activity, event);
    }

    @Override
    protected void init() {

        // The panel takes no host, attributes or inputs of its own, so all three sections are
        // hidden or emptied.
        nEvent.hideHost();

        nEvent.setAttr(null);

        nEvent.setIns();

        View or = View.inflate(ctx,R.layout.qz_r_or,null);

        ((TextView)or.findViewById(R.id.name)).setText("子模块");

        mOrMList = new IListView(ctx);
        mOrMList.inin(R.layout.qz_item_ty);
        mOrMList.setOnItemClickListener((adapter, view, position) -> {
            // A small menu opens at the tap point: choice 0 removes the tapped item, choice 1
            // empties the whole list.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), which -> {
                switch (which) {
                    case 0:
                        mOrMList.delItem(position);
                        break;
                    case 1:
                        mOrMList.clear();
                        break;
                }
            },new String[]{"删除项目","清空全部"});
        });
        ((FrameLayout)or.findViewById(R.id.frame)).addView(mOrMList);

        or.findViewById(R.id.add).setOnClickListener(l -> {
            // Candidates come from getMouList filtered by these fixed type numbers; an empty
            // result means there is nothing to add.
            List<ItemList> mou2List = nEvent.getMouList(1,5,2,23,24,19,4);
            // 没有找到模块
            if (mou2List.size() == 0) {
                M.echo2("没有发现适用的子模块！");
                return;
            }
            // 检索没有的子模块
            List<ItemList> item2s = new ArrayList<>();
            // Only candidates whose name is not already listed are offered; with candidates a, b
            // and c and a already added, the dialog shows b and c.
            for (ItemList t0 : mou2List) {
                boolean is = false;
                for (ItemList t1 : mOrMList.getList()) {
                    if (t0.name.equals(t1.name)) {
                        is = true;
                        break;
                    }
                }
                if (is ==false) {
                    item2s.add(t0);
                }
            }
            if (item2s.size() == 0) {
                M.echo2("现有子模块已经全部调用啦！");
                return;
            }
            DiaList.show(ctx,"添加模块", "取消", item2s, (dialog, strings, string, i1) -> {

                // A null selection adds nothing.
                if (strings == null) return;

                mOrMList.add(strings);
            });

        });

        nEvent.setOrs(or);

    }

    @Override
    public void ininOrs(List<OItem> ors) {
        // Null or empty saved data leaves the list as it is.
        if (ors == null || ors.size() == 0) return;
        OItem or0 = QMUtils.getItem(ors,"m");
        // Names are read from the "m" entry and appended, so entries already in the list stay.
        List<String> item2s = (new Gson().fromJson(or0.v,new TypeToken<List<String>>(){}.getType()));
        for (String t1 : item2s) {
            mOrMList.add(new ItemList(t1));
        }
    }

    @Override
    public List<OItem> getOrs() {
        List<String> item2s = new ArrayList<>();
        for (ItemList t1 : mOrMList.getList()) {
            // Only names are saved, in list order, which becomes the tab order in QMNTabPanel.
            item2s.add(t1.name);
        }

        // A single "m" entry holds the whole list as a JSON array of strings.
        OItem or0 = new OItem("m",new Gson().toJson(item2s));

        List<OItem> output = new ArrayList<>();

        output.add(or0);

        return output;
    }

}
