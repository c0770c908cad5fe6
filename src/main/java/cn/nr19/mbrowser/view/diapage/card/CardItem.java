package cn.nr19.mbrowser.view.diapage.card;

import cn.nr19.mbrowser.view.diapage.card.cardblock.CardblockItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 页面数据
public class CardItem implements Serializable {
    // 页面名称
    public String name;
    // 子项
    public List<CardblockItem> child = new ArrayList<>();

}
