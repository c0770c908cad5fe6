/*
 * Fixed set of display styles a card block can use.
 */
package cn.nr19.mbrowser.view.diapage.card.cardblock;

public enum CardTagStyle {
    默认,卡片
}
