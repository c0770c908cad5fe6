package cn.nr19.mbrowser.fn.old.page.impl;

/**
 * All callbacks are empty by default; subclass it and override only the events needed.
 */
public class OnChildPageEvent {
    /**
     * 子页面装载完毕
     * */
    public void ready(){}

    /**
     * 加载进度
     * */
    public void progress(int p){}

    /**
     * 加载完成
     * @param error 是否有错误
     * @param msg 错误原因
     * */
    public void loadEnd(boolean error,String msg){}

    /**
     * 页面header颜色变化
     * */
    public void headColor(int color){}
}
