/*
 * Holds one user script built from a ==UserScript== header: its metadata, URL match rules,
 * required URLs, named resources, when it runs, the script body after the header, and an id
 * derived from its path. It is Serializable, and so is the nested RequireData, so an item can be
 * serialized as a whole.
 */
package cn.nr19.mbrowser.ui.page.web.web.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginItem implements Serializable {

    /*
    * 文件位置
    * */
    public String filepath;

    /*
    * 名称
    * */
    public String name;

    /*
    * 描述
    * */
    public String description;

    /*
    * 版本
    * */
    public String version;

    /*
    * 匹配
    * */
    public List<String> match;

    /*
    * require 文件列表
    * */
    public List<RequireData> require ;

    /**
     * One required URL, together with a flag that PluginUtils.getPlugin resets to false each time
     * the owning script matches a page.
     */
    public static class RequireData implements Serializable {
        /*
        * url 地址
        * */
        public String url;

        /*
        * 是否加载过
        * */
        public boolean run ;

        public RequireData(){
            super();
        }
        /**
         * A newly parsed requirement starts as not yet loaded.
         */
        public RequireData(String url){
            super();
            this.url = url;
            run = false;
        }
    }

    /*
    * 被引入资源
    * 描述   url
    * */
    public Map<String,String> resource;

    /*
    * 运行标志
    * */
    public boolean isRun;

    /*
    * 运行环境
    * */
    public PluginRunType run_at;

    /*
    * 代码
    * */
    public String code;

    /*
    * md5 标识符
    * */
    public String md5;


    /**
     * The lists and the map start empty, so the parser can add to them without null checks.
     */
    public PluginItem(){
        super();
        require = new ArrayList<>();
        resource = new HashMap<>();
        match = new ArrayList<>();
    }

}
