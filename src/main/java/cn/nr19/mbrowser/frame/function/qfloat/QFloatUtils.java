/*
 * Helpers for the quick float buttons stored as QFloatItem rows. getFunList reads saved items in
 * position order and keeps those not hidden whose page type and url filters match the given page;
 * openItem later runs a chosen item by its action type, most actions going through Manager.
 * install_code imports one item from JSON, and the type tables with their value lookups convert
 * between type ids and display names. Only a WebPage yields a url, so url placeholders and url
 * filters depend on the current page being a web page.
 */
package cn.nr19.mbrowser.frame.function.qfloat;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.frame.function.msou.index.MsouPage;
import cn.nr19.mbrowser.frame.function.qz.edit.QRPage;
import cn.nr19.mbrowser.frame.function.qz.run.QNPage;
import cn.nr19.mbrowser.frame.function.video.VideoPage;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.page.home.HomePage;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class QFloatUtils {
    public static void openItem(QFloatItem item){

        if (item == null){
            App.echo("项目无效");
            return;
        }

        // Action types not listed here do nothing.
        switch (item.getOrType()){
            case QFloatItemType.adblockRecord:{
                if(App.aty != null){
                    App.aty.getNav().showAdblockRecordDialog();
                }
                break;
            }
            case QFloatItemType.addBookmark:{
                if(Manager.cur() != null) Manager.cur().addBookmark();
                break;
            }
            case QFloatItemType.refresh:{
                Manager.reload();
                break;
            }
            case QFloatItemType.noPicMode:{
                // Flips the stored no-picture flag, then Manager.onModeChange is called.
                boolean isNopic = MSetupUtils.get(MSetupNames.enableNoPicMode,false);
                MSetupUtils.set(MSetupNames.enableNoPicMode,!isNopic);
                Manager.onModeChange();
                break;
            }
            case QFloatItemType.resList:{
                Manager.load("dia:reslist");
                break;
            }
            case QFloatItemType.enableAdblock:{
                // The new setting is the opposite of the live Adg.enable flag, not of the stored
                // value; Adg.inin is called after it changes.
                MSetupUtils.set(MSetupNames.enableAdg, !Adg.enable);
                Adg.inin();
                break;
            }
            case QFloatItemType.openUrl: {
                // Each #URL# in the item's value becomes the current web page url, so "s?q=#URL#"
                // on page "p" loads "s?q=p"; on other pages the value is loaded unchanged,
                // placeholder included.
                String url = getPageUrl(Manager.cur());
                if(url != null){
                    url = item.getOrv().replace("#URL#",url);
                }else
                    url = item.getOrv();
                Manager.load(url);
                break;
            }
            case QFloatItemType.openPlayer:{
                parseOpenVideo(item);
                break;
            }
        }

    }

    private static void parseOpenVideo(QFloatItem item) {

        String url = getPageUrl(Manager.cur());
        // Without a web page url no video is opened.
        if(J.empty(url)){
            App.echo("未知URL");
            return;
        }

        VideoDataItem dataItem = new VideoDataItem();
        dataItem.videoType = VideoType.lists;
        dataItem.urls = new ArrayList<>();


        // An empty value plays the page url itself; otherwise the value is a JSON string array
        // whose entries each get #URL# replaced and empty ones skipped, so ["#URL#","m/#URL#"] on
        // page "p" gives ["p","m/p"]. Malformed JSON throws here, uncaught.
        if(J.empty(item.getOrv())){
            dataItem.urls.add(url);
        }else {
            //多地址
            List<String> orvList = new Gson().fromJson(item.getOrv(), new TypeToken<List<String>>(){}.getType());
            for (String  v: orvList) {
                if(J.empty(v)) continue;
                String _rv = v.replace("#URL#",url);
                dataItem.urls.add(_rv);
            }
        }

        dataItem.name = item.getName();
        Manager.load_video(dataItem,false);
    }

    private static String getPageUrl(Page page){
        if(page instanceof WebPage){
            return ((WebPage) page).getUrl();
        }
        return null;
    }

    public static List<IListItem> getFunList(Page page){

        // With float buttons off the list is empty and the database is not read.
        if (!MSetupUtils.get("enableFloatButton",false)) return new ArrayList<>();

        List<IListItem> items = new ArrayList<>();
        // Ascending position gives the button order.
        List<QFloatItem> list = LitePal.order("position asc").find(QFloatItem.class);
        for (QFloatItem item:list
             ) {
            if(item.isHide()) continue;
            if(!eqPage(page, item)) continue;
            IListItem _item = new IListItem();
            // Both id and sqlId take the database id.
            _item.id = item.getId();
            _item.name = item.getName();
            _item.sqlId = item.getId();
            items.add(_item);
        }
        return items;
    }

    private static boolean eqPage(Page page, QFloatItem item){
        // A null page matches nothing, even items for all page types.
        if (page == null) return false;
        if(item.getInType() == QFloatInType.all) return true;
        // Page kinds not checked below keep type 0 and so match no item beyond the all-page ones
        // already accepted.
        int type = 0;

        // 后面的判断优先
        if(page instanceof WebPage){
            type = QFloatInType.webview; // 网页
        }
        if(page instanceof HomePage){
            type = QFloatInType.home; // 首页
        }
        if(page instanceof MsouPage){
            type = QFloatInType.msou; // 搜索
        }
        if(page instanceof QNPage){
            type = QFloatInType.qn; // 轻站
        }
        if(page instanceof QRPage){
            type = QFloatInType.qr; // 轻站编辑页
        }
        if(page instanceof VideoPage){
            type = QFloatInType.video;
        }

        if(item.getInType() != type) return false;

         //地址判断
        if(item.getInv() != null && item.getInv().size() > 0){
            // With url filters set, the item matches only if the page's url contains at least one
            // filter as a substring, so filter "video" matches "site/video/1".
            String url = getPageUrl(page);
            if (J.empty(url)) return false;
            boolean is = false;
            for (String _url:item.getInv()){
                if(url.contains(_url)){
                    is = true;
                    break;
                }
            }
            if(is){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * The code is one QFloatItem in JSON; invalid JSON or a null result shows a message and saves
     * nothing.
     */
    public static void install_code(Context context, String code){
        QFloatItem item;
        try {
            item = new Gson().fromJson(code, QFloatItem.class);
        } catch (JsonParseException e) {
            item = null;
        }
        if(item == null){
            App.echo("项目不规范！");
            return;
        }
        // Setting the LitePal object id to -1 marks the item as unsaved, so save inserts a new row
        // instead of updating one.
        item.assignBaseObjId(-1);
        item.save();
        App.echo("导入完毕");
    }

    /**
     * Search, batch search and all-page types are not offered here.
     */
    public static List<IListItem> getInTypes(){
        List<IListItem> types = new ArrayList<>();
        types.add(new IListItem(QFloatInType.home,"首页"));
        types.add(new IListItem(QFloatInType.webview,"网页"));
        types.add(new IListItem(QFloatInType.video,"视频"));
        types.add(new IListItem(QFloatInType.qn,"轻站"));
        types.add(new IListItem(QFloatInType.qr,"轻站编辑页"));
        return types;
    }

    /**
     * The same two actions are returned whatever inType is.
     */
    public static List<IListItem> getOrTypes(int inType){
        List<IListItem> types = new ArrayList<>();
        types.add(new IListItem(QFloatItemType.openUrl, "打开网页"));
        types.add(new IListItem(QFloatItemType.openPlayer, "视频播放"));
        return types;
    }

    /**
     * Ids outside the table, such as the search type, return null.
     */
    public static String valueInType(int type){
        for (IListItem item:getInTypes()) {
            if(item.id == type)
                return item.name;
        }
        return null;
    }

    /**
     * An unknown name returns 0, which equals QFloatInType.all.
     */
    public static int valueInType(String name){
        for (IListItem item:getInTypes()) {
            if(item.name.equals(name))
                return item.id;
        }
        return 0;
    }

    public static String valueOrType(int type, int inType){
        for (IListItem item:getOrTypes(inType)) {
            if(item.id == type)
                return item.name;
        }
        return null;
    }

    /**
     * An unknown name returns 0, which is not one of the action ids.
     */
    public static int valueOrType(String name,int inType){
        for (IListItem item:getOrTypes(inType)) {
            if(item.name.equals(name))
                return item.id;
        }
        return 0;
    }
}
