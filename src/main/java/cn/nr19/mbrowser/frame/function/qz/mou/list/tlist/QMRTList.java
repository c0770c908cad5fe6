/*
 * Editor-side setup for the multi-entry list. init creates an empty QMTList, builds an attribute
 * panel with one "itemtarget" row, and declares a "list" input with list, name and url fields,
 * handing both to nEvent. Tapping that row opens a picker of target items plus a clear option, and
 * the choice is written to nAttr.itemtarget and shown in the row. getAttr serializes nAttr to
 * JSON, and ininAttr(String) restores it into row 0, so mAttr must already exist.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.tlist;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRTList extends QMRIns {

    private EdListView mAttr;
    private QMTList nAttr;

    public QMRTList(Activity ctx, QMREvent event) {
        super(ctx, event);
    }

    @Override
    public void init() {
        nAttr = new QMTList();
        ininAttr();

        ininIn();

    }

    public void ininAttr(){
        mAttr = new EdListView(ctx);
        mAttr.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // Only row 0, the item-target row, reacts to taps.
            if(position == 0){

                List<IListItem> list = QMUtils.getTargetItemList(nEvent);
                list.add(new IListItem("置空数据"));

                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), list, which -> {
                    String name = list.get(which).name;
                    // Picking the appended clear entry stores an empty string in place of its
                    // label.
                    if(name.equals("置空数据")) name = "";

                    nAttr.itemtarget = name;
                    mAttr.get(position).value = name;
                    mAttr.re(position);
                });
            }
        });
        // The key "itemtarget" matches the QMTList field name.
        mAttr.add(new EdListItem("itemtarget","项目指向"));
        nEvent.setAttr(mAttr);
    }

    public void ininIn(){
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "列表";
        item.sign = "list";
        item.values = new ArrayList<>();
        // These keys are the same ones QMNTList reads from its first input: list, name and url.
        item.values.add(new EdListItem("list","表项"));
        item.values.add(new EdListItem("name","标题"));
        item.values.add(new EdListItem("url","地址"));
        nEvent.setIns(item);
    }

    @Override
    public String getAttr() {
        // Produces the JSON shape that QMNTList parses into QMTList.
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String attr) {
        nAttr = new Gson().fromJson(attr,QMTList.class);
        // Null or empty attr text makes Gson return null, so a fresh object keeps later picks from
        // failing.
        if (nAttr == null) nAttr = new QMTList();
        mAttr.get(0).value = nAttr.itemtarget;
        mAttr.re(0);
    }
}
