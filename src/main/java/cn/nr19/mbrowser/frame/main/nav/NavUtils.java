/*
 * Maps NavFunList codes to list entries, icons and actions. getFunListIl builds twelve entries
 * with labels and icons. getFunImage holds the same icons plus 视频嗅探 and 下载. open sends a code to
 * Manager, the activity in App.aty, or a dialog. eqEvenetItem checks list membership by type and
 * bt.
 */
package cn.nr19.mbrowser.frame.main.nav;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.diapage.card.CardDialog;
import cn.nr19.mbrowser.frame.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.frame.diapage.record.HistoryDialog;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavUtils {

    /**
     * 获取导航功能列表
     *
     * */
    public static List<IListItem> getFunListIl(){
        // Entries keep the order they are added, and each pairs a NavFunList code with its label
        // and icon.
        List<IListItem> list = new ArrayList<>();

        list.add(new IListItem(NavFunList.多窗口  ,"多窗口" ,R.mipmap.ic_page));
        list.add(new IListItem(NavFunList.后退  ,"后退" ,R.mipmap.ic_left2));
        list.add(new IListItem(NavFunList.前进  ,"前进" ,R.mipmap.ic_right2));
        list.add(new IListItem(NavFunList.首页  ,"首页" ,R.mipmap.ic_home));
        list.add(new IListItem(NavFunList.菜单  ,"菜单" ,R.mipmap.ic_menu));
        list.add(new IListItem(NavFunList.小虫  ,"小虫" ,R.mipmap.ic_voice));
        list.add(new IListItem(NavFunList.刷新  ,"刷新" ,R.mipmap.ic_refresh));
        list.add(new IListItem(NavFunList.关闭  ,"关闭" ,R.mipmap.ic_no));
        list.add(new IListItem(NavFunList.卡片  ,"卡片" ,R.mipmap.ic_card));
        list.add(new IListItem(NavFunList.分享  ,"分享" ,R.mipmap.ic_share));
        list.add(new IListItem(NavFunList.书签  ,"书签" ,R.mipmap.ic_menu_bookmark));
        list.add(new IListItem(NavFunList.历史  ,"历史" ,R.mipmap.ic_menu_history));
        return list;
    }

    /**
     * A new map is built on every call.
     */
    private static Map<Integer,Integer> getFunImage(){
        Map<Integer,Integer> m = new HashMap<>();
        m.put(NavFunList.多窗口 ,R.mipmap.ic_page );
        m.put(NavFunList.后退 ,R.mipmap.ic_left2 );
        m.put(NavFunList.前进 ,R.mipmap.ic_right2 );
        m.put(NavFunList.首页 ,R.mipmap.ic_home );
        m.put(NavFunList.菜单 ,R.mipmap.ic_menu );
        m.put(NavFunList.小虫 ,R.mipmap.ic_voice );
        m.put(NavFunList.刷新 ,R.mipmap.ic_refresh );
        m.put(NavFunList.关闭 ,R.mipmap.ic_no );
        m.put(NavFunList.卡片 ,R.mipmap.ic_card );
        m.put(NavFunList.分享 ,R.mipmap.ic_share );
        m.put(NavFunList.书签 ,R.mipmap.ic_menu_bookmark );
        m.put(NavFunList.历史 ,R.mipmap.ic_menu_history );
        m.put(NavFunList.视频嗅探 ,R.mipmap.ic_play );
        m.put(NavFunList.下载  ,R.mipmap.ic_menu_download);
        return m;
    }

    public static int getFunButtomImageResid(int fun){
        // The looked-up Integer is unboxed, so a code with no icon, such as 隐藏 or 设置, gives null
        // and throws NullPointerException.
        return getFunImage().get(fun);
    }

    /**
     * Codes without a case, such as 分享, 下载 or 隐藏, match nothing and do nothing.
     */
    public static void open(NavView view,int type){
        switch (type) {
            case NavFunList.小虫: {
                Manager.showBnr();
                break;
            }
            case NavFunList.多窗口: {
                // Returns without action when no activity is set.
                if (App.aty == null) return;
                App.aty.showWindowList();
                break;
            }
            case NavFunList.菜单: {
                Manager.showMenu();
                break;
            }
            case NavFunList.后退: {
                Manager.goBack();
                break;
            }
            case NavFunList.前进: {
                Manager.goForward();
                break;
            }
            case NavFunList.刷新: {
                Manager.reload();
                break;
            }
            case NavFunList.关闭: {
                App.aty.delWindow(-1);
                break;
            }
            case NavFunList.卡片: {
                new CardDialog().show();
                break;
            }
            case NavFunList.书签: {
                new BookmarkDialog().show();
                break;
            }
            case NavFunList.历史: {
                new HistoryDialog().show();
                break;
            }
            case NavFunList.首页:{
                Manager.goHome();
                break;
            }
            case NavFunList.视频嗅探:{
                // Only a WebPage can list sniffed videos; for any other current page a message is
                // shown through App.echo.
                if (!(Manager.cur() instanceof WebPage)) {
                    App.echo("没有事件");
                    break;
                }
                ((WebPage)Manager.cur()).showVideoList();
                break;
            }
        }
    }

    /**
     * A linear scan that returns true on the first entry with equal type and bt; v is not
     * compared, and an empty list returns false.
     */
    public static boolean eqEvenetItem(List<NavEventItem> list, NavEventItem v) {
        for (NavEventItem ni : list) {
            if (ni.type == v.type && ni.bt == v.bt) {
                return true;
            }
        }
        return false;
    }

}
