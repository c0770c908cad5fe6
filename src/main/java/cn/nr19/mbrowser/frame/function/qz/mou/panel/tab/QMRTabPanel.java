/*
 * Editor for the tab panel. It hides the host, clears attributes and inputs, and supplies an extra
 * section listing child module names. The add button offers modules from nEvent.getMouList whose
 * names are not yet listed, and tapping a listed entry offers delete-one or clear-all. getExtend
 * saves the names as a JSON string array under key "m", the same key and format QMNTabPanel.load
 * reads, and ininExtend loads that key back.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.panel.tab;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签面板
 */
public class QMRTabPanel extends QMRIns {

    private IListView mOrMList;

    public QMRTabPanel(Activity ctx, QMREvent event) {
        super(ctx, event);
    }

    @Override
    protected void init() {
        nEvent.hideHost(true);
        nEvent.setAttr(null);
        nEvent.setIns();

        View orView = View.inflate(ctx,R.layout.qz_r_or,null);

        ((TextView)orView.findViewById(R.id.name)).setText("子模块");
        mOrMList = new IListView(ctx);
        mOrMList.inin(R.layout.qz_item_ty);

        mOrMList.setOnItemClickListener((adapter, view, pos) -> {
            // Choice 0 deletes the tapped entry and choice 1 clears all, matching the order of the
            // option labels.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), which -> {
                if(which == 0){
                    mOrMList.delItem(pos);
                }else if(which == 1){
                    mOrMList.clear();
                }
            },new String[]{"删除项目","清空全部"});
        });

        ( (FrameLayout) orView.findViewById(R.id.frame)).addView(mOrMList);

        orView.findViewById(R.id.add).setOnClickListener(view -> {
            List<IListItem> list = nEvent.getMouList(1, 5, 2, 23, 24, 19, 4);
            // No candidates at all shows a message and adds nothing.
            if(list.size() == 0){
                App.echo2("没有发现适用的子模块！");
                return;
            }
            List<IListItem> nList = new ArrayList<>();
            // Skips names already listed; for candidates A, B and C with A listed, only B and C
            // are offered.
            for(IListItem item:list){
                boolean has = false;
                for(ItemList item2:mOrMList.getList()){
                    if(item.name.equals(item2.name)){
                        has = true;
                        break;
                    }
                }
                if(!has) nList.add(item);
            }

            // Separate message for when every candidate is already listed.
            if(nList.size() == 0){
                App.echo2("现有子模块已经全部调用啦！");
                return;
            }

            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), nList, which -> mOrMList.add(new ItemList(nList.get(which).name)));
        });

        nEvent.setOrs(orView);
    }

    @Override
    public void ininExtend(List<OItem> orItem) {
        // Null or empty input leaves the list unchanged.
        if(orItem == null || orItem.size() == 0) return;
        OItem m = QMUtils.getItem(orItem,"m");

        List<String> list = new Gson().fromJson(m.v, new TypeToken<List<String>>(){}.getType());
        for(String n:list){
            mOrMList.add(new ItemList(n));
        }
    }

    @Override
    public List<OItem> getExtend() {
        // Keeps list order, so entries A then B save as ["A","B"].
        List<String> list = new ArrayList<>();
        for(ItemList item:mOrMList.getList()){
            list.add(item.name);
        }

        OItem item2 = new OItem("m",new Gson().toJson(list));

        List<OItem> items = new ArrayList<>();
        items.add(item2);
        return items;
    }
}
