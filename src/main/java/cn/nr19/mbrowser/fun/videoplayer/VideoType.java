package cn.nr19.mbrowser.fun.videoplayer;

/**
 * VideoHostItem is Serializable and holds this enum, which serializes by constant name. Renaming a
 * constant breaks reading items saved earlier.
 */
public enum VideoType {
    //单个链接解析
    single,
    //多链接列表
    lists,
    //搜索
    msou,
    qmplayer,
    qmplayer2
}
