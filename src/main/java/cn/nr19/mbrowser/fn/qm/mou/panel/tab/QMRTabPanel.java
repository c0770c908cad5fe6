/*
 * Builds the editor panel for a tab-type module. init first calls hideHost(true), setAttr(null)
 * and setIns() on nEvent, then inflates a box titled "子模块". The box holds a list that the user
 * fills from a picker of module names and trims through a delete/clear menu. ininExtend loads
 * saved names from the "m" entry, which holds a JSON string array. getExtend writes the current
 * rows back in the same form, so the two calls round-trip the list.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.tab;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QMRTabPanel extends QmMouEditorContentInterface {

    /**
     * Holds the chosen sub-module names, one row per name; it is filled by the add button and
     * ininExtend and read by getExtend.
     */
    private IListView mOrMList;

    public QMRTabPanel(Activity activity, QmEditorMouListener nListener) {
        super(activity, nListener);
    }

    @Override
    protected void init() {

        nEvent.hideHost(true);
        nEvent.setAttr(null);
        nEvent.setIns();

        View v = View.inflate(ctx, R.layout.qz_r_or,null);
        ((TextView)v.findViewById(R.id.name)).setText("子模块");
        mOrMList = new IListView(ctx);
        mOrMList.inin(R.layout.qz_item_ty);
        // Tapping a row opens a small menu at the row's screen position: choice 0 removes only
        // that row, choice 1 empties the whole list.
        mOrMList.setOnItemClickListener((adapter, view, position)->{
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), (which) -> {
                if( which == 0 ){
                    mOrMList.delItem(position);
                }else if( which == 1 ){
                    mOrMList.clear();
                }
            },new String[]{"删除项目","清空全部"});
        });
        ((FrameLayout)v.findViewById(R.id.frame)).addView(mOrMList);
        v.findViewById(R.id.add).setOnClickListener(v1 -> {
            // The numeric arguments select which modules are offered; this panel passes a longer
            // set than the vertical panel does.
            List<String> list = nEvent.getMouList(1,5,2,23,24,19,4,8);
            if( list.size() == 0 ){
                DiaTools.text(ctx,"没有发现适用的子模块！");
                return;
            }
            List<String> items = new ArrayList<>();
            // Names already in the list are left out by exact equals, so a name can be added only
            // once; e.g. candidates [A,B,C] with rows [B] offer [A,C].
            for( String name : list ){
                boolean cz = false;
                for( IListItem i : mOrMList.getList() ){
                    if( name.equals(i.name) ){
                        cz = true;
                        break;
                    }
                }
                if( cz == false ){
                    items.add(name);
                }
            }
            // This message differs from the one above: candidates existed, but every one is
            // already in the list.
            if( items.size() == 0 ){
                DiaTools.text(ctx,"现有子模块已经全部调用啦！");
                return;
            }
            DiaTools.redio_mini(ctx, UView.getX(v1), UView.getY(v1),items,(pos)->{
                // pos indexes the filtered items list, not the original candidate list.
                mOrMList.add(new IListItem(items.get(pos)));
            });
        });
        nEvent.setOrs(v);
    }

    @Override
    public void ininExtend(List<OItem> item) {
        // Null or empty input returns early, so rows already in the list are kept unchanged.
        if( item == null || item.size() == 0 )return;

        OItem oItem = QMouUtils.getItem(item,"m");
        // The value is expected to be a JSON string array as getExtend writes it, e.g. ["A","B"]
        // adds two rows in that order.
        List<String> list = new Gson().fromJson(oItem.v, new TypeToken<List<String>>(){}.getType());
        for( String s: list ){
            mOrMList.add(new IListItem(s));
        }
    }

    @Override
    public List<OItem> getExtend() {
        List<String> list = new ArrayList<>();
        for( IListItem i : mOrMList.getList() ){
            list.add(i.name);
        }
        // An empty list is still saved, as "[]", so the returned list always holds exactly one "m"
        // entry.
        OItem item = new OItem("m",new Gson().toJson(list));
        List<OItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }


}
