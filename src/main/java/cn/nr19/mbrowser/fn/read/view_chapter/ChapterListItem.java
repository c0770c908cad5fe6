/*
 * Serializable entry for one chapter: its display name and URL, plus the selected and cached flags
 * that the adapter reads when it colours the row.
 */
package cn.nr19.mbrowser.fn.read.view_chapter;

import java.io.Serializable;

public class ChapterListItem implements Serializable {

    public boolean isSelected;
    public boolean isCache;

    public String name;
    public String url;

    public ChapterListItem(){}

    public ChapterListItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
