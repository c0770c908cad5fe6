/*
 * Opens what a user picked from a parsed project, and starts a parse for the tag types. openVideos
 * and openRead build a target item from the picked entry's name, url and img. They add the
 * project's request settings and rule vars, then hand the item to Manager. openItemBase and
 * openLink send http(s) addresses to Manager.load and any other scheme to FunUtils.link.
 */
package cn.nr19.mbrowser.core.nrz;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.frame.function.FunUtils;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.List;

public class NrzUtils {

    /**
     * 打开视频项目
     */
    public static void openVideos( NrzItem nrzItem , List<OItem> list, boolean isNewWindow ) {
        VideoDataItem item = new VideoDataItem();
        item.videoType = VideoType.msou;
        item.name = OItemUtils.getValue(list,"name");
        item.img = OItemUtils.getValue(list,"img");

        // Only url comes from the entry; mode, head, ua and cookie are taken from the project's
        // request, so the detail page is fetched the same way as the list.
        item.net = new Netbug();
        item.net.url = OItemUtils.getValue(list,"url");
        item.net.mode = nrzItem.net.mode;
        item.net.head = nrzItem.net.head;
        item.net.ua = nrzItem.net.ua;
        item.net.cookie = nrzItem.net.cookie;

        // Each known play_ var is copied to its field; other keys are skipped, and a repeated key
        // keeps its last value.
        for ( OItem t : nrzItem.vars ){
            switch ( t.a ){
                case "play_sort":
                    item.e2_list_sort = t.v;
                    break;
                case "play_sort_name":
                    item.e2_list_sort_name = t.v;
                    break;
                case "play_list":
                    item.e2_list_item = t.v;
                    break;
                case "play_name":
                    item.e2_list_item_name = t.v;
                    break;
                case "play_url":
                    item.e2_list_item_url = t.v;
                    break;
            }
        }
        Manager.load_video(item,isNewWindow);
    }

    /**
     * 打开基础项目
     */
    public static void openItemBase(List<OItem> list, boolean only_view, boolean isNewWindow ) {
        String value = null;
        // The loop does not stop at a match, so the last url entry wins.
        for ( OItem t : list ){
            if( t.a.equals("url")){
                value = t.v;
            }
        }
        if( value == null ){
            App.echo("链接为空");
        } else {
            String type = UUrl.getType(value);
            // Anything that is not http or https goes to FunUtils.link even when only_view is set.
            if( !type.equals("http") && !type.equals("https")){
                FunUtils.link(value);
                return;
            }
            // only_view shows the address instead of loading it.
            if( only_view ) {
                App.echo2(value);
            } else {
                Manager.load(value);
            }
        }
    }

    /**
     * 打开阅读器项目
     */
    public static void openRead(NrzItem nrzItem , List<OItem> list, boolean isNewWindow) {
        Read1HostItem item = new Read1HostItem();
        item.url = OItemUtils.getValue(list,"url");
        item.name = OItemUtils.getValue(list,"name");
        // Same field mapping as openVideos, but the image goes into imgUrl and the url is set both
        // on the item and on its request.
        item.imgUrl = OItemUtils.getValue(list,"img");

        item.net = new Netbug();
        item.net.url = OItemUtils.getValue(list,"url");
        item.net.mode = nrzItem.net.mode;
        item.net.head = nrzItem.net.head;
        item.net.ua = nrzItem.net.ua;
        item.net.cookie = nrzItem.net.cookie;

        for ( OItem t : nrzItem.vars ){
            switch ( t.a ){
                case "r_sort_list":
                    item.r_sort_list = t.v;
                    break;
                case "r_sort_name":
                    item.r_sort_name = t.v;
                    break;
                case "r_sort_url":
                    // The chapter url rule is trimmed; the other rules are copied as they are.
                    item.r_sort_url = J.trim(t.v);
                    break;
                case "r_text":
                    item.r_text = t.v;
                    break;
                case "r_next":
                    item.r_next = t.v;
                    break;
            }
        }
        Manager.load_read(item,isNewWindow);
    }

    /**
     * 打开链接，非 http(s) 链接交给 FunUtils 处理
     * @param url
     */
    public static void openLink(String url) {
        // An empty address only shows a message.
        if( J.empty(url) ) {
            App.echo("空链接");
        } else {
            String type = UUrl.getType(url);
            if( !type.equals("http") && !type.equals("https")){
                FunUtils.link(url);
                return;
            }
            Manager.load(url);
        }
    }

    /**
     * 解析视图
     */
    public static void parserView(Activity activity, NrzItem nrzItem , boolean aCache , OnNrzViewPaserListener listener){
        NrzParser nParser = new NrzParser(activity,nrzItem,listener);
        // aCache is set before the parse starts because NrzParser.start reads it.
        nParser.aCache = aCache;
        // Only the searchtag and taglist types start a parse; for any other type the listener is
        // never called.
        switch ( nrzItem.type ){
            case NrzType.searchtag:
                nParser.searchtag();
                break;
            case NrzType.taglist: // 分类
                nParser.tag();
                break;
        }
    }

}
