/*
 * States of a book: loading, reading, load failed, load finished, and sorting in progress, failed
 * and finished.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

public enum NReadState {

    /**
     * 加载中
     */
    LOADING,

    /**
     * 阅读中
     */
    READING,

    /**
     * 加载失败
     */
    LOADERR,

    /**
     * 加载完成
     */
    LOADEND,

    /**
     * 排序中
     */
    LoadSortIng,
    LoadSortFail,
    LoadSortEnd

}
