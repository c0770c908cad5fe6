package cn.nr19.mbrowser.view.main.pageview.web.c;

import cn.nr19.mbrowser.core.adg.AdgItem;

public class WebResItem {
    public String url; //资源 网址
    public String ext; //扩展名
    public AdgItem adgItem; //匹配到的广告规则
}
