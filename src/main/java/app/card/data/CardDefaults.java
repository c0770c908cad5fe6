/*
 * Supplies fixed setup data for cards: an editable field list of five entries, each with a key, a
 * display label and a number, and a map from the card type codes 0 to 7 to their display labels.
 * Each call builds new collections, so a caller may change what it gets without affecting later
 * calls.
 */
package app.card.data;

import cn.nr19.u.view.list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class CardDefaults {
    @NotNull
    public static final List<EdListItem> getItems() {
        List<EdListItem> items = new ArrayList<>();
        // The keys list, name, msg, img and url are the same signs that the card search reads from
        // a source's vars.
        items.add(new EdListItem("list", "列表项", 5));
        items.add(new EdListItem("name", "标题", 2));
        items.add(new EdListItem("msg", "简介", 2));
        items.add(new EdListItem("img", "图片", 4));
        items.add(new EdListItem("url", "地址", 3));
        return items;
    }

    @NotNull
    public static final Map<Integer, String> getTypes() {
        Map<Integer, String> types = new HashMap<>();
        types.put(0, "单列表");
        types.put(1, "单列表无图");
        types.put(2, "视频");
        types.put(3, "阅读器");
        types.put(4, "单网站");
        types.put(5, "标签集");
        types.put(6, "文本");
        types.put(7, "搜索标签");
        return types;
    }
}
