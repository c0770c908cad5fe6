/*
 * Opens a comic reader from a module. It reads the column attribute and the "list" and "content"
 * interface values into a ComicItem, then adds a ComicPage built from it as a window or as a page.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.comic;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.view.main.pageview.comic.ComicItem;
import cn.nr19.mbrowser.view.main.pageview.comic.ComicPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;

import com.google.gson.Gson;

import java.util.List;

/**
 * 全媒体-漫画阅读器
 */
public class QMNComicRead {
    public static void run(Context ctx, String url,
                           QmMou mou, QmHost host, boolean start) {
        ComicItem comicItem = new ComicItem();
        comicItem.qnHost = host;
        comicItem.host = mou.host;
        // Gson returns null for a null attr, and rowSize then keeps its default; an attr of
        // {"colu":3} gives rowSize 3.
        QMComicRead attr = new Gson().fromJson(mou.attr,QMComicRead.class);

        if(attr!=null){
            comicItem.rowSize = attr.colu;
        }
        // 解析并检查列表接口
        List<OItem> list_ins = QMouUtils.getInsValue(mou.ins,"list");
        // If the list interface is missing or has fewer than three values, a message naming the
        // module sign is shown and no page is opened.
        if(null==list_ins
                || list_ins.size()<3){
            DiaTools.text(ctx,"《"+mou.sign+"》未设定列表接口");
            return;
        }
        // 列表
        comicItem.r_l_list = QMouUtils.getValue(list_ins,"list");
        // 列表标题
        comicItem.r_l_name = QMouUtils.getValue(list_ins,"name");
        // 列表地址
        comicItem.r_l_url = QMouUtils.getValue(list_ins,"url");
        // 列表下页
        comicItem.r_l_next = QMouUtils.getValue(list_ins,"next");
        // 解析正文接口
        List<OItem> read_ins = QMouUtils.getInsValue(mou.ins,"content");
        // 图片列表
        comicItem.r_t_list = OItemUtils.getValue(read_ins,"list");
        // 图片地址
        comicItem.r_t_img = OItemUtils.getValue(read_ins,"img");
        // 下页
        comicItem.r_t_next = OItemUtils.getValue(read_ins,"next");
        // 终页
        comicItem.r_t_last = OItemUtils.getValue(read_ins,"last");

        // When start is true the page opens through addWindow; otherwise it goes through addPage.
        if(start){
            Manager.nBrowser.addWindow(ComicPage.newItem(comicItem));
        }else {
            Manager.nBrowser.addPage(ComicPage.newItem(comicItem));
        }
    }
}
