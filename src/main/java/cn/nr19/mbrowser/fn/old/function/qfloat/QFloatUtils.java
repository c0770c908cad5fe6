/*
 * Runs and lists the user's floating action items. getFunList reads every QFloatItem from LitePal
 * in position order and keeps the visible ones that eqPage matches against the current page.
 * openItem later runs an item by its action code through the Manager and the settings. The current
 * page's URL comes only from a WebPage and replaces the #URL# placeholder in item values.
 * install_code imports an item from JSON. The in-type and action-type tables back the lookups
 * between codes and display names.
 */
package cn.nr19.mbrowser.fn.old.function.qfloat;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.mbrowser.view.main.pageview.msou.MsouPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoPage;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class QFloatUtils {

    /**
     * Actions that need something missing return quietly: a current page for addBookmark, or an
     * activity for adblockRecord.
     */
    public static void openItem(QFloatItem item) {
        if (item == null) {
            App.echo("项目无效");
            return;
        }
        switch (item.getOrType()) {
            case QFloatItemType.refresh:
                Manager.reload();
                break;
            case QFloatItemType.addBookmark:
                if (Manager.cur() == null) return;
                Manager.cur().addBookmark();
                break;
            case QFloatItemType.resList:
                Manager.load("dia:reslist");
                break;
            case QFloatItemType.adblockRecord:
                if (App.getAty() == null) return;
                Manager.getBrowser().getNav().showAdblockRecordDialog();
                break;
            // Flips the stored no-picture flag, then calls Manager.onModeChange so pages pick up
            // the new value.
            case QFloatItemType.noPicMode: {
                boolean b = MSetupUtils.get(MSetupNames.enableNoPicMode, false);
                MSetupUtils.set(MSetupNames.enableNoPicMode, !b);
                Manager.onModeChange();
                break;
            }
            // Stores the inverse of the current Adg.enable, then calls Adg.inin to apply it.
            case QFloatItemType.enableAdblock:
                MSetupUtils.set(MSetupNames.enableAdg, !Adg.enable);
                Adg.inin();
                break;
            case QFloatItemType.openPlayer:
                parseOpenVideo(item);
                break;
            case QFloatItemType.openUrl: {
                Page page = Manager.cur();
                String cpath = getPageUrl(page);
                if (cpath != null) {
                    cpath = item.getOrv().replace("#URL#", cpath);
                } else {
                    cpath = item.getOrv();
                }
                Manager.load(cpath);
                break;
            }
        }
    }

    /**
     * Needs a URL from the current page, so it stops with a message on any page that is not a
     * WebPage. An empty item value plays that page URL. Otherwise the value is read as a JSON
     * string array, and each non-empty entry is added after its #URL# is replaced.
     */
    private static void parseOpenVideo(QFloatItem item) {
        Page page = Manager.cur();
        String u = getPageUrl(page);
        if ( J.empty(u) ) {
            App.echo("未知URL");
            return;
        }

        VideoItem v = new VideoItem();
        v.videoType = VideoType.lists;
        v.urls = new ArrayList<>();

        if (J.empty(item.getOrv())) {
            v.urls.add(u);
        } else {
            Gson gson = new Gson();
            List<String> list = gson.fromJson(item.getOrv(), new TypeToken<List<String>>() {
            }.getType());
            for (String uu : list) {
                if (J.empty(uu)) continue;
                String c = uu.replace("#URL#", u);
                v.urls.add(c);
            }
        }
        v.name = item.getName() ;
        Manager.load_video(v, false);
    }

    /**
     * Returns null for any page that is not a WebPage, including a null page.
     */
    private static String getPageUrl(Page page) {
        String u = null ;
        if ( page instanceof WebPage) {
            u = ((WebPage)page).getUrl() ;
        }
        return u ;
    }

    /**
     * Only the id and name of each kept item are copied into the result.
     */
    public static List<IListItem> getFunList(Page page) {
        List<IListItem> list = new ArrayList<>();
        List<QFloatItem> items = LitePal.order("position asc").find(QFloatItem.class);
        for ( QFloatItem item : items ) {
            if ( item.isHide() ) continue;
            if ( !eqPage(page,item) ) {
                continue;
            }
            IListItem i = new IListItem() ;
            i.id = item.getId() ;
            i.name = item.getName() ;
            list.add(i) ;
        }
        return list ;
    }

    private static boolean eqPage(Page page, QFloatItem item) {
        if ( page == null ) return false ;
        if ( item.getInType() == QFloatInType.all ) return true ;
        int type = 0 ;
        if ( page instanceof WebPage ) {
            type = QFloatInType.webview ;
        }
        if ( page instanceof HomePage ) {
            type = QFloatInType.home ;
        }
        if ( page instanceof MsouPage ) {
            type = QFloatInType.msou ;
        }
        if ( page instanceof VideoPage ) {
            type = QFloatInType.video ;
        }
        if ( item.getInType() != type ) return false ;

        if ( item.getInv() != null && item.getInv().size() > 0 ) {
            String u = getPageUrl(page);
            if ( J.empty(u) ) return false ;
            boolean hasV = false ;
            for ( String v : item.getInv() ) {
                if ( u.contains(v) ) {
                    hasV = true ;
                    break;
                }
            }
            return hasV ;
        }

        return true;
    }

    /**
     * A null result, such as from empty input or malformed JSON, is rejected.
     */
    public static void install_code(Context ctx, String code) {
        Gson gson = new Gson() ;
        QFloatItem item;
        try {
            item = gson.fromJson(code,QFloatItem.class);
        } catch (JsonParseException e) {
            item = null;
        }
        if ( item == null ) {
            App.echo("项目不规范！");
            return;
        }
        // Overwrites any id carried in the imported JSON before the item is saved.
        item.assignBaseObjId(-1);
        item.save();
        App.echo("导入完毕");
    }

    /**
     * Omits all, msou and batchsearch, so those codes have no display name in the lookups below.
     */
    public static List<IListItem> getInTypes() {
        List<IListItem> list = new ArrayList<>() ;
        list.add(new IListItem(QFloatInType.home,"首页"));
        list.add(new IListItem(QFloatInType.webview,"网页"));
        list.add(new IListItem(QFloatInType.video,"视频"));
        list.add(new IListItem(QFloatInType.qn,"轻站"));
        list.add(new IListItem(QFloatInType.qr,"轻站编辑页"));
        return list ;
    }

    /**
     * The type argument is not read, so every call returns the same two entries.
     */
    public static List<IListItem> getOrTypes(int type) {
        List<IListItem> list = new ArrayList<>() ;
        list.add(new IListItem(QFloatItemType.openUrl,"打开网页"));
        list.add(new IListItem(QFloatItemType.openPlayer,"视频播放"));
        return list ;
    }

    /**
     * Returns null for a code that is not in getInTypes.
     */
    public static String valueInType(int type) {
        for ( IListItem it : getInTypes() ) {
            if ( it.id == type ) {
                return it.name ;
            }
        }
        return null ;
    }

    /**
     * An unknown name returns 0, which is the code for all.
     */
    public static int valueInType(String name) {
        for ( IListItem it : getInTypes() ) {
            if ( it.name.equals(name) ) {
                return it.id ;
            }
        }
        return 0 ;
    }

    public static String valueOrType(int type, int itId) {
        for ( IListItem it : getOrTypes(itId) ) {
            if ( it.id == type ) {
                return it.name ;
            }
        }
        return null ;
    }

    /**
     * An unknown name returns 0, which matches no action code in QFloatItemType.
     */
    public static int valueOrType(String name, int itId) {
        for ( IListItem it : getOrTypes(itId) ) {
            if ( it.name.equals(name) ) {
                return it.id ;
            }
        }
        return 0 ;
    }

}
