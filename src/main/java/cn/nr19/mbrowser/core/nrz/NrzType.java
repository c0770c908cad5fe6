/*
 * Defines the project type codes 0 to 7, their display names, and for each type the list of rule
 * fields an editor offers. values maps each code to its name and backs getList and valueOf.
 * getInvar picks the field list for a type. The field keys are the ones read elsewhere: "list" and
 * "cont" by the parser, the play_ keys by the video opener and the r_ keys by the reader opener.
 */
package cn.nr19.mbrowser.core.nrz;

import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 各模块支持类型枚举 </p>
 */
public class NrzType {
    public static final int list = 0; // 基础
    public static final int list_noimg = 1; // 基础无图
    public static final int video = 2; // 视频
    public static final int read = 3; // 阅读器
    public static final int website = 4; // 网站
    public static final int taglist = 5; // 标签集
    public static final int text = 6; // 纯文本
    public static final int searchtag = 7; // 搜索标签


    /**
     * A new map is built on each call, so callers may change it freely.
     */
    public static Map<Integer, String> values(){
        Map<Integer,String> mm = new HashMap<>();
        mm.put(list,"基础");
        mm.put(list_noimg,"基础无图");
        mm.put(video,"视频");
        mm.put(read,"阅读器");
        mm.put(website,"网站");
        mm.put(taglist,"标签集");
        mm.put(text,"文本");
        mm.put(searchtag,"搜索标签");
        return mm;
    }

    /**
     * Builds one ItemList per code in the given order; a code with no name, e.g. 9, gets a null
     * name, and a repeated code gives a repeated entry.
     */
    public static List<ItemList> getList(int... i){
        Map<Integer,String> mm = values();
        List<ItemList> list = new ArrayList<>();
        for ( int t : i) {
            list.add(new ItemList(t,mm.get(t)));
        }
        return list;
    }

    /**
     * 获取类型下的配置
     * @param type
     * @return EdListItem
     */
    public static List<EdListItem> getInvar( int type ){
        // list_noimg, website and any unknown code fall through and return null.
        switch ( type ){
            case list:return tJichu();
            case video: return tVideos();
            case read:return tRead();
            case taglist:return tTaglist();
            case text:return tText();
            case searchtag:return tSearchTag();
        }
        return null;
    }

    /**
     * 获取类型名称
     * @param value
     * @return 类型名称
     */
    public static String valueOf( int value ){
        Map<Integer,String> m = values();
        // Returns null for a code outside 0 to 7.
        return m.get(value);
    }

    /**
     * 基础
     */
    public static List<EdListItem> tJichu() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));
        list.add(new EdListItem("url","地址", 3));
        return list;
    }

    /**
     * 标签集合
     */
    private static List<EdListItem> tTaglist() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("url","地址", 3));
        return list;
    }

    /**
     * Search tags need only the entry rule and a name, since a tap searches by name.
     */
    private static List<EdListItem> tSearchTag() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5));
        list.add(new EdListItem("name","标题", 2));
        return list;
    }

    /**
     * 文本
     */
    public static List<EdListItem> tText() {
        List<EdListItem> list = new ArrayList<>();
        // This one cont rule is what NrzParser.text parses and renders as HTML.
        list.add(new EdListItem("cont","正文", 2));
        return list;
    }

    /**
     * 视频配置
     */
    public static List<EdListItem> tVideos() {
        List<EdListItem> list = new ArrayList<>();
        // Video fields are the entry fields followed by the play fields, which openVideos copies
        // from the project vars.
        list.addAll( video_list() );
        list.addAll( video_fun() );
        return list;
    }

    public static List<EdListItem> video_list() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));
        list.add(new EdListItem("msg2","评分", 2));
        list.add(new EdListItem("url","地址", 3));
        return list;
    }

    public static List<EdListItem> video_fun() {
        List<EdListItem> list = new ArrayList<>();
        // These keys match the ones openVideos copies into the video item's e2_ fields.
        list.add(new EdListItem("play_sort","播放源分类",5));
        list.add(new EdListItem("play_sort_name","播放源标题", 2));
        list.add(new EdListItem("play_list","播放项",5));
        list.add(new EdListItem("play_name","视频标题", 2));
        list.add(new EdListItem("play_url","视频地址", 3));
        return list;
    }

    /**
     * 小说配置
     */
    public static List<EdListItem> tRead() {
        List<EdListItem> list = new ArrayList<>();
        // Reader fields are the entry fields followed by the chapter and text fields that openRead
        // copies.
        list.addAll( read_list() );
        list.addAll( read_text() );
        return list;
    }

    public static List<EdListItem> read_list() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","表项",5));
        list.add(new EdListItem("name","标题", 2));
        list.add(new EdListItem("msg","简介", 2));
        list.add(new EdListItem("img","图片", 4));
        list.add(new EdListItem("url","地址", 3));
        list.add(new EdListItem("msg2","作者", 2));
        return list;
    }

    public static List<EdListItem> read_text() {
        List<EdListItem> list = new ArrayList<>();
        // r_sort_url is trimmed when openRead copies it; the other r_ values are copied as they
        // are.
        list.add(new EdListItem("r_sort_list","章节表项",5));
        list.add(new EdListItem("r_sort_name","章节名称", 2));
        list.add(new EdListItem("r_sort_url","章节地址", 3));
        list.add(new EdListItem("r_text","正文", 1));
        list.add(new EdListItem("r_next","正文下页", 3));
        return list;
    }


}
