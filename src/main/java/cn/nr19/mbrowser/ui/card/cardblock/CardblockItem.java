/*
 * One card block: name, kind, link style and a kind-specific value.
 */
package cn.nr19.mbrowser.ui.card.cardblock;

public class CardblockItem {

    public String name;

    public CardblockType type;

    public CardTagStyle style;

    /**
     * Tag JSON for 标签, NrzItem JSON for 虫子, or a data name for 书签 and 历史.
     */
    public String value;

}
