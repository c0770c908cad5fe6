package cn.nr19.mbrowser.ui.page.core;

import android.graphics.Bitmap;

import cn.nr19.mbrowser.app.data.nav.NavEventItem;

import java.util.List;

public class PageInfo {

    public PageState state;             //页面状态
    public String name;                 //页面名称
    public String url;                  //页面地址

    public int page_icon = 0;                  //页面图标
    public Bitmap page_icon_bit = null;        //页面图标 bitmap

    public int searchEngine;           //搜索引擎ID

    public boolean hideStateBar;       //隐藏状态栏
    public boolean hideNavbar;         //隐藏顶部
    public boolean hideNav;            //隐藏底部
    public boolean hideMsg;            //隐藏消息
    public boolean banSlide;           //禁止横滑

    public List<NavEventItem> completeEventList;    //完成事件

    public int progress;                //加载进度

    public String keyword;             //关键词

    public boolean noSearch;            //禁止在搜索窗口显示

    /**
     * Page's constructor sets this to true.
     */
    public boolean hasRefresh;            //刷新控制  即可以刷新

    /**
     * Both stay -1 until Page.inin() or setPagePosition() sets them.
     */
    public int pos_win = -1;            //窗口位置（创建顺序）
    public int pos_page = -1;           //窗口viewPage位置

    public int stateBarColor;
    public int backColor = 0;

    /**
     * Page's constructor sets u1 to -1.
     */
    public int u1;//额外1
    public int u2;//额外2
    public int u3;//额外3
    public int u4;//额外4

    public PageInfo() {

    }

}
