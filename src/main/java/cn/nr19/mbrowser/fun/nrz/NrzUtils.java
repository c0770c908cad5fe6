/*
 * Opens a parsed entry in the right place and starts view parsing for the tag types. The open
 * helpers read the clicked entry's name, img and url from its var list. They combine these with
 * the rule item's request settings and its play_ or r_ rules, then hand off to the page loader.
 * openLink and openItemBase send http and https links to the browser and any other scheme to a
 * link dialog. parserView creates an NrzParser and runs the mode that matches item.type.
 */
package cn.nr19.mbrowser.fun.nrz;

import android.app.Activity;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.listener.OnViewListener;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.ui.diapage.link.LinkVv;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.List;

public class NrzUtils {

    //打开视频
    public static void openVideos(NrzItem item,List<OItem> itemList,boolean mNewPage) {
        VideoHostItem videoHostItem = new VideoHostItem();
        videoHostItem.videoType = VideoType.msou;
        videoHostItem.name = OItemUtils.getValue(itemList,"name");
        videoHostItem.img = OItemUtils.getValue(itemList,"img");
        videoHostItem.net = new Netbug();
        videoHostItem.net.url = OItemUtils.getValue( itemList,"url");
        videoHostItem.net.mode = item.net.mode;
        videoHostItem.net.head = item.net.head;
        videoHostItem.net.ua = item.net.ua;
        videoHostItem.net.cookie = item.net.cookie;
        // Only the five play keys are copied; other vars are ignored, and a repeated key keeps its
        // last value.
        for ( OItem i : item.vars ) {
            switch (i.a) {
                case "play_sort":
                    videoHostItem.e2_list_sort = i.v;
                    break;
                case "play_sort_name":
                    videoHostItem.e2_list_sort_name = i.v;
                    break;
                case "play_list":
                    videoHostItem.e2_list_item = i.v;
                    break;
                case "play_name":
                    videoHostItem.e2_list_item_name = i.v;
                    break;
                case "play_url":
                    videoHostItem.e2_list_item_url = i.v;
                    break;
            }
        }
        PageUtils.load_video(videoHostItem,mNewPage);
    }

    //打开基础类
    public static void openItemBase(List<OItem> itemList, boolean open, boolean newPage) {
        String url = null;
        for ( OItem i : itemList ) {
            if (i.a.equals("url")) {
                url = i.v;
            }
        }
        if (url == null) {
            M.echo("链接为空");
        } else {
            String linkType = UUrl.getType(url);
            if (linkType.equals("http") || linkType.equals("https")) {
                if (open) {
                    M.echo2(url);
                } else {
                    MFn.loadUrl(url, newPage);
                }
            } else {
                LinkVv vv = new LinkVv();
                vv.setLink(url);
                vv.show();
            }
        }
    }

    //打开阅读模式
    public static void openRead(NrzItem item, List<OItem> itemList, boolean mNewPage) {
        Read1HostItem readHostItem = new Read1HostItem();
        readHostItem.url = OItemUtils.getValue(itemList,"url");
        readHostItem.name = OItemUtils.getValue(itemList,"name");
        readHostItem.imgUrl = OItemUtils.getValue(itemList,"img");
        readHostItem.net = new Netbug();
        readHostItem.net.url = OItemUtils.getValue( itemList,"url");
        readHostItem.net.mode = item.net.mode;
        readHostItem.net.head = item.net.head;
        readHostItem.net.ua = item.net.ua;
        readHostItem.net.cookie = item.net.cookie;
        // Only the five r_ keys are copied, with r_sort_url trimmed; a repeated key keeps its last
        // value.
        for ( OItem i : item.vars ) {
            switch (i.a) {
                case "r_sort_list":
                    readHostItem.r_sort_list = i.v;
                    break;
                case "r_sort_name":
                    readHostItem.r_sort_name = i.v;
                    break;
                case "r_sort_url":
                    readHostItem.r_sort_url = J.trim(i.v);
                    break;
                case "r_text":
                    readHostItem.r_text = i.v;
                    break;
                case "r_next":
                    readHostItem.r_next = i.v;
                    break;
            }
        }
        PageUtils.load_novelread(readHostItem,mNewPage);
    }

    //打开链接
    public static void openLink(String link) {
        if (J.empty(link)) {
            M.echo("空链接");
        } else {
            String linkType = UUrl.getType(link);
            if (linkType.equals("http") || linkType.equals("https")) {
                MFn.loadUrl(link, false);
            } else {
                LinkVv vv = new LinkVv();
                vv.setLink(link);
                vv.show();
            }
        }
    }

    /**
     * Only taglist and searchtag start parsing; for any other type nothing runs and the listener
     * is never called.
     */
    public static void parserView(Activity ctx,NrzItem item,boolean aCache, OnNrzViewPaserListener listener) {
        NrzParser parser = new NrzParser(ctx,item,listener);
        parser.aCache = aCache;
        switch (item.type) {
            case NrzType.searchtag:
                parser.searchtag();
                break;
            case NrzType.taglist:
                parser.tag();
                break;
        }
    }

    private static void parserTagList(Activity ctx,NrzItem item, OnViewListener listener) {



    }

}
