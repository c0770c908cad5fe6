package cn.nr19.mbrowser.utils;

/**
 * 运行状态（页面、列表、网络任务）
 */
public enum State {
    start,              //开始
    ing,                //进行中
    work,               //工作中
    complete,           //完成
    ok,                 //成功
    no,                 //没有内容
    err,                //错误
    kill                //已销毁
}
