/*
 * Maps the integer type ids stored in NrzItem.type to display labels and to the editable var
 * templates each type needs. values builds a new map on every call, and getList and valueOf read
 * from it. getInvar picks a template builder by id. Template keys are the ones the parser and
 * NrzUtils read from vars, such as list, cont, name, url and the play_ and r_ keys.
 */
package cn.nr19.mbrowser.fun.nrz;

import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NrzType {

    /**
     * Type ids; NrzUtils.parserView dispatches on taglist and searchtag.
     */
    public static final int list = 0;
    public static final int list_noimg = 1;
    public static final int video = 2;
    public static final int read = 3;
    public static final int website = 4;
    public static final int taglist = 5;
    public static final int text = 6;
    public static final int searchtag = 7;

    /**
     * Returns a new map on each call, so a caller may change it without affecting other callers.
     */
    public static Map<Integer,String> values(){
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

    //转List
    public static List<ItemList> getList(int ...value){
        Map<Integer,String> list = values();
        List<ItemList> result = new ArrayList<>();
        for ( int v : value ) {
            result.add(new ItemList(v,list.get(v)));
        }
        return result;
    }

    /**
     * Returns null for any id without a template, which includes list_noimg and website.
     */
    public static List<EdListItem> getInvar(int type){
        switch (type) {
            case list:
                return tJichu();
            case video:
                return tVideos();
            case read:
                return tRead();
            case taglist:
                return tTaglist();
            case text:
                return tText();
            case searchtag:
                return tSearchTag();
        }
        return null;
    }

    /**
     * Null for an unknown id.
     */
    public static String valueOf(int type) {
        return values().get(type);
    }

    //生成基础类配置信息模板
    public static List<EdListItem> tJichu(){
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5) );
        list.add(new EdListItem("name","标题",2) );
        list.add(new EdListItem("msg","简介",2) );
        list.add(new EdListItem("img","图片",4) );
        list.add(new EdListItem("url","地址",3) );
        return list;
    }

    //标签集 - 生成基础类配置信息模板
    private static List<EdListItem> tTaglist() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5) );
        list.add(new EdListItem("name","标题",2) );
        list.add(new EdListItem("url","地址",3) );
        return list;
    }

    //搜索标签 - 生成基础类配置信息模板
    private static List<EdListItem> tSearchTag() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5) );
        list.add(new EdListItem("name","标题",2) );
        return list;
    }

    //生成文本类配置信息模板
    public static List<EdListItem> tText(){
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("cont","正文",2) );
        return list;
    }

    //生成视频类配置信息模板
    public static List<EdListItem> tVideos(){
        List<EdListItem> list = new ArrayList<>();
        list.addAll(video_list());
        list.addAll(video_fun());
        return list;
    }

    //视频列表项
    public static List<EdListItem> video_list() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","列表项",5) );
        list.add(new EdListItem("name","标题",2) );
        list.add(new EdListItem("msg","简介",2) );
        list.add(new EdListItem("img","图片",4) );
        list.add(new EdListItem("msg2","评分",2) );
        list.add(new EdListItem("url","地址",3) );
        return list;
    }

    //视频播放项
    public static List<EdListItem> video_fun() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("play_sort","播放源分类",5) );
        list.add(new EdListItem("play_sort_name","播放源标题",2) );
        list.add(new EdListItem("play_list","播放项",5) );
        list.add(new EdListItem("play_name","视频标题",2) );
        list.add(new EdListItem("play_url","视频地址",3) );
        return list;
    }

    //生成阅读器类配置信息模板
    public static List<EdListItem> tRead() {
        List<EdListItem> list = new ArrayList<>();
        list.addAll(read_list());
        list.addAll(read_text());
        return list;
    }

    public static List<EdListItem> read_list() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","表项",5) );
        list.add(new EdListItem("name","标题",2) );
        list.add(new EdListItem("msg","简介",2) );
        list.add(new EdListItem("img","图片",4) );
        list.add(new EdListItem("url","地址",3) );
        list.add(new EdListItem("msg2","作者",2) );
        return list;
    }

    /**
     * Keys read by NrzUtils.openRead; r_sort_url is trimmed there.
     */
    public static List<EdListItem> read_text() {
        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("r_sort_list","章节表项",5) );
        list.add(new EdListItem("r_sort_name","章节名称",2) );
        list.add(new EdListItem("r_sort_url","章节地址",3) );
        list.add(new EdListItem("r_text","正文",1) );
        list.add(new EdListItem("r_next","正文下页",3) );
        return list;
    }

}
