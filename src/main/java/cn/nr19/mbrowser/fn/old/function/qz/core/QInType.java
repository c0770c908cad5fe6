/*
 * Enumerates four entry kinds, with no behaviour beyond the constants.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core;

///轻站
public enum QInType {
    轻站,
    搜索,
    卡片,
    小虫
}
