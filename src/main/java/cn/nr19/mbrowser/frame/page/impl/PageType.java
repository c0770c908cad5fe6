package cn.nr19.mbrowser.frame.page.impl;

public enum PageType {
    home,           // 首页
    webview,        // 网页
    qz,             // 轻站
    qz_edit,        // 轻站规则编辑
    script_edit,    // 脚本编辑
    video,          // 视频全屏
    read,           // 阅读
    msou,           // 快搜
    source,          // 链接 URL
    urlpage,  // 链接处理生成的页面
}
