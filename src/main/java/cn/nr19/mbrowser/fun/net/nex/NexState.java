/*
 * Run states reported through setState; nokey marks a missing required keyword.
 */
package cn.nr19.mbrowser.fun.net.nex;

public enum  NexState {

    /**
     * 开始解析
     */
    start,

    /**
     * 解析失败
     */
    fail,

    /**
     * 解析完毕
     */
    complete,

    /**
     * 需要关键词
     */
    nokey,

}
