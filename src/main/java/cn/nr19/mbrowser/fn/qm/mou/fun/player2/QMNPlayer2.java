/*
 * Builds and opens a qmplayer2 video page from a module's input groups. The sort group is required
 * and supplies five list settings; the con and info groups are optional. Only the no-sniff flag is
 * taken from the attr JSON. A missing or short sort group stops with a dialog before any page is
 * created, and otherwise the VideoItem goes to a new window or the current browser, as openWindow
 * picks.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.player2;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.fun.player.QMPlayer;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.mou.run.QMNUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.view.main.pageview.video.VideoPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;

import java.util.List;

/**
 *  运行新的播放器模块
 */
public class QMNPlayer2 extends QMNUtils {

    static public void run(Context context, String qm_sign,QmMou qm_item, QmHost qm_host, boolean openWindow){

        VideoItem item = new VideoItem();
        item.videoType = VideoType.qmplayer2;
        item.qm_item = qm_item;
        item.qm_host = qm_host;
        item.qm_sign = qm_sign;

        // 列表值填充
        List<OItem> ins_sort = QMouUtils.getInsValue(qm_item.ins,"sort");
        // Only the entry count is checked. A sort group with two values fails, while one with
        // three passes even if some of the five keys below are absent.
        if (ins_sort == null || ins_sort.size() < 3){
            DiaTools.text(context,"《"+qm_item.sign+"》未设定列表接口");
            return;
        }
        // These keys match the ones QMRPlayer2 registers for its sort group.
        item.e2_list_sort = UText.to(QMouUtils.getValue(ins_sort,"sort"));
        item.e2_list_sort_name = UText.to(QMouUtils.getValue(ins_sort,"s_name"));
        item.e2_list_item = UText.to(QMouUtils.getValue(ins_sort,"list"));
        item.e2_list_item_name = UText.to(QMouUtils.getValue(ins_sort,"name"));
        item.e2_list_item_url = UText.to(QMouUtils.getValue(ins_sort,"url"));

        // 其它配置
        List<OItem> ins_con = QMouUtils.getInsValue(qm_item.ins,"con");
        if (ins_con != null) {
            item.putjs = QMouUtils.getValue(ins_con,"putjs");
            item.xplayurl_regex = QMouUtils.getValue(ins_con,"playurl_regex");
        }

        // 简介
        List<OItem> ins_info = QMouUtils.getInsValue(qm_item.ins,"info");
        if (ins_info != null) {
            item.e2_info = UText.to(QMouUtils.getValue(ins_info,"info"));
        }

        // Unlike QMNPlayer, a bad or null attr is tolerated here: any parse error is swallowed,
        // and bxt keeps whatever the new VideoItem already had.
        try {
            QMPlayer qmPlayer = new Gson().fromJson(qm_item.attr,QMPlayer.class);
            if (qmPlayer != null) {
                item.bxt = qmPlayer.bxt;
            }

        }catch (Exception e){ }

        if (openWindow){
            Manager.nBrowser.addWindow(VideoPage.newItem(item));
        }else {
            Manager.getBrowser().addPage(VideoPage.newItem(item));
        }
    }

}
