/*
 * Builds the read2 module editor: a two-row attribute list (view style, contents module) backed by
 * a QMRead2 in nAttr, and one "con" instruction group with name, cont and next keys. Row taps
 * write each choice into nAttr and into the row's shown value; getAttr and ininAttr(String)
 * convert nAttr to and from JSON with Gson. ininAttr(String) writes into rows that init creates,
 * so init must run first.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read2;

import android.app.Activity;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRRead2 extends QMRIns {

    private QMRead2 nAttr;
    private EdListView mAttr;
    /**
     * nTs and nVs are parallel arrays: the label at index i stands for the style constant at the
     * same index, so index 1 pairs the second label with style_pic.
     */
    private String[] nTs = {"图文","图片"};
    private int[] nVs = {QMRead2.style_web,QMRead2.style_pic};
    public QMRRead2(Activity a, QMREvent event) {
        super(a, event);
    }

    @Override
    public void init() {
        nAttr = new QMRead2();
        ininAttr();
        ininIn();
    }

    public void ininAttr(){
        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position){
                case 0:{
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), position1 -> {

                        String n = nTs[position1];
                        if(J.empty(n))return;
                        nAttr.type = nVs[position1];
                        mAttr.get(position).value = n;
                        mAttr.re(position);
                    },nTs);
                    break;
                }
                case 1:{
                    // Only modules returned by getMouList(1) can be picked as the contents module;
                    // with none, no dialog opens and a message is shown instead.
                    List<ItemList> mList = nEvent.getMouList(1);
                    if(mList.size()==0){
                        M.echo("没有可用模块，请先创建为普通列表的模块！");return;
                    }
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), mList, position1 -> {
                        nAttr.m_sort = mList.get(position1).name;
                        mAttr.get(position).value = mList.get(position1).name;
                        mAttr.re(position);
                    });
                    break;
                }
            }
        });
        mAttr.add(new EdListItem("视图样式"));
        mAttr.add(new EdListItem("目录模块"));

        nEvent.setAttr(mAttr);
    }

    public void ininIn(){
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "正文";
        item.sign = "con";// 标签
        item.values = new ArrayList<>();
        item.values.add(new EdListItem("name","标题"));
        item.values.add(new EdListItem("cont","正文"));
        item.values.add(new EdListItem("next","下页"));
        nEvent.setIns(item);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String n) {
        nAttr = new Gson().fromJson(n,QMRead2.class);
        // Gson yields null for null or empty input, so a missing attribute string falls back to
        // style_web with no contents module.
        if(nAttr == null) nAttr = new QMRead2();
        // If the stored type matches no entry in nVs, row 0 keeps whatever text it already had.
        for(int i = 0 ; i < nVs.length ; i++){
            if(nVs[i] == nAttr.type)
                mAttr.get(0).value = nTs[i];
        }
        mAttr.get(1).value = nAttr.m_sort;
        mAttr.re();
    }
}
