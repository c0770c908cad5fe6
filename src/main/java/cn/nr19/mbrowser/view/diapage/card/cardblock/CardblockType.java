/*
 * Kinds of card block; the editor's rows and handlers switch on these.
 */
package cn.nr19.mbrowser.view.diapage.card.cardblock;

public enum CardblockType {

    标签,虫子,书签,历史

}
