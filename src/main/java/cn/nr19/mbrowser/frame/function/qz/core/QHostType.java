/*
 * Enumerates the built-in host rule kinds that parseQMHost switches on.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

public enum QHostType {

    取上级源码,读上级地址,爬虫,文本,UOkHttp,UJsoup,UWeb

}
