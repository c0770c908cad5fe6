/*
 * Builds a sample card named 栗子 that holds one 标签 block in 卡片 style. The block's value is a JSON
 * list of three link entries. Each call to inin builds a new CardItem, so callers can change the
 * result freely.
 */
package cn.nr19.mbrowser.ui.card;

import cn.nr19.mbrowser.fun.qz.core.item.O2Item;
import cn.nr19.mbrowser.ui.card.cardblock.CardTagStyle;
import cn.nr19.mbrowser.ui.card.cardblock.CardblockItem;
import cn.nr19.mbrowser.ui.card.cardblock.CardblockType;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片默认数据
 */
public class CardDefaultDataIninUtils {

    private CardItem nItem;

    // init
    public static CardItem inin(){
        return  new CardDefaultDataIninUtils().get();
    }

    private CardItem get() {
        return nItem;
    }

    public CardDefaultDataIninUtils(){
        nItem = new CardItem();
        nItem.name = "栗子";

        CardblockItem block = new CardblockItem();
        block.name = "栗子";
        block.type = CardblockType.标签;
        block.style = CardTagStyle.卡片;

        List<O2Item> ar = new ArrayList<>();
        ar.add(new O2Item( 2 ,"开发者博客","https://developer.example/"));
        ar.add(new O2Item( 2 ,"基本操作","https://developer.example/mbrowser/26.html"));
        ar.add(new O2Item( 2 ,"获取扩展","https://developer.example/29.html"));

        // The block value is the JSON form of this list, which CardPage.getTagView decodes back
        // into O2Item entries.
        block.value = new Gson().toJson( ar );

        nItem.child.add(block);
    }
}
