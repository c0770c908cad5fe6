/*
 * Data for one card block: title, type, style and a type-dependent value string.
 */
package cn.nr19.mbrowser.frame.diapage.card.cardblock;

public class CardblockItem {
    //版块标题
    public String name;
    //版块类型
    public CardblockType type;
    public String value;

    //版块面板风格
    public CardTagStyle style;
}
