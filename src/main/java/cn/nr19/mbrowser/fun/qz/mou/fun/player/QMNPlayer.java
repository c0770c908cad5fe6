/*
 * Starts playback for a player module. init parses the module's attr JSON as a QMPlayer and stops
 * when no list module is set. Otherwise it converts the item through QMUtils.tAl2Mou and fills a
 * qmplayer VideoHostItem with the item, the host and the event's sql id. That item goes to
 * PageUtils.load_video, which opens it in a new window or the current one depending on
 * isNewWindowsOpen.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.player;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.qz.en.QMNUtils;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

public class QMNPlayer extends QMNUtils {
    public QMNPlayer(MainActivity ctx, boolean isNewWindowsOpen) {
        super(ctx, isNewWindowsOpen);
    }

    @Override
    public void init() {
        QMPlayer attr = new Gson().fromJson(nItem.attr,QMPlayer.class);

        // Gson returns null for a null or empty attr string; that case and an empty m_list both
        // mark the state as failed.
        if(attr==null || J.empty(attr.m_list) ) {
            M.echo("加载播放器失败，列表模块为空");
            nEvent.stateChange(QnState.fail);
            return;
        }

        nItem = QMUtils.tAl2Mou(nItem,nEvent);

        VideoHostItem host = new VideoHostItem();
        host.videoType = VideoType.qmplayer;
        host.qm_item = nItem;
        host.qm_host = nHost;
        host.qId = nEvent.getSqlId();

        PageUtils.load_video(host, isNewWindowsOpen);
    }
}
