/*
 * Builds menus of module choices as IListItem(id, name, description) lists and converts between
 * module ids and names. getModu lists three top-level groups, while the panel, list, function and
 * Ev getters pick entries whose ids and names also appear in getMouList. getMouList is the single
 * table both valueOf overloads search. Each call builds a new list, so changing a returned list
 * does not affect later calls.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core.mou;

import cn.nr19.mbrowser.fn.qm.mou.impl.QMType;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

public class QMTypeUtils implements QMType {

    //获取模块
    public static List<IListItem> getModu(){
        // These ids (0, 1, 2) number the groups and are separate from module ids, where 1 means
        // 普通列表 and 2 means 流标签.
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(0,"布局模块","美化布局"));
        list.add(new IListItem(1,"列表模块","..."));
        list.add(new IListItem(2,"功能模块","实现轻站功能"));
        return list;
    }


    //mou模块一
    public static List<IListItem> getMouList(){
        List<IListItem> list = new ArrayList<>();

        // Entry order sets the menu order and decides which entry valueOf finds first.
        list.add(new IListItem(8,"TAB面板","多标签方式展示多个模块"));
        list.add(new IListItem(23,"垂直面板","将多个模块一页垂直展示"));
        list.add(new IListItem(1,"普通列表","筛选和分页条可选择使用"));
        list.add(new IListItem(9,"综合列表","将多个普通列表数据合并展示"));
        list.add(new IListItem(15,"高级列表","综合批量查询 + 本地筛选"));

        list.add(new IListItem(2,"流标签","文本标签瀑布流"));
        list.add(new IListItem(5,"标签集","相当于自定义列表"));
        list.add(new IListItem(24,"标签集2","多个流标签"));

        list.add(new IListItem(11,"播放器","视频播放器，支持嵌入播放列表及简介"));
        list.add(new IListItem(22,"播放器②","视频播放器，固定样式"));

        list.add(new IListItem(4,"浏览框","网页浏览框"));
        list.add(new IListItem(7,"文本框","文本展示框，支持常用HTML1代码"));
        list.add(new IListItem(13,"旧图文阅读","图文阅读，支持漫画"));
        list.add(new IListItem(25,"小说","纯小说阅读器，替代旧阅读器"));
        // Shares id 25 with 小说 above it, so valueOf(25) yields 小说 while valueOf("小说②") still
        // returns 25.
        list.add(new IListItem(25,"小说②","阅读器①基础上增加信息接口"));
        list.add(new IListItem(29,"轻图文","简易图文"));
        list.add(new IListItem(30,"漫画","漫画图源阅读器"));
        list.add(new IListItem(27,"音乐歌单","推送歌单到音乐功能"));
        list.add(new IListItem(26,"音乐","推送音乐到播放器"));

        list.add(new IListItem(19,"Ev","自定义视图"));
        list.add(new IListItem(20,"Ev列表","基于自定义视图生成的列表"));
        return list;
    }

    //panel模块
    public static List<IListItem> getPanelModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(8,"TAB面板","多标签方式展示多个模块"));
        list.add(new IListItem(23,"垂直面板","将多个模块一页垂直展示"));
        return list;
    }

    //列表模块
    public static List<IListItem> getListModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(1,"普通列表","筛选和分页条可选择使用"));
        list.add(new IListItem(2,"流标签","文本标签瀑布流"));
        list.add(new IListItem(5,"标签集","将列表以块状展示"));
        list.add(new IListItem(24,"标签集2","多个流标签"));
        return list;
    }

    //功能模块
    public static List<IListItem> getFunModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(29,"轻图文","简易图文"));
        list.add(new IListItem(11,"播放器","视频播放器，支持嵌入播放列表及简介"));
        list.add(new IListItem(22,"播放器②","视频播放器，固定样式"));
        list.add(new IListItem(25,"小说","纯小说阅读器，替代旧阅读器"));
        list.add(new IListItem(30,"漫画","漫画图源阅读器"));
        list.add(new IListItem(4,"浏览框","网页浏览框"));
        list.add(new IListItem(7,"文本框","文本展示框，支持常用HTML代码"));
        list.add(new IListItem(27,"音乐歌单","推送歌单到音乐功能"));
        list.add(new IListItem(26,"音乐","推送音乐到播放器"));
        return list;
    }

    public static List<IListItem> getEvModu(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(19,"Ev","自定义视图"));
        return list;
    }

    /**
     * Names are compared exactly. A null or unknown name returns 0, an id no entry here uses. For
     * example, "TAB面板" gives 8 and "TAB" gives 0.
     */
    public static int valueOf(String name){
        for (IListItem i : getMouList()){
            if(i.name.equals(name)){
                return i.id;
            }
        }
        return 0;
    }

    /**
     * Ids absent here fall back to 普通列表 (id 1).
     */
    public static String valueOf(int id){
        // The first entry with a matching id wins, e.g. 8 gives TAB面板. An unknown name therefore
        // becomes 0 and then 普通列表.
        for (IListItem i : getMouList()){
            if(i.id == id){
                return i.name;
            }
        }
        return "普通列表";
    }
}
