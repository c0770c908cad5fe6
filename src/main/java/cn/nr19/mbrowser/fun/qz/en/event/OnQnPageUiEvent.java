package cn.nr19.mbrowser.fun.qz.en.event;

//页面ui事件
public interface OnQnPageUiEvent {
    //隐藏头部
    void hideHead(boolean h);
    //隐藏头部稀线
    void hideHeadXian(boolean h);
}
