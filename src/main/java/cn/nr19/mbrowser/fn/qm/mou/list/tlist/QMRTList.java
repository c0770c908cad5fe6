/*
 * Editor page for a list module with one attribute, itemtarget, picked from the target items that
 * QMouUtils.getTargetItemList supplies. It also declares an input item "list" with item, title and
 * address fields. init must run first so that mAttr exists when ininAttr(String) restores saved
 * JSON into nAttr and row 0. getAttr serializes nAttr with Gson.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.tlist;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRTList extends QmMouEditorContentInterface {

    private EdListView mAttr;

    private QMTList nAttr;

    public QMRTList(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        nAttr = new QMTList();
        ininAttr();
        ininIn();
    }

    public void ininAttr() {
        mAttr = new EdListView(ctx);
        // Row 0 opens the picker. The chosen item's name, not its url, becomes both itemtarget and
        // the row value. The appended last entry maps to an empty string.
        mAttr.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            if (position == 0) {
                List<IListItem> nlist = QMouUtils.getTargetItemList(nEvent);
                nlist.add(new IListItem("置空数据"));

                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), nlist, sel -> {
                    String nValue = nlist.get(sel).name;
                    if (nValue.equals("置空数据")) {
                        nValue = "";
                    }
                    nAttr.itemtarget = nValue;
                    EdListItem get = mAttr.get(position);
                    get.value = nValue;
                    mAttr.re(position);
                });
            }
        });
        mAttr.add(new EdListItem("itemtarget", "项目指向"));
        nEvent.setAttr(mAttr);
    }

    public void ininIn() {
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "列表";
        item.sign = "list";
        item.values = new ArrayList<>();

        item.values.add(new EdListItem("list", "表项"));
        item.values.add(new EdListItem("name", "标题"));
        item.values.add(new EdListItem("url", "地址"));

        nEvent.setIns(item);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String inAttr) {
        // Gson returns null for null or empty input, so a fresh QMTList takes its place and row 0
        // gets a null value.
        nAttr = new Gson().fromJson(inAttr, QMTList.class);
        if (nAttr == null) nAttr = new QMTList();
        EdListItem get = mAttr.get(0);
        get.value = nAttr.itemtarget;
        mAttr.re(0);
    }
}
