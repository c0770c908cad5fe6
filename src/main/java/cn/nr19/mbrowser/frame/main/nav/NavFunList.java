/*
 * Integer codes for navigation bar functions, passed as the type argument of NavUtils.open and
 * used as keys of its icon map. Codes run from 0 to 29, and 20 is not assigned.
 */
package cn.nr19.mbrowser.frame.main.nav;

public interface NavFunList {

    /**
     * 导航栏功能列表
     */
    public int 隐藏 = 0;
    public int 多窗口 = 1;
    public int 后退 = 2;
    public int 首页 = 3;
    public int 菜单 = 4;
    public int 阅读设置 = 5;
    public int 小虫 = 6;
    public int 刷新 = 7;
    public int 关闭 = 8;
    public int 卡片 = 9;
    public int 前进 = 10;
    public int 书签 = 11;
    public int 历史 = 12;
    public int 轻站 = 13;
    public int 下载 = 14;
    public int 脚本 = 15;
    public int 分享 = 16;
    public int 退出 = 17;
    public int 设置 = 18;
    public int 翻译 = 19;
    public int 源码 = 21;
    public int Mlog = 22;
    public int 添加书签 = 23;
    public int 网站设置 = 24;
    public int 资源记录 = 25;
    public int 视频嗅探 = 26;
    public int 阅读模式 = 27;
    public int 页内查询 = 28;
    public int 识别口令 = 29;

}
