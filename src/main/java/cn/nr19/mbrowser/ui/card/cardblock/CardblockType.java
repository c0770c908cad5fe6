/*
 * Kinds of card block; tags are edited only for 标签.
 */
package cn.nr19.mbrowser.ui.card.cardblock;

public enum CardblockType {
    标签, 虫子, 书签,历史
}
