/*
 * Editor page for a module with one attribute, childmou, which is chosen from other modules. It
 * shows that attribute as a single editable row and declares the module's input item. init creates
 * a fresh QMSList and the row, and only then can ininAttr(String) load saved JSON into them.
 * getAttr turns the same QMSList back into JSON.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist;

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

public class QMRSList extends QmMouEditorContentInterface {

    private QMSList nAttr;
    private EdListView mAttr;
    public QMRSList(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        nAttr = new QMSList();
        ininAttr();
        ininIn();
    }


    public void ininAttr() {
        mAttr = new EdListView( ctx );
        // Only row 0 opens the picker. It lists the modules from nEvent.getMouList(1,2) plus an
        // appended entry that stores an empty string. The pick is written to both nAttr.childmou
        // and the row, and then the row is redrawn.
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(position == 0) {
                List<String> nlist = nEvent.getMouList(1,2);
                nlist.add("置空数据");
                DiaTools.redio_mini(ctx,mAttr.nDownPositionX, UView.getY(view),nlist,sel -> {
                    String nValue = nlist.get(sel);
                    if(nValue.equals("置空数据")) {
                        nValue = "";
                    }
                    nAttr.childmou = nValue;
                    EdListItem get = mAttr.get(position);
                    get.value = nValue;
                    mAttr.re(position);
                });
            }
        });
        mAttr.add(new EdListItem("childmou","子列表模块"));
        nEvent.setAttr(mAttr);
    }

    private void ininIn() {
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "A";
        item.sign = "a";
        item.values = new ArrayList<>();
        item.values.add(new EdListItem("sort","分类"));
        item.values.add(new EdListItem("s_name","分类标题"));
        nEvent.setIns(item);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String inAttr) {
        // Gson yields null for null or empty input, so the fallback keeps nAttr usable. mAttr must
        // already exist, which means init has to run before this method.
        nAttr = new Gson().fromJson(inAttr,QMSList.class);
        if (nAttr == null) nAttr = new QMSList();
        EdListItem get = mAttr.get(0);
        get.value = nAttr.childmou;
        mAttr.re(0);
    }
}
