package cn.nr19.mbrowser.view.main.pageview.video;

public enum  VideoType {
    single, // 单源
    lists, // 多源
    msou, // 站搜源
    qmplayer, // 播放器拓展包源
    qmplayer2, // 播放器拓展包源2
}
