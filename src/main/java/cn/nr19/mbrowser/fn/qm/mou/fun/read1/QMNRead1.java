/*
 * Turns a reading module's configured instruction groups into a ReadItem and opens it as a reader
 * page. Both entry points copy the host objects and read the 'sort' group (list, name, url, next,
 * pagecount) and the 'text' group (text, next, last) into the item's r_ fields. They then pass the
 * item to ReadPage.newItem. run3 also fills book info fields from an 'info' group. A 'sort' group
 * that is missing or has fewer than three entries stops the run with a dialog naming the module's
 * sign, before any page is created.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read1;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;

import java.util.List;

public class QMNRead1 {
    /*
     * 运行普通阅读1
     * */
    public static void run(Context ctx, String url, QmMou nt,QmHost qh,boolean isNWindow){
        ReadItem item = new ReadItem();
        item.qnHost = qh;
        item.host = nt.host;
        List<OItem> list = QMouUtils.getInsValue(nt.ins,"sort");
        // Fewer than three sort entries counts as no list interface; for example, a group holding
        // only list and name ends here with a dialog and no page.
        if (list == null || list.size() < 3) {
            DiaTools.text(ctx,"《"+nt.sign+"》未设定列表接口");
            return;
        }
        item.r_list = QMouUtils.getValue(list,"list");
        item.r_l_name = QMouUtils.getValue(list,"name");
        item.r_l_url = QMouUtils.getValue(list,"url");
        item.r_l_next = QMouUtils.getValue(list,"next");
        item.r_sort_pagecount = QMouUtils.getValue(list,"pagecount");
        List<OItem> text_list = QMouUtils.getInsValue(nt.ins,"text");

        item.r_t_text = OItemUtils.getValue(text_list,"text");
        item.r_t_next = OItemUtils.getValue(text_list,"next");
        item.r_t_last = OItemUtils.getValue(text_list,"last");
        // isNWindow picks the destination: a new window in Manager.nBrowser, or a new page in the
        // current browser.
        if (isNWindow) {
            Manager.nBrowser.addWindow(ReadPage.newItem(item));
        }else {
            Manager.getBrowser().addPage(ReadPage.newItem(item));
        }
    }
    /*
    * 运行普通阅读3
    * */
    public static void run3(Context ctx, String url, QmMou nt,QmHost qh,boolean isNWindow){
        ReadItem item = new ReadItem();
        item.qnHost = qh;
        item.host = nt.host;
        List<OItem> list = QMouUtils.getInsValue(nt.ins,"sort");
        if (list == null || list.size() < 3) {
            DiaTools.text(ctx,"《"+nt.sign+"》未设定列表接口");
            return;
        }
        // This info group is the only thing run3 reads beyond run; it supplies the book's title,
        // cover image, summary, author and chapter address.
        List<OItem> info = QMouUtils.getInsValue(nt.ins,"info");
        item.r_info_name = QMouUtils.getValue(info,"name");
        item.r_info_img = QMouUtils.getValue(info,"img");
        item.r_info_msg = QMouUtils.getValue(info,"msg");
        item.r_info_author = QMouUtils.getValue(info,"author");
        item.r_chapter_url = QMouUtils.getValue(info,"url");


        item.r_list = QMouUtils.getValue(list,"list");
        item.r_l_name = QMouUtils.getValue(list,"name");
        item.r_l_url = QMouUtils.getValue(list,"url");
        item.r_l_next = QMouUtils.getValue(list,"next");
        item.r_sort_pagecount = QMouUtils.getValue(list,"pagecount");
        List<OItem> text_list = QMouUtils.getInsValue(nt.ins,"text");

        item.r_t_text = OItemUtils.getValue(text_list,"text");
        item.r_t_next = OItemUtils.getValue(text_list,"next");
        item.r_t_last = OItemUtils.getValue(text_list,"last");
        if (isNWindow) {
            Manager.nBrowser.addWindow(ReadPage.newItem(item));
        }else {
            Manager.getBrowser().addPage(ReadPage.newItem(item));
        }
    }
}
