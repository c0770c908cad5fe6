/*
 * Sets up the editor for a song-list module. init clears the attribute view and then registers two
 * interface groups in one setIns call, list first. The "list" group has the fields list, name,
 * author and url, and the "play" group has list, name and url.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.musiclist;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRMusicList extends QMRIns {

    public QMRMusicList(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    protected void init() {
        // Null gives the event no attribute view, so only the interface groups set below describe
        // this module.
        nEvent.setAttr(null);
        ininInterfactItem();
    }

    private void ininInterfactItem(){

        QMouViewInterfaceItem list = new QMouViewInterfaceItem();
        list.name = "歌单列表";
        list.sign = "list";
        list.values = new ArrayList<>();
        list.values.add(new EdListItem("list","列表项"));
        list.values.add(new EdListItem("name","标题"));
        list.values.add(new EdListItem("author","歌手"));
        list.values.add(new EdListItem("url","地址"));

        QMouViewInterfaceItem play = new QMouViewInterfaceItem();
        play.name = "播放源";
        play.sign = "play";
        // Unlike list.values, play.values is not replaced, so these entries go into whatever list
        // the item starts with.
        play.values.add(new EdListItem("list","列表项"));
        play.values.add(new EdListItem("name","标题"));
        play.values.add(new EdListItem("url","地址"));

        nEvent.setIns(list,play);
    }

}
