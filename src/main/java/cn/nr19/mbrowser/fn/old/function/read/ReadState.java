package cn.nr19.mbrowser.fn.old.function.read;

/**
 * 用于描述阅读状态
 * */
public enum ReadState{
    /**
     * 正在加载
     * */
    loading,
    /**
     * 正在阅读
     * */
    reading,
    /**
     * 加载完成
     * */
    complete,
    /**
     * 加载失败
     * */
    loadFail,
    /**
     * 正在重新排版
     * */
    loadSorting,
    /**
     * 成功重置排版
     * */
    loadSortComplete,
    /**
     * 重置排版失败
     * */
    loadSortFail,
    /** 无网络 */
    neterr,
    /**
     * 无效的章节
     * */
    e2err,
    /**
     * 默认
     * */
    ing,
    /**
     * 空状态
     * */
    Null
}
