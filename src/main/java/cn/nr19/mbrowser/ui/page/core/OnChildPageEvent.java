package cn.nr19.mbrowser.ui.page.core;

/**
 * 子页面事件接口
 */
public class OnChildPageEvent {

    // 就绪
    public void ready() {}
    // 进度
    public void progress(int progress){}
    // 加载完成
    public void loadEnd(boolean success,String err){}
    // 头部颜色
    public void headColor(int color) {}
}
