package cn.nr19.mbrowser.view.main.pageview.video.event;

/**
 * One callback carries both errors and progress, and type says how to read code.
 */
public interface OnVideoListener {

    /**
     * 错误及播放进度反馈
     * @param code 错误码或播放进度
     */
    void change(VideoInfoType type, int code);
}
