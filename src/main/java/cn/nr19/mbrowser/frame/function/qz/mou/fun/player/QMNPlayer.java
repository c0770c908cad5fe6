/*
 * Runs a player module. It parses the module's JSON attributes into a QMPlayer and checks that a
 * list module name is set. If it is, it converts the item with QMUtils.tAl2Mou and hands it, with
 * the host and the SQL id, to Manager.load_video as a qmplayer video. Otherwise it shows a message
 * and sets the event state to fail.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.player;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QMNUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

public class QMNPlayer extends QMNUtils {

    public QMNPlayer(Activity ctx, boolean newitem) {
        super(ctx,newitem);
    }

    @Override
    public void init() {
        // nItem.attr is the JSON that QMRPlayer.getAttr writes; Gson returns null for null or
        // empty input, and that case ends in the failure branch.
        QMPlayer attr = new Gson().fromJson(nItem.attr,QMPlayer.class);
        if ( attr != null && !J.empty(attr.m_list)) {
            // nItem is replaced by its converted form before it is stored, so the video item
            // carries the converted module, not the raw one.
            nItem = QMUtils.tAl2Mou(nItem,nEvent);
            VideoDataItem videoItem = new VideoDataItem();
            videoItem.videoType = VideoType.qmplayer;
            videoItem.qm_item = nItem;
            videoItem.qm_host = nHost;
            videoItem.qId = nEvent.getSqlId();
            if ( isNewWindowsOpen ) Manager.newWindow();
            Manager.load_video(videoItem,false);
        } else {
            App.echo("加载播放器失败，列表模块为空");
            nEvent.stateChange(QnState.fail);
        }
    }
}
