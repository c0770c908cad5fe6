/*
 * Editor side of the player module. init builds a two-row edit list for the intro and list
 * modules, then registers the con interface group. Tapping a row opens a DiaList of candidate
 * modules from nEvent, and the pick is written both to nAttr and to that row's displayed value.
 * getAttr serializes nAttr as JSON for QMNPlayer to parse. ininAttr(String) restores nAttr from
 * that JSON and writes into the rows, so ininAttr() must have created mAttr first.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.player;

import android.app.Activity;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRPlayer extends QMRIns {

    public QMRPlayer(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    //编辑默认设置
    private QMPlayer nAttr;
    private EdListView mAttr;

    public void ininAttr(){
        nAttr = new QMPlayer();
        mAttr = new EdListView(ctx);
        // i is the clicked row index and follows the add order below: 0 is the intro row and 1 is
        // the list row.
        mAttr.getAdapter().setOnItemClickListener((adapter, view, i) -> {
            switch (i) {
                case 0:
                    // The intro row lists the modules nEvent returns for 7, plus an extra "置空数据"
                    // entry that is turned into an empty string so the intro can be cleared.
                    List<ItemList> m1 = nEvent.getMouList(7);
                    m1.add(new ItemList("置空数据"));
                    DiaList.show(ctx, "简介模块", "取消",m1,(dialog,action,val,v)->{
                        // A cancelled or empty pick returns early, leaving both nAttr and the row
                        // unchanged.
                        if(J.empty(val)) return;
                        if(val.equals("置空数据")) val = "";
                        nAttr.m_info = val;
                        mAttr.get(i).value = val;
                        mAttr.re(i);
                    });
                    break;
                case 1:
                    // The list row has no clear entry, so once m_list is set it can only be
                    // replaced, which keeps QMNPlayer's non-empty check satisfied.
                    List<ItemList> m1x = nEvent.getMouList(1,2,5,24);
                    DiaList.show(ctx, "列表模块", "取消",m1x,(dialog,action,val,v)->{
                        if(J.empty(val)) return;
                        nAttr.m_list = val;
                        mAttr.get(i).value = val;
                        mAttr.re(i);
                    });
                    break;
            }
        });//设置点击事件
        mAttr.add(new EdListItem("简介模块"));
        mAttr.add(new EdListItem("列表模块"));
        nEvent.setAttr(mAttr);//设置编辑
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String json) {
        nAttr = new Gson().fromJson(json, QMPlayer.class);
        // Null or empty JSON parses to null; a fresh QMPlayer replaces it and the rows keep their
        // current values.
        if(nAttr == null) {
            nAttr = new QMPlayer();
            return;
        }
        mAttr.get(0).value = nAttr.m_info;
        mAttr.get(1).value = nAttr.m_list;
        mAttr.re(0);
    }

    /**
     * Declares the con group with playurl and putjs fields; QMNPlayer2 reads values back under
     * these same keys.
     */
    public void ininIn(){
        //接口配置 in
        QMouViewInterfaceItem inin = new QMouViewInterfaceItem();
        inin.name = "其它选项";
        inin.sign = "con";

        inin.values = new ArrayList<>();
        inin.values.add(new EdListItem("playurl","播放地址") );
        inin.values.add(new EdListItem("putjs","解析注入脚本") );

        nEvent.setIns(inin);
    }
}
