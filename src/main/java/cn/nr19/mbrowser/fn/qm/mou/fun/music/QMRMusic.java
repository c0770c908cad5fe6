/*
 * Editor panel for the music module. init runs from the base constructor and registers a single
 * "play" interface with list, name and url keys. No attribute list is built, so mAttr stays null
 * and the inherited getAttr returns null.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.music;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

public class QMRMusic extends QmMouEditorContentInterface {
    public QMRMusic(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    protected void init() {
        ininInterfactItem();
    }

    private void ininInterfactItem(){
        // 播放源接口
        QMouViewInterfaceItem playInsItem = new QMouViewInterfaceItem();
        playInsItem.name="播放源";
        playInsItem.sign="play";
        playInsItem.values.add(new EdListItem("list","列表项"));
        playInsItem.values.add(new EdListItem("name","标题"));
        playInsItem.values.add(new EdListItem("url","地址"));

        nEvent.setIns(playInsItem);
    }
}
