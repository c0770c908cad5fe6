/*
 * Selectable display styles for a card block's tag panel.
 */
package cn.nr19.mbrowser.frame.diapage.card.cardblock;

public enum CardTagStyle {
    //默认样式
    默认,
    卡片
}
