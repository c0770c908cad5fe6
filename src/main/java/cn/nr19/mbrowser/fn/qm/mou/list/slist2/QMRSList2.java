/*
 * Editor page for a module whose single attribute, itemtarget, names another module. It shows that
 * attribute in one row, offers a picker for it, and declares an input item with category and item
 * fields. init builds an empty QMSList2 and the row, ininAttr(String) loads saved JSON into both,
 * and getAttr serializes the QMSList2 back to JSON.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist2;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRSList2 extends QmMouEditorContentInterface {

    private EdListView mAttr;
    private QMSList2 nAttr;

    public QMRSList2(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    private void ininAttr() {
        nAttr = new QMSList2();
        mAttr = new EdListView( ctx );
        // Tapping any row opens the picker. The list comes from nEvent.getMouList(1,2,11,22,25,13)
        // with an appended entry that stores an empty string.
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<String> nlist = nEvent.getMouList(1,2,11,22,25,13);
            nlist.add("置空数据");
            DiaTools.redio_mini(ctx,mAttr.nDownPositionX,UView.getY(view),nlist,sel -> {
                String nValue = nlist.get(sel);
                if(nValue.equals("置空数据")) {
                    nValue = "";
                }
                nAttr.itemtarget = nValue;
                EdListItem get = mAttr.get(position);
                get.value = nValue;
                mAttr.re(position);
            });
        });
        mAttr.add(new EdListItem("项目指向"));
        nEvent.setAttr(mAttr);
    }

    @Override
    public void ininAttr(String inAttr) {
        // If the JSON is null or empty, Gson returns null and reading itemtarget throws. That
        // exception is caught, and the null is then replaced by a fresh QMSList2 below. If parsing
        // itself throws, nAttr keeps its previous value.
        try {
            nAttr = new Gson().fromJson(inAttr,QMSList2.class);
            EdListItem get = mAttr.get(0);
            get.value = nAttr.itemtarget;
        }catch (Exception e) {}
        if(nAttr == null) {
            nAttr = new QMSList2();
        }
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    public void ininIn() {
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "A";
        item.sign = "a";
        item.values = new ArrayList<>();
        item.values.add(new EdListItem("sort","分类"));
        item.values.add(new EdListItem("s_name","分类标题"));
        item.values.add(new EdListItem("list","项目表项"));
        item.values.add(new EdListItem("name","项目标题"));
        item.values.add(new EdListItem("url","项目地址"));
        nEvent.setIns(item);
    }
}
