/*
 * Ids of the nav button functions, stored in NavConfigItem and dispatched by NavUtils.open. 20 has
 * no constant, and a zero u1 or v3 makes NavUtils discard a saved layout.
 */
package cn.nr19.mbrowser.view.main.nav;

public interface NavFunList {
    int 隐藏 = 0;
    int 多窗口 = 1;
    int 后退 = 2;
    int 首页 = 3;
    int 菜单 = 4;
    int 阅读设置= 5;
    int 小虫 = 6;
    int 刷新 = 7;
    int 关闭 = 8;
    int 卡片 =9;
    int 前进 = 10;
    int 书签 = 11;
    int 历史 = 12;
    int 轻站 = 13;
    int 下载 = 14;
    int 脚本 = 15;
    int 分享= 16;
    int 退出 = 17;
    int 设置 = 18;
    int 翻译 = 19;
    int 源码 = 21;
    int Mlog = 22;
    int 添加书签 = 23;
    int 网站设置 = 24;
    int 资源记录 = 25;
    int 视频嗅探 = 26;
    int 阅读模式 = 27;
    int 页内查询 = 28;
    int 识别口令 = 29;
    int 多窗口带索引 = 30;
}
