package cn.wellalix.config.type;

/**
 * Constant order defines ordinal(). Inserting a state shifts the ordinal of every later one.
 */
public enum State {

    /**
     * 进行中
     */
    ing,

    /**
     * 已准备
     */
    ready,

    /**
     * 已开始
     */
    start,

    /**
     * 已收到主体
     */
    body,

    /**
     * 完成加载
     */
    complete,

    /**
     * 被杀死
     */
    kill,

    /**
     * 失败
     */
    fail,

    /**
     * 暂停
     */
    pause,

    /**
     * 停止
     */
    stop,
}
