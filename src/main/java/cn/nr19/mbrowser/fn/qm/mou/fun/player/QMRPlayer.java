/*
 * Editor panel for the first player module type. init builds a three-row attribute list (info
 * module, list module, no-sniff switch) and registers one input group. Each pick or toggle writes
 * both the row's shown value and the QMPlayer held in nAttr. getAttr serializes nAttr back into
 * the JSON that QMNPlayer parses at run time, and ininAttr(String) loads saved JSON into nAttr and
 * the rows. init must run before ininAttr(String), because mAttr and its rows are created only in
 * ininAttr().
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.player;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.list_ed.EdListAdapter;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *  qmPlayer只接受一个简介模块和播放列表模块
 */
public class QMRPlayer extends QmMouEditorContentInterface {

    /**
     * Editor-side model; it is replaced on each load and serialized as the module's attr.
     */
    private QMPlayer nAttr;

    public QMRPlayer(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    public void ininAttr(){
        nAttr = new QMPlayer();

        mAttr = new EdListView(ctx);
        // Row positions are fixed by the add order below: 0 is the info module, 1 the list module
        // and 2 the switch. The click and switch handlers and ininAttr(String) all rely on this
        // order.
        mAttr.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            switch (position){
                case 0:
                        List<String>  list2 = nEvent.getMouList(7);
                        // An extra last option clears the field. With three module names the list
                        // has four entries, and choosing index 3 stores an empty string instead of
                        // the label.
                        list2.add("置空数据");
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), list2, index -> {
                            String str = list2.get(index);
                            if (index == list2.size() - 1){
                                str = "";
                            }
                            nAttr.m_info = str;
                            mAttr.get(position).value = str;
                            mAttr.re(position);
                        });
                    break;
                case 1:
                        // Works like row 0, but the offered modules come from getMouList with a
                        // different set of codes, and the choice lands in m_list, the field
                        // QMNPlayer requires.
                        List<String>  list3 = nEvent.getMouList(1, 2, 5,24);
                        list3.add("置空数据");
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), list3, index -> {
                            String list3Str = list3.get(index);
                            if (index == list3.size() - 1){
                                list3Str = "";
                            }
                            nAttr.m_list = list3Str;
                            mAttr.get(position).value = list3Str;
                            mAttr.re(position);
                        });
                    break;

            }
        });

        mAttr.getAdapter().setOnSwitchCheckedChangeListener(new EdListAdapter.OnSwitchCheckedChangeListener() {
            @Override
            public void change(boolean bxt, int positions) {
                // Only the switch row at position 2 is handled. The row keeps a text form of the
                // flag for display, while nAttr keeps the boolean.
                if (positions == 2){
                    mAttr.get(positions).value = UText.to(bxt);
                    nAttr.bxt = bxt;
                    mAttr.re(positions);
                }            }
        });

        mAttr.add(new EdListItem("简介模块"));
        mAttr.add(new EdListItem("列表模块"));
        mAttr.add(new EdListItem(2, "无需嗅探"));

        nEvent.setAttr(mAttr);
    }

    public void ininIn(){

        // 入配置分类

        QMouViewInterfaceItem qMouViewInterface = new QMouViewInterfaceItem();
        // QMNPlayer2 reads the keys playurl_regex and putjs from group con; QMNPlayer reads no
        // input groups.
        qMouViewInterface.name = "其它选项";
        qMouViewInterface.sign = "con";
        qMouViewInterface.values = new ArrayList<>();
        qMouViewInterface.values.add(new EdListItem("playurl_regex","真实播放地址匹配正则"));
        qMouViewInterface.values.add(new EdListItem("putjs","解析注入脚本"));

        nEvent.setIns(qMouViewInterface);

    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String attr) {
        // A null parse result leaves a fresh empty model and does not touch the rows. Otherwise
        // all three rows are overwritten, so mAttr must already hold three rows.
        nAttr = new Gson().fromJson(attr, QMPlayer.class);
        if (nAttr == null){
            nAttr = new QMPlayer();
            return;
        }
        mAttr.get(0).value = nAttr.m_info;
        mAttr.get(1).value = nAttr.m_list;
        mAttr.get(2).value = UText.to(nAttr.bxt);

        mAttr.re();

    }
}
