package cn.nr19.mbrowser.core.data.setup;

/**
 * 设置名称
 */
public enum MSetupNames {

    //设置数值
    webviewCore,                        //webview内核编号
    /**
     * MSetupUtils saves each setting under name(), so renaming a constant loses the value already
     * stored.
     */
    enableJavascript,    	            //是否启用Js
    enableThirdCookie,                  //启用三放cookie
    enableSSLSafeCheup,                 //启用安全控制
    enableSwipeRefresh,                 //下拉动作窗口
    enableNoPicMode,                    //无图模式
    enableNoRecordMode,                 //无记录模式
    enableWebScript,                    //启用脚本引擎
    enableAdg,                          //视频，广告屏蔽
    enableLM,                           //网页长按操作
    enableAdgTips,                      //屏蔽广告提示
    enableDefaultLongMenu,              //网页默认长按
    enableDefaultCopyItem,              //网页默认选中
    /**
     * Separate from DefaultUa below; keys are case-sensitive names, so the two never share a
     * value.
     */
    defaultUa,                          //默认ua
    systemDefaultUa,                    //默认ua允许为系统(是否使用内置去除关键字)
    webtextsize,                        //网页加载大小
    webPutScriptMode,                   //网页注入模式
    read_rule_content,                  //阅读规则_content
    read_rule_title,                    //阅读规则_title
    read_rule_next,                     //阅读规则_next
    downloader,                         //下载器
    sdcardName,                         //sdcard名
    enableNightMode,                    //开启夜间模式
    enableFullScreenMode,               //开启全屏
    fixedNavigation ,                    //开启固定导航
    EnableHomeBackImage, //首页背景图
    HomeBackImageFileUrl, //文件地址
    stateBarColorFollow, //顶部导航跟随网页背景
    navBarColorFollow, //底部导航跟随网页背景
    touchEnableMode, //触屏模式
    touchButtonEnableMode, //触屏按钮的显示样式
    defaultPlayer, //默认播放器
    /**
     * Non-ASCII identifiers are valid Java and work as stored keys as written.
     */
    search显示粘贴板内容,  //搜索时显示粘贴板内容
    search点击记录即跳搜索, //搜索时点击记录即跳转
    search点击引擎即跳搜索, //搜索时点击引擎即跳转
    search快搜最大线程, //快搜线程
    search聚合最大线程, //聚合线程
    defaultSearchEngine, //默认展开的搜索引擎
    userinfo,  //默认的用户资料id

    //控制内核中的设置
    PcMode,                             //网页模式
    SlideScreen,                        //连续滑动屏幕
    DefaultUa,                          //默认ua
    AutoPlayVideo,                      //自动播放视频
    canJSWindow,                        //允许JS打开窗口

    //阅读设置
    book左右缩进,
    book行距,
    book首行行距,
    book首行缩进,
    book正文字体大小,
    book标题字体大小,
    book正文默认字体颜色,
    book正文夜间字体颜色,
    book动画效果,
    book动画效果旧,
    book背景颜色,
    book背景颜色索引,
    book全屏模式,
    book自定义颜色,
    nav配置,
    Read1MenuAutoColor,

    //界面设置（frame 界面）
    enableBY,                           //百隐拦截
    enableImageSlideMode,               //关闭手势翻页动画
    touchEnablePercentage,              //触发滑动手势长度（屏幕宽度的百分比）
    maxCachePageSize,                   //最大页卡数
}
