/*
 * Editor panel for the playlist module. It first hands the listener a null attribute list. It then
 * registers a "list" interface with list, name, author and url keys and a "play" interface with
 * list, name and url keys. mAttr is never set, so getAttr returns null.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.musiclist;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRMusicList extends QmMouEditorContentInterface {
    public QMRMusicList(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);
    }

    @Override
    protected void init() {
        // This runs inside the base constructor; it works because nEvent is assigned there before
        // init() is called.
        nEvent.setAttr(null);
        ininInterfactItem();
    }


    private void ininInterfactItem(){
        // 歌单列表接口
        QMouViewInterfaceItem itemQList = new QMouViewInterfaceItem();
        itemQList.name="歌单列表";
        itemQList.sign="list";
        itemQList.values = new ArrayList<>();
        itemQList.values.add(new EdListItem("list","列表项"));
        itemQList.values.add(new EdListItem("name","标题"));
        itemQList.values.add(new EdListItem("author","歌手"));
        itemQList.values.add(new EdListItem("url","地址"));


        // 播放源接口
        QMouViewInterfaceItem playInsItem = new QMouViewInterfaceItem();
        playInsItem.name="播放源";
        playInsItem.sign="play";
        playInsItem.values.add(new EdListItem("list","列表项"));
        playInsItem.values.add(new EdListItem("name","标题"));
        playInsItem.values.add(new EdListItem("url","地址"));

        // Both interfaces are registered in one call, the playlist interface first and the play
        // source second.
        nEvent.setIns(
                itemQList,
                playInsItem
        );
    }
}
