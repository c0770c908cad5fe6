/*
 * Enumerates the host kinds that QHostUtils.valueOf maps stored text onto.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core;

public enum  QHostType {
    取上级源码,
    读上级地址,
    爬虫,
    文本,
    UOkHttp,
    UJsoup,
    UWeb
    ;
}
