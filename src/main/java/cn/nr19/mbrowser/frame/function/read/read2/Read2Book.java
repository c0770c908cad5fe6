/*
 * One loaded page of a chapter: its text, name, next link, chapter and page indexes, and load
 * state.
 */
package cn.nr19.mbrowser.frame.function.read.read2;

import cn.nr19.mbrowser.frame.function.read.ReadState;

public class Read2Book {

    public String next;
    public String text;
    public String name;
    public int chapterIndex;
    public int pageIndex;
    public String chapterUrl;
    public ReadState state;
}
