/*
 * Opens a video page for a player module. The module's attr JSON is parsed into QMPlayer, and a
 * VideoItem of type qmplayer is built only if that gives a non-empty list-module setting. The item
 * carries the module, host, sign and no-sniff flag, and goes into a new window or a page of the
 * current browser, as openWindow picks.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.player;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.video.VideoPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

/**
 *  qmplayer 用于根据与入配置生成播放页面
 */
public class QMNPlayer {

    static public void run(Context context, String qm_sign, QmMou qm_item, QmHost qm_host, boolean openWindow){
        // A null attr gives a null player, which leads to the dialog below; malformed JSON is not
        // caught here.
        QMPlayer player = new Gson().fromJson(qm_item.attr, QMPlayer.class);
        if(player == null || J.empty(player.m_list)){
            DiaTools.text(context,"播放器模块《"+qm_item.sign+"》未设定播放器列表模块。");
            return;
        }

        VideoItem item = new VideoItem();
        item.videoType = VideoType.qmplayer;
        item.qm_item = qm_item;
        item.qm_host = qm_host;
        item.qm_sign = qm_sign;
        item.bxt = player.bxt;

        if (openWindow){
            Manager.nBrowser.addWindow(VideoPage.newItem(item));
        }else {
            Manager.getBrowser().addPage(VideoPage.newItem(item));
        }

    }

}
