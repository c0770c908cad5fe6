/*
 * Editor for read2 modules: an attribute list with a view-style row and a directory-module row,
 * plus one input group. Choices are kept in a QMRead2 that getAttr turns into JSON and
 * ininAttr(String) restores, also refreshing the two rows. init must run before ininAttr(String),
 * because the restore writes into mAttr.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.read2;

import android.app.Activity;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRRead2 extends QMRIns {
    private EdListView mAttr;
    private QMRead2 nAttr;

    /**
     * nTs and nVs are parallel: the label at index i stands for the style constant at index i.
     */
    private String[] nTs = new String[]{
            "图文",
            "图片",
    };

    private int[] nVs = new int[]{
            QMRead2.style_web,
            QMRead2.style_pic,
    };


    public QMRRead2(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        nAttr = new QMRead2();
        ininAttr();
        ininIn();
    }

    public void ininAttr(){

        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions follow the add order below: 0 is the view style row, 1 is the
                // directory module row.
                switch (position) {
                    case 0:
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), aLong -> {
                            String name = nTs[aLong];
                            if(J.empty(name)) return;
                            // Example: picking index 1 stores QMRead2.style_pic and shows its
                            // label in row 0.
                            nAttr.type = nVs[aLong];
                            mAttr.get(position).value=name;
                            mAttr.re(position);
                        }, nTs);
                        break;
                    case 1:
                        // Only modules of type 1 are offered, the type QMNListUtils builds as a
                        // QMNList; an empty list stops with a message instead of showing an empty
                        // menu.
                        final List<IListItem> mouList = nEvent.getMouList(1);
                        if(mouList.size()==0){
                            App.echo("没有可用模块，请先创建为普通列表的模块！");
                            return;
                        }

                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), mouList, aLong -> {
                            // The chosen module is stored by its name, not by an id.
                            nAttr.m_sort = mouList.get(aLong).name;
                            mAttr.get(position).value=mouList.get(aLong).name;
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
        QMouViewInterfaceItem main = new QMouViewInterfaceItem();
        main.name = "正文";
        main.sign = "con";
        main.values = new ArrayList<>();

        main.values.add(new EdListItem("name","标题"));
        main.values.add(new EdListItem("cont","正文"));
        main.values.add(new EdListItem("next","下页"));
        nEvent.setIns(main);
    }

    @Override
    public String getAttr() {
        // Serializes the whole QMRead2, so both type and m_sort are saved together.
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String s) {
        nAttr = new Gson().fromJson(s,QMRead2.class);
        // A null parse result falls back to defaults: style_web and no directory module.
        if (nAttr == null) nAttr = new QMRead2();
        // Finds the label for the stored type; for example, type 1 matches at i=1. If no constant
        // matches, row 0 keeps its current text.
        for (int i=0;i<nVs.length;i++){
            if(nVs[i] == nAttr.type){
                mAttr.get(0).value = nTs[i];
            }
        }
        mAttr.get(1).value =  nAttr.m_sort;
        mAttr.re();
    }
}
