/*
 * Playback record for a VideoItem; the player frame stores progress events in progress and resumes
 * each newly started code from it.
 */
package cn.nr19.mbrowser.view.main.pageview.video.item;

import java.io.Serializable;

public class VideoRecordItem implements Serializable {
    public VideoItem host;
    // 是否为组
    public boolean isMany;
    // 当前选项
    public int curItem;
    // 当前列表内容
    public int curSort;

    public int progress;
}
