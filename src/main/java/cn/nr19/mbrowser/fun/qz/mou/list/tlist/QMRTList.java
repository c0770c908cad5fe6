/*
 * Edit-side setup for the tag list module: one editable attribute, the item target, and one input
 * group whose value signs are the ones the list view reads. init builds both, in that order, and
 * hands them to nEvent. The chosen target is kept in nAttr, getAttr saves it as JSON, and
 * ininAttr(String) loads saved JSON back into nAttr and into the visible row. ininAttr(String)
 * uses mAttr, so init must have run first.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.tlist;

import android.app.Activity;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRTList extends QMRIns {
    private QMTList nAttr;
    private EdListView mAttr;

    public QMRTList(Activity activity, QMREvent event) {
        super(activity, event);
    }

    @Override
    public void init() {

        // Starts from an empty setting so getAttr has an object to save even if nothing is chosen.
        nAttr = new QMTList();

        ininAttr();

        ininIn();

    }

    public void ininAttr() {
        mAttr = new EdListView(ctx);
        mAttr.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // Row 0 is the only row, the itemtarget one added below.
            if (position == 0) { //itemtarget
                List<ItemList> targets = QMUtils.getTargetItemList(nEvent);
                DiaList.show(ctx, "项目指向", "取消", targets, (dialog, strings, string, i) -> {
                    // An empty choice leaves the setting alone, while the "置空数据" entry clears it
                    // to an empty string.
                    if (J.empty(string)) return;
                    if (string.equals("置空数据"))
                        string = "";
                    nAttr.itemtarget = string;
                    // The row's shown value is updated with the setting so the editor reflects
                    // what getAttr will save.
                    mAttr.get(position).value = string;
                    mAttr.re(position);
                });
            }
        });
        mAttr.add(new EdListItem("itemtarget","项目指向"));
        nEvent.setAttr(mAttr);
    }

    public void ininIn() {
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "列表";
        item.sign = "list";
        item.values = new ArrayList<>();
        // These signs, "list", "name" and "url", must match the keys QMNTList passes to
        // QMUtils.getValue.
        item.values.add(new EdListItem("list","表项"));
        item.values.add(new EdListItem("name","标题"));
        item.values.add(new EdListItem("url","地址"));
        nEvent.setIns(item);
    }


    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String s) {
        nAttr = new Gson().fromJson(s,QMTList.class);
        // Null or empty saved JSON falls back to an empty setting, so the row below shows a null
        // value instead of throwing.
        if(nAttr == null) nAttr = new QMTList();
        mAttr.get(0).value = nAttr.itemtarget;
        mAttr.re(0);

    }
}
