/*
 * Maps the numeric button functions saved in the navigation config to labels, icons and actions.
 * getFunListIl is the single table of number, label and icon, and getFunButtomImageResid searches
 * it. open runs the action for a number through App.control(), the FootNav passed in, or a new
 * dialog. eqEvenetItem finds whether a list already holds an event for the same type and button.
 */
package cn.nr19.mbrowser.app.data.nav;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.download.DownloadVv;
import cn.nr19.mbrowser.ui.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.ui.diapage.record.HistoryVv;
import cn.nr19.mbrowser.ui.main.foot.FootNav;
import cn.nr19.mbrowser.ui.page.web.EWebPage;

import java.util.ArrayList;
import java.util.List;

/*
    导航按钮功能
*/
public class NavUtils {

    // 功能编号 (与配置中保存的值一致)
    private static final int 多窗口 = 1;
    /**
     * These numbers are the values kept in the saved config, so changing one remaps buttons
     * already saved; open does nothing for numbers not listed, such as 5, 9 or 13.
     */
    private static final int 后退 = 2;
    private static final int 首页 = 3;
    private static final int 菜单 = 4;
    private static final int 小虫 = 6;
    private static final int 刷新 = 7;
    private static final int 关闭 = 8;
    private static final int 前进 = 10;
    private static final int 书签 = 11;
    private static final int 历史 = 12;
    private static final int 下载 = 14;
    private static final int 视频嗅探 = 26;

    /**
     * 获取导航功能列表，id 为功能编号，z 为图标
     */
    public static List<ItemList> getFunListIl(){
        // Built anew on each call. List order differs from number order: forward (10) comes right
        // after back (2).
        List<ItemList> list = new ArrayList<>();
        list.add(new ItemList(多窗口, "多窗口", R.mipmap.ic_page));
        list.add(new ItemList(后退, "后退", R.mipmap.ic_left2));
        list.add(new ItemList(前进, "前进", R.mipmap.ic_right2));
        list.add(new ItemList(首页, "首页", R.mipmap.ic_home));
        list.add(new ItemList(菜单, "菜单", R.mipmap.ic_menu));
        list.add(new ItemList(小虫, "小虫", R.mipmap.ic_voice));
        list.add(new ItemList(刷新, "刷新", R.mipmap.ic_refresh));
        list.add(new ItemList(关闭, "关闭", R.mipmap.ic_no));
        list.add(new ItemList(书签, "书签", R.mipmap.ic_menu_bookmark));
        list.add(new ItemList(历史, "历史", R.mipmap.ic_menu_history));
        list.add(new ItemList(下载, "下载", R.mipmap.ic_menu_download));
        list.add(new ItemList(视频嗅探, "视频嗅探", R.mipmap.ic_play));
        return list;
    }

    // 功能的图标，未知功能返回 0
    public static int getFunButtomImageResid(int fun){
        // Linear search of a freshly built list; an unknown number such as 5 yields 0.
        for (ItemList il : getFunListIl()) {
            if (il.id == fun) return il.z;
        }
        return 0;
    }

    public static void open(FootNav nav, int fun){
        // There is no default branch, so an unknown number does nothing. Only the menu function
        // uses the FootNav argument.
        switch (fun) {
            case 多窗口: App.control().showWindowList(); break;
            case 后退: App.control().goBack(); break;
            case 前进: App.control().goForward(); break;
            case 首页: App.control().goHome(); break;
            case 菜单: nav.showMenu(); break;
            case 小虫: MUi.showBug(); break;
            case 刷新: App.control().reload(); break;
            case 关闭: App.control().delWindows(); break;
            case 书签: new BookmarkDialog().show(); break;
            case 历史: new HistoryVv().show(); break;
            case 下载: new DownloadVv().show(); break;
            case 视频嗅探:
                // Video sniffing works only when the current page is an EWebPage; any other page
                // just shows a message.
                if (App.control().cut() instanceof EWebPage) {
                    ((EWebPage) App.control().cut()).showVideoList();
                } else {
                    M.echo("没有事件");
                }
                break;
        }
    }

    // 列表中是否已有同类型同按钮的事件
    public static boolean eqEvenetItem(List<NavEventItem> list, NavEventItem v){
        // Two events count as the same when type and bt match, and v is not compared; {type 1, bt
        // 2, v "a"} matches {type 1, bt 2, v "b"}.
        for (NavEventItem ni : list) {
            if (ni.type == v.type && ni.bt == v.bt) return true;
        }
        return false;
    }
}
