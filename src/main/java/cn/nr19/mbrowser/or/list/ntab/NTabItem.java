/*
 * Plain data for one tab item: ids, a selected flag, a name and an image resource.
 */
package cn.nr19.mbrowser.or.list.ntab;

public class NTabItem {
    public int id;
    public boolean selected;
    public int qlId;
    /** 描述 */
    public String name;
    /** 图片id */
    public int imgRes;
}
