/*
 * Serializable description of one page: its type, name and url, the window and page slots it sits
 * in (-1 until set), header progress and colors, flags for hiding bars or blocking touch scroll,
 * search settings and a block count.
 */
package cn.nr19.mbrowser.frame.page.impl;

import cn.nr19.mbrowser.frame.main.nav.NavEventItem;

import java.io.Serializable;
import java.util.List;

public class PageItem implements Serializable {
    public PageType type;
    public String name;
    public String url;               //页面的链接
    //记录导航到当前项所在的窗口
    public int pos_win = -1,pos_page = -1;
    //页头颜色和进度值
    public int progress,headColor,bottomColor;
    //导航状态，是否显示导航和状态栏
    public boolean hideNav;
    public boolean hideSystemNav;
    public boolean disableTouchScroll;
    public boolean hideStateBar;

    //搜索搜索默认引擎
    public int searchEngine;

    //导航栏当前关键词
    public String keyword;

    public List<NavEventItem> completeEventList;

    //屏蔽数量
    public int adblockSize;

    public PageItem(){}

    public PageItem(PageType type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * The title argument is stored as name.
     */
    public PageItem(PageType type, String title, String url) {
        this.type = type;
        this.name = title;
        this.url = url;
    }
}
