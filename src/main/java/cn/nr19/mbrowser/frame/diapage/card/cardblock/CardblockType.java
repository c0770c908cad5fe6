/*
 * Kinds of card block, which decide what the value string holds.
 */
package cn.nr19.mbrowser.frame.diapage.card.cardblock;

/**
 * 版块类型
 */
public enum CardblockType {
    标签,
    虫子,
    书签,
    历史
}
