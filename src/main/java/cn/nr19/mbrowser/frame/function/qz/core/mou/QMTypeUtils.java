/*
 * Builds the menus of module choices and converts between module ids and names. Each menu entry is
 * an IListItem holding a QMType id, a Chinese name and a short description. getModu lists three
 * categories with ids 0 to 2 instead of QMType ids. The panel, list, function and Ev getters
 * return subsets of getMouList's ids, though some descriptions differ. getMouList is the full set
 * that the two valueOf methods search, and every getter returns a new list on each call.
 */
package cn.nr19.mbrowser.frame.function.qz.core.mou;

import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

public class QMTypeUtils implements QMType {

    /**
     * Ids 0, 1 and 2 here are category indexes, not module types, even though 1 and 2 equal LIST
     * and TLIST numerically.
     */
    public static List<IListItem> getModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(0,"布局模块","美化布局"));
        list.add(new IListItem(1,"列表模块","..."));
        list.add(new IListItem(2,"功能模块","实现轻站功能"));
        return list;
    }

    /**
     * Both valueOf methods search only this list. MUSIC and MUISCLIST are included, so
     * both convert by id and by name. Each call builds a new list, so
     * callers may change it.
     */
    public static List<IListItem> getMouList(){
        List<IListItem> list = new ArrayList<>();

        // Insertion order is display order: panels, lists, players, web and text, music, readers,
        // then Ev views.
        list.add(new IListItem(TABPANEL,"TAB面板","多标签方式展示多个模块"));
        list.add(new IListItem(VERTICAL,"垂直面板","将多个模块一页垂直展示"));

        list.add(new IListItem(LIST,"普通列表","筛选和分页条可选择使用"));
        list.add(new IListItem(E2FALL,"综合列表","将多个普通列表数据合并展示"));
        list.add(new IListItem(E2AList,"高级列表","综合批量查询 + 本地筛选"));
        list.add(new IListItem(TLIST,"流标签","文本标签瀑布流"));
        list.add(new IListItem(SLIST,"标签集","相当于自定义列表"));
        list.add(new IListItem(SLIST2,"标签集2","多个流标签"));

        list.add(new IListItem(PLAYER,"播放器","视频播放器，支持嵌入播放列表及简介"));
        list.add(new IListItem(PLAYER2,"播放器②","视频播放器，固定样式"));
        list.add(new IListItem(WEB,"浏览框","网页浏览框"));
        list.add(new IListItem(TEXT,"文本框","文本展示框，支持常用HTML1代码"));

        list.add(new IListItem(MUISCLIST,"音乐歌单","推送歌单到音乐功能"));
        list.add(new IListItem(MUSIC,"音乐","推送音乐到播放器"));

        list.add(new IListItem(READ2,"阅读器②","图文阅读，支持漫画"));
        list.add(new IListItem(READ1,"阅读器①","纯小说阅读器，替代旧阅读器"));

        list.add(new IListItem(E2Ev,"Ev","自定义视图"));
        list.add(new IListItem(E2EvList,"Ev列表","基于自定义视图生成的列表"));
        return list;
    }


    /**
     * Only the two container types that show several modules at once.
     */
    public static List<IListItem> getPanelModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(TABPANEL,"TAB面板","多标签方式展示多个模块"));
        list.add(new IListItem(VERTICAL,"垂直面板","将多个模块一页垂直展示"));
        return list;
    }

    /**
     * Omits E2FALL and E2AList, and the SLIST description here differs from the one in getMouList.
     */
    public static List<IListItem> getListModu(){
        List<IListItem> list = new ArrayList<>();

        list.add(new IListItem(LIST,"普通列表","筛选和分页条可选择使用"));
        list.add(new IListItem(TLIST,"流标签","文本标签瀑布流"));
        list.add(new IListItem(SLIST,"标签集","将列表以块状展示"));
        list.add(new IListItem(SLIST2,"标签集2","多个流标签"));
        return list;
    }

    /**
     * Lists READ1 before READ2, the reverse of getMouList, and gives READ1 and TEXT shorter
     * descriptions.
     */
    public static List<IListItem> getFunModu(){
        List<IListItem> list = new ArrayList<>();

        list.add(new IListItem(PLAYER,"播放器","视频播放器，支持嵌入播放列表及简介"));
        list.add(new IListItem(PLAYER2,"播放器②","视频播放器，固定样式"));

        list.add(new IListItem(READ1,"阅读器①","小说阅读器"));
        list.add(new IListItem(READ2,"阅读器②","图文阅读，支持漫画"));
        list.add(new IListItem(WEB,"浏览框","网页浏览框"));
        list.add(new IListItem(TEXT,"文本框","文本展示框，支持常用HTML代码"));

        list.add(new IListItem(MUISCLIST,"音乐歌单","推送歌单到音乐功能"));
        list.add(new IListItem(MUSIC,"音乐","推送音乐到播放器"));
        return list;
    }

    /**
     * Holds only E2Ev; E2EvList is not offered here.
     */
    public static List<IListItem> getEvModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(E2Ev,"Ev","自定义视图"));
        return list;
    }

    /**
     * Linear search by exact name, so "播放器" gives PLAYER (11); an unknown or null name returns 0,
     * which is no QMType id.
     */
    public static int valueOf(String name){
        for (IListItem item:getMouList())
            if (item.name.equals(name))
                return item.id;
        return 0;
    }

    /**
     * An unknown id falls back to the LIST name, so valueOf(valueOf(99)) yields 1, not 99.
     */
    public static String valueOf(int id){
        for (IListItem item:getMouList())
            if (item.id==id)
                return item.name;
        return "普通列表";
    }

}
