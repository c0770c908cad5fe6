/*
 * One chapter row, holding its display name and url plus flags for whether it is cached and
 * whether it is selected.
 */
package cn.nr19.mbrowser.fun.read.read1.chapter;

public class ChapterListItem {
    /**
     * 名称
     */
    public String name;
    /**
     * url
     */
    public String url;
    /**
     * 是否缓存
     */
    public boolean isCache;
    /**
     * 是否当前选择的
     */
    public boolean isSelected;

    public ChapterListItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public ChapterListItem() {
    }


}
