/*
 * Attribute JSON for the comic reader; QMNComicRead copies colu into the reader's rowSize.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.comic;

public class QMComicRead {
    public int colu;
}
