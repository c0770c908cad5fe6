/*
 * Builds the fixed catalog of selectable module types as list items, each pairing a numeric type
 * id with a title and an optional description.
 */
package app.module.catalog;

import cn.nr19.u.view.list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 可选的模块类型列表。
 */
public final class ModuleCatalog {

    /**
     * Returns a new mutable list on every call, in display order. The two novel readers have
     * their own types, 25 and 28.
     */
    @NotNull
    public static List<IListItem> createItems() {
        // Ids are not sequential and not sorted, so callers must match an entry by its id, never
        // by its index in the list.
        List<IListItem> items = new ArrayList<>();

        // Container panels come first; the order of the adds below is the order the catalog
        // presents.
        items.add(new IListItem(8, "TAB面板", "多标签方式展示多个模块"));
        items.add(new IListItem(23, "垂直面板", "将多个模块一页垂直展示"));
        items.add(new IListItem(35, "垂直TAB面板", "多标签方式展示多个模块"));
        items.add(new IListItem(34, "搜索面板", ""));

        // List, tag, player, rich-text and slideshow kinds follow the panels.
        items.add(new IListItem(1, "普通列表", "筛选和分页条可选择使用"));
        items.add(new IListItem(9, "综合列表", "将多个普通列表数据合并展示"));
        items.add(new IListItem(15, "高级列表", "综合批量查询 + 本地筛选"));
        items.add(new IListItem(2, "流标签", "文本标签瀑布流"));
        items.add(new IListItem(5, "标签集", "相当于自定义列表"));
        items.add(new IListItem(24, "标签集2", "多个流标签"));
        items.add(new IListItem(22, "播放器", "视频播放器，固定样式"));
        items.add(new IListItem(32, "H5富文本", "HTML富文本，利用HTML代码实现自定义页面"));
        items.add(new IListItem(33, "幻灯片", ""));

        // Browsing and reader kinds.
        items.add(new IListItem(4, "浏览框", "网页浏览框"));
        items.add(new IListItem(13, "旧图文阅读", "图文阅读，支持漫画"));
        items.add(new IListItem(25, "小说", "纯小说阅读器，替代旧阅读器"));
        items.add(new IListItem(28, "小说②", "阅读器①基础上增加信息接口"));
        items.add(new IListItem(29, "轻图文", "简易图文"));
        items.add(new IListItem(30, "漫画", "漫画图源阅读器"));

        // Built with the two-argument constructor, so this entry has no description.
        items.add(new IListItem(7, "文本框"));
        items.add(new IListItem(19, "Ev", "自定义视图"));
        items.add(new IListItem(20, "Ev列表", "基于自定义视图生成的列表"));

        return items;
    }
}
