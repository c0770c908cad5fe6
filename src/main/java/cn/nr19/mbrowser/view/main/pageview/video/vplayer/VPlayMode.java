package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

/**
 * Playback backend or handoff target. VPlayerSetup reports the chosen one and VPlayerFrame passes
 * it on to VPlayView.setType.
 */
public enum VPlayMode{
    ijk,        // ijk 基于引擎封装
    x5,         // 腾讯X5封装的播放器
    dlna,       // dlna投屏
    exo,        // Exo 播放器
    android,    // 安卓自带播放器
    download,   // 调用系统下载器
    mx,         // mx播放器
    qq,         // qq影音
    uc,         // uc浏览器
    idm,        // IDM 调用浏览器下载
    adm,        // ADM 调用浏览器下载
    nplayer,    // nplayer
    system      // 系统默认播放器
}
