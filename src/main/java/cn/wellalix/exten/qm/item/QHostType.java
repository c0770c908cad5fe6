/*
 * Seven constants; valueOf needs each name spelled exactly as declared, including the non-ASCII
 * ones.
 */
package cn.wellalix.exten.qm.item;

public enum QHostType {
    取上级源码,
    读上级地址,
    爬虫,
    文本,
    UOkHttp,
    UJsoup,
    UWeb,
}
