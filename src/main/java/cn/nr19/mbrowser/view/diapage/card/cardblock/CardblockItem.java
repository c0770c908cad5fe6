/*
 * Data for one card block: title, type, style and its value.
 */
package cn.nr19.mbrowser.view.diapage.card.cardblock;

public class CardblockItem {

    public String name;
    public CardblockType type;
    public String value;

    public CardTagStyle style;

}
