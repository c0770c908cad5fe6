/*
 * Reading modes: webview, which loads a page, and recycler.
 */
package cn.nr19.mbrowser.fun.read.read2;

public enum MReadType {
    /**
     * 浏览器模式，就是加载网页
     */
    webview,
    recycler
}
