package cn.nr19.mbrowser.core.net.nex;

/**
 * States sent to OnNexEvent.stateChange; setState skips repeats.
 */
public enum NexState {
    start,      //开始
    fail,       //失败
    complete,   //全部完成

    nokey       //当URL设置了关键词，但是未输入。会不进行请求网络。只进行设置状态操作
}
