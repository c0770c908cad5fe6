/*
 * A serializable playback record: the video source, the current episode and line, a multi-episode
 * flag and the saved progress.
 */
package cn.nr19.mbrowser.frame.function.video.item;

import java.io.Serializable;

public class VideoRecordItem implements Serializable {
    // 视频资源数据
    public VideoDataItem host;

    // 当前播放的集数
    public int curItem;

    // 当前播放的线路
    public int curSort;

    // 是否是多集视频
    public boolean isMany;

    // 播放进度
    public int progress;
}
