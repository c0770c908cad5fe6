/*
 * Sets up the editor inputs for a music module: on init it builds one interface group signed
 * "play" with the fields list, name and url, and passes it to the event in a single setIns call.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.music;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.view_list.list_ed.EdListItem;

public class QMRMusic extends QMRIns {

    public QMRMusic(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    protected void init() {
        ininInterfactItem();
    }



    private void ininInterfactItem(){

        QMouViewInterfaceItem play = new QMouViewInterfaceItem();
        play.name = "播放源";
        play.sign = "play";
        // This adds to play.values without assigning a new list first, so it relies on the item
        // already holding a values list.
        play.values.add(new EdListItem("list","列表项"));
        play.values.add(new EdListItem("name","标题"));
        play.values.add(new EdListItem("url","地址"));

        nEvent.setIns(play);
    }



}
