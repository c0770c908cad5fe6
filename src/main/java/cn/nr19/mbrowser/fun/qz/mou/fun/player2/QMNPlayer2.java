/*
 * Starts playback for the second kind of player module, reading its interface values instead of an
 * attr JSON. init looks up the sort, con and info groups in nItem.ins by sign and copies their
 * fields into a qmplayer2 VideoHostItem. It then passes that item to PageUtils.load_video. Only
 * the sort group is required; if con or info is missing, its fields are left unset.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.player2;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QMNUtils;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.UText;

import java.util.List;

public class QMNPlayer2 extends QMNUtils {
    public QMNPlayer2(MainActivity ctx, boolean isNewWindowsOpen) {
        super(ctx, isNewWindowsOpen);
    }

    @Override
    public void init() {

        VideoHostItem item = new VideoHostItem();
        item.videoType = VideoType.qmplayer2;

        List<OItem> item_sort = QMUtils.getInsValue(nItem.ins, "sort");
        // The check counts entries only, so three entries pass even when some of the five keys
        // read below are absent.
        if (item_sort == null || item_sort.size() < 3) {
            M.echo("列表接口数据有误");
            nEvent.stateChange(QnState.fail);
            return;
        }

        // These five keys match the fields QMRPlayer2 declares for the sort group; UText.to
        // converts each looked-up value before it is stored.
        item.e2_list_sort = UText.to(QMUtils.getValue(item_sort, "sort"));
        item.e2_list_sort_name = UText.to(QMUtils.getValue(item_sort, "s_name"));
        item.e2_list_item = UText.to(QMUtils.getValue(item_sort, "list"));
        item.e2_list_item_name = UText.to(QMUtils.getValue(item_sort, "name"));
        item.e2_list_item_url = UText.to(QMUtils.getValue(item_sort, "url"));


        //其它选项
        List<OItem> con = QMUtils.getInsValue(nItem.ins, "con");
        if (con != null) {
            // putjs and playurl are stored as getValue returns them, without the UText.to
            // conversion used for the other fields.
            item.putjs = QMUtils.getValue(con, "putjs");
            item.xplayurl = QMUtils.getValue(con, "playurl");
        }

        //简介模块
        List<OItem> info = QMUtils.getInsValue(nItem.ins, "info");
        if (info != null) {
            item.e2_info = UText.to(QMUtils.getValue(info, "info"));
        }

        item.qm_host = nHost;
        item.qm_item = nItem;

        PageUtils.load_video(item, isNewWindowsOpen );

    }
}
