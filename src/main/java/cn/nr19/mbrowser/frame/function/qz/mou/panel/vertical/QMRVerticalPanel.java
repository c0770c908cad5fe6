/*
 * Edits the settings of a vertical panel. init hides the host and attribute editors and builds a
 * "子模块" list with an add button. ininExtend fills that list from the stored "m" JSON array of
 * module names. getExtend writes the list back under the same "m" key, which the runtime panel
 * reads to load its children.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.panel.vertical;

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

public class QMRVerticalPanel extends QMRIns {

    private View mOrM;
    private IListView mOrMList;

    public QMRVerticalPanel(Activity ctx, QMREvent event) {
        super(ctx, event);

    }

    @Override
    protected void init() {
        nEvent.hideHost(true);
        nEvent.setAttr(null);
        nEvent.setIns();
        mOrM = View.inflate(ctx, R.layout.qz_r_or,null);
        ((TextView)mOrM.findViewById(R.id.name)).setText("子模块");
        mOrMList = new IListView(ctx);
        mOrMList.inin(R.layout.qz_item_ty);
        // Tapping an entry opens a small menu at that entry's screen position: choice 0 removes
        // that entry and choice 1 empties the whole list.
        mOrMList.setOnItemClickListener((adapter, view, position) ->
                DiaTools.redio_mini(ctx, UView.getX(view),
                        UView.getY(view), (which) -> {
                            switch (which) {
                                case 0:
                                    mOrMList.delItem(position);
                                    break;
                                case 1:
                                    mOrMList.clear();
                                    break;
                            }
                        }, new String[]{"删除项目", "清空全部"}));
        ((FrameLayout)mOrM.findViewById(R.id.frame)).addView(mOrMList);

        mOrM.findViewById(R.id.add).setOnClickListener(v -> {
            // Candidate modules come from the event; if there are none, a toast is shown and
            // nothing else happens.
            List<IListItem> data = nEvent.getMouList(1, 5, 2, 24);
            if(data.size() == 0 ) {
                App.echo2("没有发现适用的子模块！");
            }else{

                List<IListItem> nList = new ArrayList<>();

                // 防止重复调用
                for (IListItem da : data) {
                    boolean ishas = false;
                    for (ItemList n : mOrMList.getList()) {
                        // Entries are matched by name, so names act as keys: with candidates A, B
                        // and C and A already listed, the menu offers only B and C.
                        if(da.name.equals(n.name)){
                            ishas = true;
                            break;
                        };
                    }
                    if(!ishas) nList.add(da);
                }

                if(nList.size() == 0) {
                    App.echo2("现有子模块已经全部调用啦！");
                    return;
                };

                // The chosen index refers to the filtered nList, not to data, so only modules not
                // yet listed can be added.
                DiaTools.redio_mini(ctx, UView.getX(v),
                        UView.getY(v), nList, (which) -> {
                            mOrMList.add(new ItemList(nList.get(which).name));
                        });
            }
        });

        // Hands the finished editor view to the event for display.
        nEvent.setOrs(mOrM);
    }

    @Override
    public void ininExtend(List<OItem> item) {
        // A null or empty list leaves the editor list unchanged.
        if(item == null || item.size() == 0) return;
        OItem iMos = QMUtils.getItem(item,"m");
        List<String> sps = new Gson().fromJson(
                iMos.v,
                new TypeToken<List<String>>(){}.getType()
        );

        for (String sp : sps) {
            mOrMList.add(new ItemList(sp));
        }
    }

    @Override
    public List<OItem> getExtend() {
        // Names are saved in display order; for entries A and B this gives the item "m" =
        // ["A","B"], and an empty list gives "[]", which the runtime panel reports as "没有子模块".
        List<String> ids = new ArrayList<>();
        for (ItemList sp : mOrMList.getList()) {
            ids.add(sp.name);
        }
        OItem iMos = new OItem("m",new Gson().toJson(ids));
        List<OItem> items = new ArrayList<>();
        items.add(iMos);
        return items;
    }
}
