/*
 * Builds the default card page that the dialog saves and shows when storage holds no pages: one
 * CardItem named "卡片" with two tag blocks. Each block turns a map of label-to-target pairs into
 * O2Item entries and stores that list as Gson JSON text in its value field. The constructor does
 * all the building, and the static inin() makes a new instance and returns its item, so each call
 * gives a fresh, independent object.
 */
package cn.nr19.mbrowser.frame.diapage.card;

import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardTagStyle;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockItem;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockType;
import cn.nr19.u.item.O2Item;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDefaultDataIninUtils {

    /**
     * Filled only by the constructor; get() hands back this same instance.
     */
    private CardItem nItem = new CardItem();

    public static CardItem inin() {
        return new CardDefaultDataIninUtils().get();
    }

    private CardItem get() {
        return nItem;
    }

    public CardDefaultDataIninUtils() {
        nItem.name = "卡片";

        /* 标签1 */
        Map<String, String> map1 = new HashMap<>();

        map1.put("源仓库", "http://repo.example/mliulanqi/qingzhan/index.html");
        map1.put("交流社区", "http://forum.example");
        map1.put("轻脚本", "http://via-app.cn/");
        map1.put("开发者","https://developer.example/");

        List<O2Item> list1 = new ArrayList<>();

        // HashMap iteration order is not the put order, so entries land in the JSON list in hash
        // order. Each entry becomes an O2Item whose first argument is 2.
        for(String t: map1.keySet()) {
            list1.add(new O2Item(2,t,map1.get(t)));
        }

        CardblockItem item = new CardblockItem();
        item.name = "例子1";
        item.type = CardblockType.标签;
        item.style = CardTagStyle.卡片;
        // The block keeps the list as JSON text rather than as objects, so whoever reads value
        // must parse it back into O2Item entries.
        item.value = new Gson().toJson(list1);

        nItem.child.add(item);


        /* 标签2 */
        Map<String, String> map2 = new HashMap<>();

        map2.put("编辑小导航", "http://forum.example/?thread-6.htm");
        map2.put("轻站开发教程", "http://forum.example/?thread-10.htm");
        map2.put("轻站基础用法", "http://forum.example/?thread-8.htm");
        map2.put("关于小虫", "http://forum.example/?thread-21.htm");
        map2.put("切换搜索引擎", "http://forum.example/?thread-11.htm");
        // This target repeats the one above, but the keys differ, so both entries are kept; a
        // repeated key would replace the earlier value instead.
        map2.put("添加网页引擎", "http://forum.example/?thread-11.htm");
        map2.put("创建聚合引擎", "http://forum.example/?thread-12.htm");
        map2.put("快搜引擎开发", "http://forum.example/?thread-13.htm");
        map2.put("切换默认下载器", "http://forum.example/?thread-17.htm");
        map2.put("创建新的卡片", "http://forum.example/?thread-7.htm");
        // Unlike the other entries, this value is a "dia:>>" prefix followed by plain text rather
        // than a web address.
        map2.put("嗷呜~", "dia:>>"+"正如你所见，本页面也和M的其它功能一样，也是可以自定义的。\n\n" +
                "你可以点击这些版块的标题，如[版块例子]进行删除或者定义本版块的内容。没个子版块都能混加网站、快捷轻站、搜索引擎或者定义个弹窗，也能是自动连接书签、历史，亦或者利用小虫获取网络上的数据。\n\n" +
                "这里就不一一说明了，如果想要更多的用法，就得去看看帮助了。\n\n" +
                "本软件虽然在网页浏览方面做的不是很好，但是类似本页面这种的自定义的高效快捷的功能还是挺多的，如快搜轻站还有小虫等等。");

        List<O2Item> list2 = new ArrayList<>();

        for(String t: map2.keySet()) {
            list2.add(new O2Item(2,t,map2.get(t)));
        }

        CardblockItem item2 = new CardblockItem();
        item2.name = "例子2";
        item2.type = CardblockType.标签;
        // The second block uses the default tag style, where the first uses the card style.
        item2.style = CardTagStyle.默认;
        item2.value = new Gson().toJson(list2);

        nItem.child.add(item2);
    }

}
