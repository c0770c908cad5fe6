/*
 * Callback through which the reader reports the chapter position it moved to.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

public interface NReadListener {
    //章节改变监听
    void chapterChange(int p);
}
