package cn.nr19.mbrowser.frame.function.qz.run.event;

/* 页面ui控制接口 */
public interface OnQnPageUiEvent {
    /* 隐藏头部导航栏 */
    void hideHead(boolean hide);
    /* 隐藏头部导航栏的线 */
    void hideHeadXian(boolean hide);
}
