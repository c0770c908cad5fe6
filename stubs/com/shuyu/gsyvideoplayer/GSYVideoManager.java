/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, title, speed, position, state).
 * The shared manager; keeps the option list.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager implements GSYVideoViewBridge {

    private static GSYVideoManager videoManager;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) videoManager = new GSYVideoManager();
        return videoManager;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    @Override
    public void releaseMediaPlayer() {
    }
}
