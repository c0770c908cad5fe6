/*
 * Editor side of the tag-based section list: it edits the click target setting and declares the
 * inputs that the runtime module reads. init builds a one-row editor whose tap lists the targets
 * from QMUtils.getTargetItemList, and stores the pick in itemtarget and the row. ininIn registers
 * input group "a" with "sort" and "s_name" for sections and "list", "name" and "url" for tags.
 * getAttr and ininAttr(String) move the settings to and from JSON.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist2;

import android.app.Activity;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRSList2 extends QMRIns {

    private QMSList2 nAttr;
    private EdListView mAttr;

    public QMRSList2(Activity ctx, QMREvent event){
        super(ctx, event);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    private void ininAttr(){
        nAttr = new QMSList2();
        mAttr = new EdListView(ctx);
        // The position is not checked, so a tap on any row opens the target picker.
        mAttr.nAdapter.setOnItemClickListener((adapter, view, pos) -> {
            // 选择模块
            List qmlist = QMUtils.getTargetItemList(nEvent);
            // 提示选择对话框
            DiaList.show(ctx, "项目指向", "取消", qmlist, (dialog, list, title, index) -> {
                if(J.empty(title)) return;
                // Picking the "置空数据" entry stores an empty target.
                if(title.equals("置空数据"))
                    title = "";
                nAttr.itemtarget = title;
                mAttr.get(pos).value = title;
                mAttr.re(pos);
            });
        });
        mAttr.add(new EdListItem("项目指向"));
        nEvent.setAttr(mAttr);
    }

    @Override
    public void ininAttr(String attr) {
        try {
            nAttr = new Gson().fromJson(attr, QMSList2.class);
            // If parsing yields null, this dereference throws into the empty catch and the row
            // keeps its old value; the null check below then puts in empty settings.
            mAttr.get(0).value = nAttr.itemtarget;
        }catch (Exception e){}

        // Runs after the catch, so nAttr is never left null.
        if(nAttr == null) nAttr = new QMSList2();
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    public void ininIn(){
        QMouViewInterfaceItem vi = new QMouViewInterfaceItem();
        vi.name = "A";
        vi.sign = "a";
        vi.values = new ArrayList<>();

        vi.values.add(new EdListItem("sort","分类"));
        vi.values.add(new EdListItem("s_name","分类标题"));

        // These three keys are the ones the runtime module reads into its tag expressions in
        // onStart.
        vi.values.add(new EdListItem("list","项目表项"));
        vi.values.add(new EdListItem("name","项目标题"));
        vi.values.add(new EdListItem("url","项目地址"));

        nEvent.setIns(vi);
    }

}
