/*
 * Display styles offered for the links inside a card block.
 */
package cn.nr19.mbrowser.ui.card.cardblock;

public enum  CardTagStyle {
    默认,卡片
}
