/*
 * Builds the editor panel for a vertical-type module. It works the same way as the tab panel:
 * host, attribute and input setup on nEvent, then a "子模块" list that is filled from a module picker
 * and trimmed through a menu. It keeps the inflated box in mOrM and offers a shorter set of module
 * codes. ininExtend and getExtend move the list names in and out of a JSON string array stored
 * under key "m".
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.vertical;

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

public class QMRVerticalPanel extends QmMouEditorContentInterface {

    private IListView mOrMList;
    /**
     * Keeps the inflated container after init, besides handing it to nEvent.setOrs.
     */
    private View mOrM;

    public QMRVerticalPanel(Activity activity, QmEditorMouListener nListener) {
        super(activity, nListener);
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
        // The row menu offers two actions: index 0 deletes the tapped row and index 1 clears every
        // row.
        mOrMList.setOnItemClickListener((adapter, view, position)->{
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), (which) -> {
                if( which == 0 ){
                    mOrMList.delItem(position);
                }else if( which == 1 ){
                    mOrMList.clear();
                }
            },new String[]{"删除项目","清空全部"});
        });
        ((FrameLayout)mOrM.findViewById(R.id.frame)).addView(mOrMList);
        mOrM.findViewById(R.id.add).setOnClickListener(v->{
            // Only modules matching these four codes are offered, fewer than the tab panel's
            // filter.
            List<String> list = nEvent.getMouList(1,5,2,24);
            if( list.size() == 0 ){
                DiaTools.text(ctx,"没有发现适用的子模块！");
                return;
            }
            List<String> items = new ArrayList<>();
            // Drops candidates whose name already appears in a row, matched with case-sensitive
            // equals, so duplicates never reach the picker.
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
            // Reached when candidates exist but all are already present, and it uses a separate
            // message from the no-candidates case.
            if( items.size() == 0 ){
                DiaTools.text(ctx,"现有子模块已经全部调用啦！");
                return;
            }
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v),items,(pos)->{
                // The picker position refers to the filtered items list, so the added name is the
                // one shown.
                mOrMList.add(new IListItem(items.get(pos)));
            });
        });
        nEvent.setOrs(mOrM);
    }

    @Override
    public void ininExtend(List<OItem> item) {
        // Nothing to load: the current rows stay as they are.
        if( item == null || item.size() == 0 )return;

        OItem oItem = QMouUtils.getItem(item,"m");
        // Parses the "m" value as a string array; each element becomes one row, appended after any
        // existing rows.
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
        // The names are serialized in row order under "m", and an empty list yields "[]".
        OItem item = new OItem("m",new Gson().toJson(list));
        List<OItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }
}
