/*
 * A card is a display name plus an ordered list of blocks; CardPage stores it as JSON.
 */
package cn.nr19.mbrowser.ui.card;

import cn.nr19.mbrowser.ui.card.cardblock.CardblockItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡片
 */
public class CardItem  implements Serializable {
    // 数据
    public String name ;
    public List<CardblockItem> child = new ArrayList<>();
}
