/*
 * Holds the state of one page that the nav bar and pages share: title, address, search keyword,
 * progress, colours, ad-block count and completion events. It is Serializable so a page can
 * receive it through its fragment arguments.
 */
package cn.nr19.mbrowser.view.main.page;

import cn.nr19.mbrowser.view.main.nav.NavEventItem;

import java.io.Serializable;
import java.util.List;

/**
 * 页面参数项
 */

public class PageItem implements Serializable {

    //窗口号
    public int pos_win = -1;
    //位置
    public int pos_page = -1;

    //名称
    public String name;
    //地址
    public String url;
    //搜索关键字
    public String keyword;

    //进度
    public int progress;
    //顶部颜色
    public int headColor;
    //底部颜色
    public int bottomColor;
    //禁用触摸滚动
    public boolean disableTouchScroll;
    //隐藏状态条
    public boolean hideStateBar;
    //广告拦截条数量
    public int adblockSize;
    //网页自定义加载完成事件
    public List<NavEventItem> completeEventList;
    //搜索引擎
    public int searchEngine;

    /**
     * pos_win and pos_page start at -1; every other number starts at 0, which the nav bar reads as
     * unset for colours and search engine.
     */
    public PageItem() {
    }

    public PageItem(String name) {
        this.name = name;
    }

    public PageItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

}
