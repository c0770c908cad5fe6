/*
 * Editor counterpart of the category list module. It builds the attribute editor and the input
 * group, and it serializes settings to JSON for QMNSList.onStart. init starts with an empty
 * QMSList, then registers a single "childmou" attribute row and input group "a" with "sort" and
 * "s_name". ininAttr(String) restores a saved JSON and shows its value in that row.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.slist;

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

/**
 * 分类列表
 */
public class QMRSList extends QMRIns {
    /**
     * The settings object written by getAttr; replaced whenever saved JSON is loaded.
     */
    private QMSList nAttr;
    private EdListView mAttr;

    public QMRSList(Activity ctx, QMREvent qmrEvent) {
        super(ctx, qmrEvent);
    }


    @Override
    public void init() {
        // Created before the editors so getAttr yields valid JSON even if nothing is loaded.
        nAttr = new QMSList();

        ininAttr();
        ininIn();
    }

    public void ininAttr(){
        mAttr = new EdListView(ctx);
        mAttr.getAdapter().setOnItemClickListener((adapter, view, i) -> {
            //列表子模块
            if ( i == 0 ) {
                List<IListItem> l = QMUtils.getTargetItemList(nEvent);
                // An extra choice appended after the available modules, used to clear the setting.
                l.add(new IListItem("置空数据"));
                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), l, position -> {
                    String v = l.get(position).name;

                    // The clear option is stored as an empty string, which QMNSList.load treats as
                    // a missing child module.
                    if (v.equals("置空数据")) v = "";
                    this.nAttr.childmou = v;

                    //显示值
                    mAttr.get(i).value = v;
                    // Redraws the row so the new value shows at once.
                    mAttr.re(i);
                });
            }
        });

        mAttr.add(new EdListItem("childmou","子列表模块"));

        nEvent.setAttr(mAttr);
    }

    public void ininIn() {
        QMouViewInterfaceItem insv = new QMouViewInterfaceItem();

        //分组名称
        insv.name = "A";
        insv.sign = "a";
        insv.values = new ArrayList<>();
        insv.values.add(new EdListItem("sort","分类"));
        insv.values.add(new EdListItem("s_name","分类标题"));

        nEvent.setIns(insv);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(this.nAttr);
    }

    @Override
    public void ininAttr(String json) {
        // Unparsable or empty JSON falls back to empty settings; mAttr must already exist, so init
        // has to run first.
        nAttr = new Gson().fromJson(json,QMSList.class);
        if (nAttr == null) nAttr = new QMSList();

        //显示
        mAttr.get(0).value = nAttr.childmou;
        mAttr.re(0);
    }
}
