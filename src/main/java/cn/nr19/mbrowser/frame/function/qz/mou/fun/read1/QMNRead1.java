/*
 * Turns a read1 module's settings into a Read1HostItem and hands it to Manager.load_read. Values
 * come from two places: optional site vars on nHost (name, img, msg, plus its url) and the
 * module's input groups in nItem.ins. The "sort" group feeds the r_sort_* rules, and the "text"
 * group feeds r_text and r_next.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.read1;

import android.app.Activity;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QMNUtils;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;

import java.util.List;

public class QMNRead1 extends QMNUtils {

    public QMNRead1(Activity ctx, boolean isNewWindowsOpen) {
        super(ctx, isNewWindowsOpen);
    }

    @Override
    public void init() {
        super.init();

        Read1HostItem item = new Read1HostItem();
        // nHost may be null; then the display fields stay unset and qnHost below is stored as
        // null.
        if (nHost != null){
            item.name = OItemUtils.getValue(nHost.vars,"name");
            item.url = nHost.url;
            item.imgUrl = OItemUtils.getValue(nHost.vars,"img");
            item.info = OItemUtils.getValue(nHost.vars,"msg");
        }
        item.qnHost = nHost;


        item.host = nItem.host;

        // The group signs and keys looked up here are the exact strings QMRRead1 declares.
        List<OItem> sort = QMUtils.getInsValue(nItem.ins,"sort");
        item.r_sort_list = OItemUtils.getValue(sort,"list");
        item.r_sort_name = OItemUtils.getValue(sort,"name");
        item.r_sort_url = OItemUtils.getValue(sort,"url");
        item.r_sort_next = OItemUtils.getValue(sort,"next");
        item.r_sort_pagecount = OItemUtils.getValue(sort,"pagecount");


        List<OItem> read = QMUtils.getInsValue(nItem.ins,"text");
        item.r_text = OItemUtils.getValue(read,"text");
        item.r_next = OItemUtils.getValue(read,"next");


        Manager.load_read(item,false);
    }

}
