/*
 * Opens a novel-reading page for a host entry and a module item. init copies the host's name, url,
 * image and info, plus the values stored under the module's "sort" and "text" instruction groups,
 * into one Read1HostItem, then hands it to PageUtils.load_novelread.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read1;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.fun.qz.en.QMNUtils;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

import java.util.List;

public class QMNRead1 extends QMNUtils {
    public QMNRead1(Activity a, boolean openNewWin) {
        super(a, openNewWin);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void init(){
        super.init();
        Read1HostItem mRead1HostItem = new Read1HostItem();
        // Without a host, name, url, image and info stay unset, but qnHost is still assigned below
        // (then null) and host still comes from nItem.
        if(nHost!=null){
            mRead1HostItem.name = OItemUtils.getValue(nHost.vars,"name");
            mRead1HostItem.url = nHost.url;
            mRead1HostItem.imgUrl = OItemUtils.getValue(nHost.vars,"img");
            mRead1HostItem.info = OItemUtils.getValue(nHost.vars,"msg");
        }
        mRead1HostItem.qnHost = nHost;
        mRead1HostItem.host = nItem.host;

        // The keys read from this group (list, name, url, next, pagecount) match the editor fields
        // QMRRead1 declares for the "sort" group.
        List<OItem> in = QMUtils.getInsValue(nItem.ins, "sort");
        mRead1HostItem.r_sort_list = OItemUtils.getValue(in,"list");
        mRead1HostItem.r_sort_name = OItemUtils.getValue(in,"name");
        mRead1HostItem.r_sort_url = OItemUtils.getValue(in,"url");
        mRead1HostItem.r_sort_next = OItemUtils.getValue(in,"next");
        mRead1HostItem.r_sort_pagecount = OItemUtils.getValue(in,"pagecount");

        in = QMUtils.getInsValue(nItem.ins, "text");
        // in now holds the "text" group, so this next is a separate value from the sort group's
        // next.
        mRead1HostItem.r_text = OItemUtils.getValue(in,"text");
        mRead1HostItem.r_next = OItemUtils.getValue(in,"next");

        // false is passed as the second argument, whereas QMNRead2 forwards isNewWindowsOpen.
        PageUtils.load_novelread(mRead1HostItem,false);
    }
}
