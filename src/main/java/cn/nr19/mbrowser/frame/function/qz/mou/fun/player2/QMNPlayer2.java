/*
 * Runs the second player module from its interface groups instead of JSON attributes. The "sort"
 * group must be present with at least three entries, and it fills the episode-list fields of a
 * qmplayer2 VideoDataItem. The optional "con" and "info" groups add the play URL, its regex, the
 * injected script and the intro. The item and host then go to Manager.load_video, in a new window
 * when requested.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.player2;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QMNUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.UText;

import java.util.List;

public class QMNPlayer2 extends QMNUtils {

    public QMNPlayer2(Activity ctx, boolean newitem) {
        super(ctx,newitem);
    }

    @Override
    public void init() {
        VideoDataItem vItem = new VideoDataItem();
        vItem.videoType = VideoType.qmplayer2;

        List<OItem> list_sort = QMUtils.getInsValue(nItem.ins,"sort");
        // Missing or short sort data stops the run before any video is loaded: the user gets a
        // message and the event state becomes fail.
        if ( list_sort == null || list_sort.size() < 3 ) {
            App.echo("列表接口数据有误");
            nEvent.stateChange(QnState.fail);
            return;
        }
        // Each key matches a field that QMRPlayer2 declares in its sort group, so renaming one
        // side breaks the lookup.
        vItem.e2_list_sort = UText.to(QMUtils.getValue(list_sort,"sort"));
        vItem.e2_list_sort_name = UText.to(QMUtils.getValue(list_sort,"s_name"));
        vItem.e2_list_item = UText.to(QMUtils.getValue(list_sort,"list"));
        vItem.e2_list_item_name = UText.to(QMUtils.getValue(list_sort,"name"));
        vItem.e2_list_item_url = UText.to(QMUtils.getValue(list_sort,"url"));

        List<OItem> list_con = QMUtils.getInsValue(nItem.ins,"con");
        // con and info are optional; when a group is absent, its VideoDataItem fields are not set
        // here.
        if ( list_con != null ) {
            vItem.putjs = QMUtils.getValue(list_con,"putjs");
            vItem.xplayurl = QMUtils.getValue(list_con, "playurl");
            vItem.xplayurl_regex = QMUtils.getValue(list_con, "playurl_regex");
        }


        List<OItem> list_info = QMUtils.getInsValue(nItem.ins,"info");
        if ( list_info != null ) {
            vItem.e2_info = UText.to(QMUtils.getValue(list_info, "info"));
        }

        vItem.qm_host = nHost;
        vItem.qm_item = nItem;
        if ( isNewWindowsOpen ) Manager.newWindow();
        Manager.load_video(vItem,false);
    }
}
