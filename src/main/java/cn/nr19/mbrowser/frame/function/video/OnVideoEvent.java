package cn.nr19.mbrowser.frame.function.video;

//视频事件
public interface OnVideoEvent {
    //开始加载
    void loading();

    //加载结束,开始播放
    void end();

    //加载失败
    void fail(String msg);

}
