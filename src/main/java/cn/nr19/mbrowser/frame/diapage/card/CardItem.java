/*
 * Serializable card model holding a name and an ordered list of blocks, stored as Gson JSON in
 * CardSql.value.
 */
package cn.nr19.mbrowser.frame.diapage.card;

import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardItem implements Serializable {

    public String name;

    public List<CardblockItem> child = new ArrayList<>();

}
