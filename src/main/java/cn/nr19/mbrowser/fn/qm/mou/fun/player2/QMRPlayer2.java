/*
 * Editor panel for the second player module type, which keeps only the no-sniff switch in attr and
 * moves everything else into input groups. init creates a one-row attribute list and registers
 * three groups, sort, info and con, whose keys QMNPlayer2 reads at run time. Toggling the switch
 * updates both the row text and nAttr, and getAttr serializes nAttr as JSON.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.player2;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.mbrowser.fn.qm.mou.fun.player.QMPlayer;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QMRPlayer2 extends QmMouEditorContentInterface {

    /**
     * Reuses the first player's model, so m_info and m_list from loaded JSON survive a
     * load-and-save round trip even though no row here edits them.
     */
    private QMPlayer nAttr;

    public QMRPlayer2(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        ininAttr();
        ininIn();
    }

    /**
     * Group signs and value keys must stay in step with the lookups in QMNPlayer2, which refuses
     * to run unless sort has at least three entries.
     */
    private void ininIn() {

        // 选集
        QMouViewInterfaceItem qMouViewInterface = new QMouViewInterfaceItem();
        qMouViewInterface.name = "选集";
        qMouViewInterface.sign = "sort";
        qMouViewInterface.values = new ArrayList<>();
        qMouViewInterface.values.add(new EdListItem("sort","列表分类"));
        qMouViewInterface.values.add(new EdListItem("s_name","分类标题"));
        qMouViewInterface.values.add(new EdListItem("list","列表项目"));
        qMouViewInterface.values.add(new EdListItem("name","列表标题"));
        qMouViewInterface.values.add(new EdListItem("url","列表地址"));

        // 其它
        QMouViewInterfaceItem qMouViewInterface2 = new QMouViewInterfaceItem();
        qMouViewInterface2.name = "其它";
        qMouViewInterface2.sign = "info";
        qMouViewInterface2.values = new ArrayList<>();
        qMouViewInterface2.values.add(new EdListItem("info","简介"));

        // 其它配置
        QMouViewInterfaceItem qMouViewInterface3 = new QMouViewInterfaceItem();
        qMouViewInterface3.name = "其它选项";
        qMouViewInterface3.sign = "con";
        qMouViewInterface3.values = new ArrayList<>();
        qMouViewInterface3.values.add(new EdListItem("playurl_regex","真实播放地址匹配正则"));
        qMouViewInterface3.values.add(new EdListItem("putjs","解析注入脚本"));

        nEvent.setIns(qMouViewInterface,qMouViewInterface2,qMouViewInterface3);
    }

    public void ininAttr(){
        nAttr = new QMPlayer();

        mAttr = new EdListView(ctx);
        // The switch is the only row, so it sits at position 0; case 0 handles it, and
        // ininAttr(String) writes the same row.
        mAttr.nAdapter.setOnSwitchCheckedChangeListener((bxt, position) -> {
            switch (position) {
                case 0:
                    mAttr.get(position).value = UText.to(bxt);
                    nAttr.bxt = bxt;
                    mAttr.re(position);
            }
        });

        mAttr.add(new EdListItem(2, "无需嗅探"));


        nEvent.setAttr(mAttr);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String attr) {
        // On a null result nAttr is reset and the switch row keeps its current value. Otherwise
        // only row 0 is set and refreshed, so ininAttr() must have created mAttr first.
        nAttr = new Gson().fromJson(attr, QMPlayer.class);
        if (nAttr == null){
            nAttr = new QMPlayer();
            return;
        }
        mAttr.get(0).value = UText.to(nAttr.bxt);

        mAttr.re(0);

    }
}
