/*
 * Lists the video modes: single video, full series, search, and two more.
 */
package cn.nr19.mbrowser.frame.function.video;

public enum VideoType {

    /**
     * 单个视频播放
     */
    single,

    /**
     * 全集播放 | 剧集
     */
    lists,

    /**
     * 搜索
     */
    msou,

    qmplayer,

    qmplayer2,

}
