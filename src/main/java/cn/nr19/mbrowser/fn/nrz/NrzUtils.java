/*
 * Turns one selected result, a list of name and value pairs, into an action: opening a video page,
 * a reader page, or a link. The video and reader paths build a new request from the selection's
 * url while copying mode, headers, user agent and cookie from the template, so later requests use
 * the same settings. Links are split by scheme: http and https load in the browser and other
 * schemes go to FunUtils.link.
 */
package cn.nr19.mbrowser.fn.nrz;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.fn.old.function.FunUtils;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.List;

public class NrzUtils {


    /**
     * name, img and url come from the selection, while the play_* rules come from the template;
     * keys outside these are ignored, and a repeated key keeps its last value. nItem.net must be
     * non-null.
     */
    public static void openVideos(NrzItem nItem, List<OItem> selectItem, boolean newWindow) {
        VideoItem vItem = new VideoItem();
        vItem.videoType = VideoType.msou;
        vItem.name = OItemUtils.getValue(selectItem,"name");
        vItem.img = OItemUtils.getValue(selectItem,"img");
        vItem.net = new NetItem();
        vItem.net.url = OItemUtils.getValue(selectItem,"url");
        //拷贝请求参数
        vItem.net.mode = nItem.net.mode;
        vItem.net.head = nItem.net.head;
        vItem.net.ua = nItem.net.ua;
        vItem.net.cookie = nItem.net.cookie;

        for (OItem item : nItem.vars) {
            switch (item.a) {
                case "play_sort":
                    vItem.e2_list_sort = item.v;
                    break;
                case "play_sort_name":
                    vItem.e2_list_sort_name = item.v;
                    break;
                case "play_list":
                    vItem.e2_list_item = item.v;
                    break;
                case "play_name":
                    vItem.e2_list_item_name = item.v;
                    break;
                case "play_url":
                    vItem.e2_list_item_url = item.v;
                    break;
            }
        }

        Manager.load_video(vItem,newWindow);
    }

    /**
     * When several url entries exist the last one wins; with none, a message is shown and nothing
     * opens.
     */
    public static void openItemBase(List<OItem> selectItem, boolean in, boolean def) {
        String url = null;
        for (OItem oItem : selectItem) {
            if( oItem.a.equals("url") ){
                url = oItem.v;
            }
        }
        if( url == null ){
            App.echo("链接为空");
            return;
        }
        String type = UUrl.getType(url);
        if( type.equals("http") || type.equals("https") ){
            // With in set, the http or https address is only shown in a text dialog instead of
            // being loaded.
            if( in )
                DiaTools.text(App.getAty(),url);
            else Manager.load(url);
            return;
        }

        // Schemes other than http and https, for example a custom app scheme, go to FunUtils.link.
        FunUtils.link(App.getAty(),url);
    }

    /*打开阅读器*/
    public static void openRead(NrzItem item, List<OItem> selectItem, boolean openWindow) {
        ReadItem readItem = new ReadItem();
        readItem.qnHost = new QmHost();
        // The whole selection is handed to the reader as its variables, not only the url.
        readItem.qnHost.vars = selectItem;
        readItem.qnHost.net = new NetItem();
        readItem.qnHost.net.url = OItemUtils.getValue(selectItem,"url");
        //拷贝请求参数
        readItem.qnHost.net.mode = item.net.mode;
        readItem.qnHost.net.head = item.net.head;
        readItem.qnHost.net.ua = item.net.ua;
        readItem.qnHost.net.cookie = item.net.cookie;

        for (OItem o : item.vars) {
            switch (o.a) {
                case "r_sort_list":
                    readItem.r_list = o.v;
                    break;
                case "r_sort_name":
                    readItem.r_l_name = o.v;
                    break;
                case "r_sort_url":
                    // Only the chapter URL rule is trimmed; the other rules are stored as given.
                    readItem.r_l_url = J.trim(o.v);
                    break;
                case "r_text":
                    readItem.r_t_text = o.v;
                    break;
                case "r_next":
                    readItem.r_t_next = o.v;
                    break;
            }
        }

        // openWindow opens the reader in a new window; otherwise it is added as a page.
        if(openWindow){
            Manager.nBrowser.addWindow(ReadPage.newItem(readItem));
        } else {
            Manager.nBrowser.addPage(ReadPage.newItem(readItem));
        }
    }

    /**
     * Same scheme split as openItemBase, but without the dialog option; an empty link only shows a
     * message.
     */
    public static void openLink(String link) {
        if( J.empty(link) ) {
            App.echo("空链接");
            return;
        }
        String type = UUrl.getType(link);
        if( type.equals("http") || type.equals("https") ){
            Manager.load(link);
        } else {
            FunUtils.link(App.getAty(),link);
        }
    }
}
