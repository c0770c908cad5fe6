/*
 * Editor side of the two-level list module: it offers one attribute row for choosing the module
 * that item taps target and declares the E2 instruction keys the module reads. init must run
 * first, since ininAttr(String) writes into row 0 of the editor that ininAttr() creates. The
 * chosen target is kept in a QMSList2, which getAttr turns into JSON and ininAttr(String) parses
 * back.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.slist2;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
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

public class QMRSList2 extends QMRIns {

    //属性编辑布局
    private EdListView mAttr;

    //属性配置实例
    private QMSList2 nAttr;

    public QMRSList2(Activity act, QMREvent event) {
        super(act,event);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    private void ininAttr() {
        nAttr = new QMSList2();

        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 项目指向
            List<IListItem> list = nEvent.getMouList(1,2,11,22,25,13);
            list.add(new IListItem("置空数据"));
            DiaTools.redio_mini(ctx, mAttr.nDownPositionX,UView.getY(view),
                    list,which-> {
                        String qname = list.get(which).name;
                        // Choosing the clear entry stores an empty string rather than its label.
                        if(qname.equals("置空数据")) qname = "";
                        nAttr.itemtarget = qname;
                        // The row shows the same value and is redrawn so the choice appears at
                        // once.
                        mAttr.get(position).value = qname;
                        mAttr.re(position);
                    });
        });
        mAttr.add(new EdListItem("项目指向"));

        nEvent.setAttr(mAttr);
    }

    /**
     * 初始化 属性装配
     */
    @Override
    public void ininAttr(String attr) {
        try{
            // An empty attr makes fromJson return null, so reading itemtarget throws; the
            // exception is swallowed and the check below supplies a default config.
            nAttr = new Gson().fromJson(attr, QMSList2.class);
            // 显示
            mAttr.get(0).value = nAttr.itemtarget;
        }catch (Exception e){}
        if(nAttr ==null) nAttr = new QMSList2();
    }

    /**
     * 获取属性配置JSON String
     */
    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    /**
     * 初始化 E2指令装配
     */
    public void ininIn() {
        QMouViewInterfaceItem ins = new QMouViewInterfaceItem();
        ins.name = "A";
        ins.sign = "a";
        ins.values = new ArrayList<>();

        // These five keys match the ones QMNSList2 reads: sort and s_name in load, and list, name
        // and url in onStart.
        ins.values.add(new EdListItem("sort","分类"));
        ins.values.add(new EdListItem("s_name","分类标题"));
        ins.values.add(new EdListItem("list","项目表项"));
        ins.values.add(new EdListItem("name","项目标题"));
        ins.values.add(new EdListItem("url","项目地址"));

        nEvent.setIns(ins);
    }

}
