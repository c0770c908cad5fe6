package cn.nr19.browser.app;

/**
 * Renaming a constant changes what name() returns and valueOf() accepts.
 */
public enum State {
    start,              //开始状态
    complete,           //完整状态
    end,                //结束状态
    neterr,             //网络错误
    err,                //错误状态
    runing,             //解析中
    loading             //加载中
}
