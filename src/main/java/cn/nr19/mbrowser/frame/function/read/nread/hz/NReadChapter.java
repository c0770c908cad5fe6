/*
 * One chapter in the reader: its index, title and the pages it was laid out into.
 */
package cn.nr19.mbrowser.frame.function.read.nread.hz;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器：一章，排版后的页面列表
 */
public class NReadChapter {
    public int index;
    public String title;
    public List<NReadPageItem> page = new ArrayList<>();
}
