/*
 * Serializable chapter record: title, chapter and book numbers, next-chapter link, and its pages,
 * whose list starts empty rather than null.
 */
package cn.nr19.mbrowser.fun.read.nread.hz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NReadChapter implements Serializable {
    /*章节标题*/
    public String title;
    /*章节编号*/
    public int index;
    /*阅读书籍编号*/
    public int bookIndex;
    /*下一章节链接*/
    public String nextURL;
    /*章节页面*/
    public List<NReadPageItem> page = new ArrayList<>();
}
