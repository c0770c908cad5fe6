/*
 * Builds the editor for the player module. ininAttr creates a two-row editable list (intro module,
 * list module), and clicking a row opens a small picker of existing modules. The chosen name is
 * stored both in the nAttr QMPlayer and in the row's shown value. ininIn adds a "con" group for
 * the play URL, its regex and an injected script. getAttr turns nAttr into JSON and
 * ininAttr(String) restores it, which needs mAttr to exist, so init must run first.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.player;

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

public class QMRPlayer extends QMRIns {
    private EdListView mAttr;

    public QMRPlayer(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    private QMPlayer nAttr;

    public void ininAttr(){
        nAttr = new QMPlayer();
        mAttr = new EdListView(ctx);
        mAttr.getAdapter().setOnItemClickListener((adapter, view, i) -> {

            switch (i){
                case 0: {
                    // Row 0 offers the modules that getMouList returns for code 7, and a "置空数据"
                    // entry is appended last as the clear option.
                    List<IListItem> mous = nEvent.getMouList(7);
                    mous.add(new IListItem("置空数据"));
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), mous, i1 -> {
                        String s = mous.get(i1).name;
                        // Picking the appended last entry stores an empty string instead of its
                        // label; for example, with three modules plus that entry, i1 == 3 clears
                        // the value.
                        if ( i1 == mous.size() - 1) {
                            s= "";
                        }
                        nAttr.m_info = s;
                        mAttr.get(i).value = s;
                        mAttr.re(i);
                    });
                    break;
                }
                case 1: {
                    // Row 1 lists the modules for codes 1, 2, 5 and 24, with the same trailing
                    // clear entry and the same handling, writing to m_list.
                    List<IListItem> mous = nEvent.getMouList(1,2,5,24);
                    mous.add(new IListItem("置空数据"));
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), mous, i1 -> {
                        String s = mous.get(i1).name;
                        if ( i1 == mous.size() - 1) {
                            s= "";
                        }
                        nAttr.m_list = s;
                        mAttr.get(i).value = s;
                        mAttr.re(i);
                    });
                }
            }

        });
        // Row order must match the click switch: index 0 is the intro module and index 1 is the
        // list module.
        mAttr.add(new EdListItem("简介模块"));
        mAttr.add(new EdListItem("列表模块"));

        nEvent.setAttr(mAttr);

    }

    public void ininIn(){
        QMouViewInterfaceItem que = new QMouViewInterfaceItem();
        que.name = "其它选项";
        que.sign = "con";
        que.values = new ArrayList<>();
        que.values.add(new EdListItem("playurl","播放地址"));
        que.values.add(new EdListItem("playurl_regex","真实播放地址匹配正则"));
        que.values.add(new EdListItem("putjs","解析注入脚本"));
        nEvent.setIns(que);
    }

    /**
     * The returned JSON is read back by QMNPlayer.init and by ininAttr(String); Gson leaves out
     * null fields by default.
     */
    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String s) {
        nAttr = new Gson().fromJson(s,QMPlayer.class);
        // Gson yields null for null or empty input; a fresh QMPlayer is then used and the rows
        // keep their current values.
        if ( nAttr == null ){
            nAttr = new QMPlayer();
            return;
        }

        mAttr.get(0).value = nAttr.m_info;
        mAttr.get(1).value = nAttr.m_list;
        mAttr.re(0);
    }
}
