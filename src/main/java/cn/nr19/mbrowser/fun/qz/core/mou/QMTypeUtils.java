/*
 * Builds menu entries that pair each module type code with a display name and a short description,
 * grouped into layout, list, function and custom-view sets. getMouList is the full catalogue, and
 * the two valueOf lookups scan it to translate between a display name and its code. Each call
 * builds a new list, so callers can change what they receive without affecting later calls.
 */
package cn.nr19.mbrowser.fun.qz.core.mou;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

public class QMTypeUtils implements QMType {
    /**
     * Top-level categories numbered 0 to 3; these ids index categories and are not module type
     * codes.
     */
    public static List<ItemList> getModu(){
        List<ItemList> types;
        //模块
        types = new ArrayList<>();
        types.add(new ItemList(0, "布局模块", "美化界面"));
        types.add(new ItemList(1, "列表模块", "..."));

        types.add(new ItemList(2, "功能模块", "实现轻站功能"));
        types.add(new ItemList(3, "Ev", "自定义视图类"));
        return types;
    }
    /**
     * Full catalogue in menu order; the literal ids match QMType codes, so 8 is TABPANEL, 1 LIST,
     * 2 TLIST, 4 WEB, 7 TEXT and 3 READ.
     */
    public static List<ItemList> getMouList(){
        List<ItemList> mouList;
        mouList = new ArrayList<>();

        //--布局--
        mouList.add(new ItemList(8, "TAB面板", "多标签方式展示多个模块"));
        mouList.add(new ItemList(VERTICAL, "垂直面板", "将多个模块一页垂直展示"));
        //--列表
        mouList.add(new ItemList(1, "普通列表", "筛选和分页条可选择使用"));
        mouList.add(new ItemList(E2FALL, "综合列表", "将多个普通列表数据合并展示"));
        mouList.add(new ItemList(E2AList, "高级列表", "综合批量查询 + 本地筛选"));
        mouList.add(new ItemList(2, "流标签", "文本标签瀑布流"));
        mouList.add(new ItemList(SLIST, "标签集", "相当于自定义列表"));
        mouList.add(new ItemList(SLIST2, "标签集2", "多个流标签"));
        //--功能--
        mouList.add(new ItemList(PLAYER, "播放器", "视频播放器，支持嵌入播放列表及简介"));
        mouList.add(new ItemList(PLAYER2, "播放器②", "视频播放器，固定样式"));
        mouList.add(new ItemList(4, "浏览框", "网页浏览框"));
        mouList.add(new ItemList(7, "文本框", "文本展示框，支持常用HTML1代码"));
        mouList.add(new ItemList(READ2, "阅读器②", "图文阅读，支持漫画"));
        mouList.add(new ItemList(READ1, "阅读器①", "纯小说阅读器，替代旧阅读器"));
        //旧阅读器仍保留，请使用READ1
        mouList.add(new ItemList(3, "旧阅读器", "请使用阅读器①"));
        //自定义视图
        mouList.add(new ItemList(E2Ev, "Ev", "自定义视图"));
        mouList.add(new ItemList(E2EvList, "Ev列表", "基于自定义视图生成的列表"));
        return mouList;
    }
    /**
     * Subset holding only the two panel modules that show several modules at once.
     */
    public static List<ItemList> getPanelModu(){
        List<ItemList> types;
        //--布局--
        types = new ArrayList<>();

        types.add(new ItemList(8, "TAB面板", "多标签方式展示多个模块"));
        types.add(new ItemList(VERTICAL, "垂直面板", "将多个模块一页垂直展示"));
        return types;
    }

    /**
     * List modules only; the SLIST description here differs from the one in getMouList.
     */
    public static List<ItemList> getListModu(){
        List<ItemList> mouList;
        mouList = new ArrayList<>();

        //--列表--
        mouList.add(new ItemList(1, "普通列表", "筛选和分页条可选择使用"));
        mouList.add(new ItemList(2, "流标签", "文本标签瀑布流"));
        mouList.add(new ItemList(SLIST, "标签集", "将列表以块状展示"));
        mouList.add(new ItemList(SLIST2, "标签集2", "多个流标签"));
        return mouList;
    }

    /**
     * Function modules, with the old reader listed ahead of the two newer readers.
     */
    public static List<ItemList> getFunModu(){
        List<ItemList> mouList;
        mouList = new ArrayList<>();

        //--功能--
        mouList.add(new ItemList(PLAYER, "播放器", "视频播放器，支持嵌入播放列表及简介"));
        mouList.add(new ItemList(PLAYER2, "播放器②", "视频播放器，固定样式"));
        //旧阅读器仍保留，请使用READ1
        mouList.add(new ItemList(3, "旧阅读器", "请使用阅读器①"));
        mouList.add(new ItemList(READ1, "阅读器①", "纯小说阅读器，替代旧阅读器"));
        mouList.add(new ItemList(READ2, "阅读器②", "图文阅读，支持漫画"));
        mouList.add(new ItemList(4, "浏览框", "网页浏览框"));
        mouList.add(new ItemList(7, "文本框", "文本展示框，支持常用HTML1代码"));
        return mouList;
    }

    /**
     * 获取自定视图模块
     * @return List<ItemList>
     */
    public static List<ItemList> getEvModu(){
        List<ItemList> mouList;
        mouList = new ArrayList<>();
        mouList.add(new ItemList(E2Ev, "Ev", "自定义视图"));
        return mouList;
    }

    /**
     * Returns the code of the first catalogue entry with this display name, so 垂直面板 gives 23; an
     * unmatched or null name gives 0, which no QMType constant uses.
     */
    public static int valueOf(String name){
        for (ItemList i : getMouList()){
            if(i.name.equals(name)){
                return i.id;
            }
        }
        return 0;
    }
    /**
     * Reverse lookup by code, where the first entry with that id wins; a code missing from the
     * catalogue, such as 0 or E2Screen's 10, falls back to the name of the list module with code
     * 1.
     */
    public static String valueOf(int type){
        for (ItemList i : getMouList()){
            if(i.id == type){
                return i.name;
            }
        }
        return "普通列表";
    }

}
