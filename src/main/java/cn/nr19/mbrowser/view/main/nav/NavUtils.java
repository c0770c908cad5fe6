/*
 * Static helpers that link nav button ids to icons, actions and the saved button layout.
 * getFunListIl and getFunImage map NavFunList ids to labels and icons, open dispatches an id to
 * browser or Manager actions, and set prepares a NavButtonView for an id. The layout is loaded
 * from settings into a shared static NavConfigItem on the first getButtonConfig call. If the
 * stored layout is unusable, a default is built and written back. setButtonConfig replaces the
 * cached copy without saving it.
 */
package cn.nr19.mbrowser.view.main.nav;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.card.CardDialog;
import cn.nr19.mbrowser.view.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.view.diapage.record.HistoryDialog;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavUtils {

    /**
     * 功能列表项
     */
    public static List<IListItem> getFunListIl() {
        // Pickable functions in display order; the ids match NavFunList and the icons match
        // getFunImage.
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(1, "多窗口", R.mipmap.ic_page));
        list.add(new IListItem(2, "后退", R.mipmap.ic_left2));
        list.add(new IListItem(10, "前进", R.mipmap.ic_right2));
        list.add(new IListItem(3, "首页", R.mipmap.ic_home));
        list.add(new IListItem(4, "菜单", R.mipmap.ic_menu));
        list.add(new IListItem(6, "小虫", R.mipmap.ic_voice));
        list.add(new IListItem(7, "刷新", R.mipmap.ic_refresh));
        list.add(new IListItem(8, "关闭", R.mipmap.ic_no));
        list.add(new IListItem(9, "卡片", R.mipmap.ic_card));
        list.add(new IListItem(16, "分享", R.mipmap.ic_share));
        list.add(new IListItem(11, "书签", R.mipmap.ic_menu_bookmark));
        list.add(new IListItem(12, "历史", R.mipmap.ic_menu_history));
        return list;
    }

    private static Map<Integer,Integer> getFunImage() {
        // A new map is built on every call; besides the pick-list ids it also maps 26 and 14.
        Map<Integer,Integer> map = new HashMap<>();
        map.put(1,R.mipmap.ic_page);
        map.put(2,R.mipmap.ic_left2);
        map.put(10,R.mipmap.ic_right2);
        map.put(3,R.mipmap.ic_home);
        map.put(4,R.mipmap.ic_menu);
        map.put(6,R.mipmap.ic_voice);
        map.put(7,R.mipmap.ic_refresh);
        map.put(8,R.mipmap.ic_no);
        map.put(9,R.mipmap.ic_card);
        map.put(16,R.mipmap.ic_share);
        map.put(11,R.mipmap.ic_menu_bookmark);
        map.put(12,R.mipmap.ic_menu_history);
        map.put(26,R.mipmap.ic_play);
        map.put(14,R.mipmap.ic_menu_download);
        return map;
    }

    /**
     * 按钮图标配置
     */
    public static int getFunButtomImageResid(int index) {
        // Looks up the icon for a function id, e.g. 7 gives ic_refresh.
        return getFunImage().get(index);
    }

    /**
     * 执行 Nav 按钮功能
     */
    public static void open(NavView nav,int index) {
        // Ids without a case, such as 5 or 13, do nothing. Both window ids open the window list,
        // skipped while App.getAty() is null.
        switch (index) {
            case NavFunList.多窗口:
            case NavFunList.多窗口带索引:
                if (App.getAty()==null) {
                    break;
                }
                nav.nBrowser.showWinList();

                break;
            case NavFunList.后退:
                Manager.goBack();
                break;
            case NavFunList.首页:
                Manager.goHome();
                break;
            case NavFunList.菜单:
                Manager.showMenu();
                break;
            case NavFunList.刷新:
                Manager.reload();
                break;
            case NavFunList.关闭:
                nav.nBrowser.delWindow(-1);
                break;
            case NavFunList.前进:
                Manager.goForward();
                break;
            case NavFunList.卡片:
                new CardDialog(nav.nBrowser.ctx()).show();
                break;
            case NavFunList.视频嗅探:
                // Only a WebPage has a video list; any other current page gets a message instead.
                if (Manager.cur() instanceof WebPage) {
                    ((WebPage)Manager.cur()).showVideoList();
                }else {
                    App.echo("没有事件");
                }
                break;
            case NavFunList.小虫:
                Manager.showBnr();
                break;
            case NavFunList.书签:
                new BookmarkDialog().show();
                break;
            case NavFunList.历史:
                new HistoryDialog().show();
                break;
        }
    }

    private static NavConfigItem nButtonConfig;

    /**
     * 事件是否存在
     */
    public static boolean eqEvenetItem(List<NavEventItem> ll,NavEventItem ee) {
        // Two items count as equal when type and bt both match; v is not compared.
        for (NavEventItem item:ll) {
            if (item.type==ee.type && item.bt == ee.bt) {
                return true;
            }
        }
        return false;
    }
    public static NavConfigItem getButtonConfig() {
        // Loads on first use; later calls return the cached nButtonConfig.
        if (nButtonConfig==null) {
            ininNavConfig();
        }
        return nButtonConfig;
    }
    public static void setButtonConfig(NavConfigItem nav) {
        NavUtils.nButtonConfig = nav;
    }

    /**
     * 按钮配置设置
     */
    private static void ininNavConfig() {
        try {
            // Parse errors are swallowed. An empty stored string makes Gson return null, which
            // falls through to the default below.
            String conf = MSetupUtils.get(MSetupNames.nav配置,"");
            nButtonConfig = new Gson().fromJson(conf,NavConfigItem.class);
        }catch (Exception e) {
        }
        // A parsed layout with u1 or v3 still zero, as when those keys are absent from the JSON,
        // counts as invalid and is replaced.
        if (nButtonConfig==null || nButtonConfig.u1==0 || nButtonConfig.v3==0) {
            //无有效配置时使用默认配置
            nButtonConfig = new NavConfigItem();
            nButtonConfig.u1= NavFunList.多窗口;
            nButtonConfig.u2=NavFunList.后退;
            nButtonConfig.u3=NavFunList.首页;
            nButtonConfig.u4=NavFunList.菜单;
            nButtonConfig.v1=NavFunList.后退;
            nButtonConfig.v2=NavFunList.刷新;
            nButtonConfig.v3=NavFunList.首页;
            nButtonConfig.v4=NavFunList.关闭;
            nButtonConfig.v5=NavFunList.前进;
            //创建事件
            nButtonConfig.event = new ArrayList<>();
            //默认事件
            NavEventItem v = new NavEventItem();
            v.type = NavEventType.嗅探到视频;
            v.bt=NavFunList.后退;
            nButtonConfig.event.add(v);

            // The default is saved, so the next load parses it instead of rebuilding it.
            MSetupUtils.set(MSetupNames.nav配置,new Gson().toJson(nButtonConfig));
        }
    }

    /**
     * Read once when the class loads, so set does not see a later change to the setting unless
     * this field is assigned.
     */
    public static boolean displayWindowNum = MSetupUtils.get("displayWindowNum",false);

    public static void set(NavButtonView btn,int i) {
        if (btn==null) {
            return;
        }
        // With the count shown, id 1 is built as the indexed type and its text is set to the
        // browser's window count through App.run. The icon is still looked up by the original id,
        // so i = 1 keeps ic_page.
        if (displayWindowNum && i==1) {
            btn.inin(NavFunList.多窗口带索引);
            App.run(activity -> {
                btn.setText(UText.to(activity.nBrowser.winSize()));
            });
        }else{
            btn.inin(i);
        }
        btn.setImageView(NavUtils.getFunButtomImageResid(i));
    }
}
