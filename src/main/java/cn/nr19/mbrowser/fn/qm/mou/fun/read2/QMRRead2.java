/*
 * Editor content for the second reading module type, whose settings live in a QMRead2 object
 * stored as JSON. init creates a fresh QMRead2, builds a two-row attribute list (view style,
 * directory module) and registers one 'con' instruction group with name, cont and next keys.
 * Tapping a row opens a small choice dialog and writes the pick both into nAttr and into that
 * row's shown value. getAttr serializes nAttr. ininAttr(String) parses it back and refreshes the
 * rows, so init must already have built mAttr.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read2;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRRead2 extends QmMouEditorContentInterface {

    public QMRRead2(Activity ctx, QmEditorMouListener ls) {
        super(ctx, ls);
    }


    private QMRead2 nAttr;

    /**
     * nTs and nVs are parallel arrays: the label at index k maps to the style constant nVs[k],
     * e.g. 图片 at index 1 to style_pic.
     */
    private String[] nTs = new String[]{"图文","图片"};
    private int[] nVs = new int[]{QMRead2.style_web,QMRead2.style_pic};

    private EdListView mAttr;


    @Override
    public void init() {
        nAttr = new QMRead2();
        ininAttr();
        ininIn();
    }

    public void ininAttr() {
        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener((adapter, view,i) -> {
            // Row 0 is the view style and row 1 the directory module, following the add order
            // below.
            if (i == 0) {
                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), which -> {
                    String s = nTs[which];
                    if (J.empty(s)) return;
                    nAttr.type = nVs[which];
                    mAttr.get(i).value = s;
                    mAttr.re(i);
                },nTs);
            }else if (i == 1) {
                // Only modules from getMouList(1) are offered; with none, the user is told to
                // create a plain-list module first and no dialog opens.
                List<String> lt = nEvent.getMouList(1);
                if (lt.size() == 0) {
                    App.echo("没有可用模块，请先创建为普通列表的模块！");
                    return;
                }
                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), lt, which -> {
                    nAttr.m_sort = lt.get(which);
                    mAttr.get(i).value = lt.get(which);
                    mAttr.re(i);
                });
            }
        });
        mAttr.add(new EdListItem("视图样式"));
        mAttr.add(new EdListItem("目录模块"));

        nEvent.setAttr(mAttr);
    }

    public void ininIn() {
        QMouViewInterfaceItem listView = new QMouViewInterfaceItem();
        listView.name = "正文";
        listView.sign = "con";
        listView.values = new ArrayList<>();
        listView.values.add(new EdListItem("name","标题"));
        listView.values.add(new EdListItem("cont","正文"));
        listView.values.add(new EdListItem("next","下页"));
        nEvent.setIns(listView);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }
    @Override
    public void ininAttr(String mAttr) {
        // Gson returns null for a null or empty JSON string, so fall back to defaults: type 0 and
        // no directory module.
        nAttr = new Gson().fromJson(mAttr,QMRead2.class);
        if (nAttr == null) nAttr = new QMRead2();

        // Reverse lookup of the style label; a type with no matching constant leaves row 0's text
        // unchanged.
        for (int i = 0; i < nVs.length; i++) {
            if (nVs[i] == nAttr.type) {
                this.mAttr.get(0).value = nTs[i];
            }
        }
        this.mAttr.get(1).value = nAttr.m_sort;

        this.mAttr.re();
    }
}
