/*
 * One chapter row: its title, its link, and the cached and selected flags the adapter reads to
 * choose the text color.
 */
package cn.nr19.mbrowser.frame.function.read.read1.chapter;

public class ChapterListItem {
    public String name;
    public String url;
    public boolean isCache;
    public boolean isSelected;

    public ChapterListItem() {
    }

    public ChapterListItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
