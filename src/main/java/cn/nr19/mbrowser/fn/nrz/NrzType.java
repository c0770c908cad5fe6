/*
 * Maps integer template type codes to display labels and to the rule fields each type can edit.
 * values builds the label map, getList and valueOf look labels up in it, and getInvar picks one of
 * the field-set builders by code. The field keys are the names NrzDebug and NrzUtils later read
 * back from NrzItem.vars.
 */
package cn.nr19.mbrowser.fn.nrz;

import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NrzItem.type holds one of these eight codes, 0 to 7, and NrzDebug switches on them.
 */
public class NrzType {

    //基础列表
    public static final int list = 0;
    //基础列表 无图
    public static final int list_noimg = 1;

    //视频
    public static final int video = 2;
    //阅读器
    public static final int read = 3;
    //网站
    public static final int website = 4;

    //标签集
    public static final int taglist = 5;
    //文本
    public static final int text = 6;
    //搜索标签
    public static final int searchtag = 7;

    /**
     * Builds a new map on each call, with one label for each of the eight codes.
     */
    public static Map<Integer,String> values() {
        Map<Integer,String> map = new HashMap<>();
        map.put(list,"基础");
        map.put(list_noimg,"基础无图");
        map.put(video,"视频");
        map.put(read,"阅读器");
        map.put(website,"网站");
        map.put(taglist,"标签集");
        map.put(text,"文本");
        map.put(searchtag,"搜索标签");
        return map;
    }

    /**
     * Makes one item per code passed, in the given order: getList(video, text) gives (2, "视频") and
     * (6, "文本"). A code missing from values gets a null label, a repeated code gives a repeated
     * item, and no arguments give an empty list.
     */
    public static List<IListItem> getList(int ...tag) {
        Map<Integer,String> map = values();
        List<IListItem> list = new ArrayList<>();
        for (int t : tag) {
            list.add(new IListItem(t,map.get(t)));
        }
        return list;
    }

    /**
     * list_noimg, website and any unknown code fall through to null, so callers must allow for no
     * field set.
     */
    public static List<EdListItem> getInvar(int tag) {
        switch (tag) {
            case video:
                return tVideos();
            case read:
                return tRead();
            case taglist:
                return tTaglist();
            case searchtag:
                return tSearchTag();
            case text:
                return tText();
            case list:
                return tJichu();
        }
        return null;
    }

    /**
     * Returns null for a code that values does not contain.
     */
    public static String valueOf(int tag) {
        Map<Integer, String> map = values();
        return map.get(tag);
    }

    /**
     * The keys match those NrzDebug reads for list types, apart from msg2.
     */
    public static List<EdListItem> tJichu() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项", 5));

        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));
        list.add(new EdListItem("url","地址", 3));

        return list;
    }

    /**
     * Tag sets only need the entry rule, a title and an address.
     */
    private static List<EdListItem> tTaglist() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项", 5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("url","地址", 3));
        return list;
    }

    /**
     * Search tags have no address field, only an entry rule and a title.
     */
    private static List<EdListItem> tSearchTag() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项", 5));
        list.add(new EdListItem("name","标题", 2));
        return list;
    }

    /**
     * A single text field; NrzDebug evaluates every rule of a text template against the whole
     * response.
     */
    public static List<EdListItem> tText() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("text","文本", 2));
        return list;
    }

    /**
     * Listing fields come first, then the play_* fields that NrzUtils.openVideos copies into the
     * video item.
     */
    public static List<EdListItem> tVideos() {
        List<EdListItem> list = new ArrayList<>();
        list.addAll(video_list());
        list.addAll(video_fun());
        return list;
    }

    /*视频列表类型*/
    public static List<EdListItem> video_list() {
        // msg2 is labelled as a rating here and as an author in read_list; the key is the same and
        // only the label differs.
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项", 5));

        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));

        list.add(new EdListItem("msg2","评分", 2));

        list.add(new EdListItem("url","地址", 3));

        return list;
    }

    public static List<EdListItem> video_fun() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("play_sort","播放源分类", 5));
        list.add(new EdListItem("play_sort_name","播放源标题", 2));
        list.add(new EdListItem("play_list","播放项", 5));
        list.add(new EdListItem("play_name","视频标题", 2));
        list.add(new EdListItem("play_url","视频地址", 3));
        return list;
    }

    /*阅读器设置*/
    public static List<EdListItem> tRead() {
        // Listing fields are followed by the r_* chapter and text fields that NrzUtils.openRead
        // copies into the read item.
        List<EdListItem> list = new ArrayList<>();
        list.addAll(read_list());
        list.addAll(read_text());
        return list;
    }
    public static List<EdListItem> read_list() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","表项", 5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));
        list.add(new EdListItem("url","地址", 3));
        // Same msg2 key that video_list labels as a rating.
        list.add(new EdListItem("msg2","作者", 2));
        return list;
    }
    public static List<EdListItem> read_text() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("r_sort_list","章节表项", 5));
        list.add(new EdListItem("r_sort_name","章节名称", 2));
        list.add(new EdListItem("r_sort_url","章节地址", 3));
        list.add(new EdListItem("r_text","正文", 1));
        list.add(new EdListItem("r_next","正文下页", 3));
        return list;
    }

}
