package cn.nr19.mbrowser.fun.read;

/**
 * Reader states. getStateMsg gives text for loading and Null; every other state shows its enum
 * name.
 */
public enum ReadState {

    /**加载中*/
    loading,
    /**阅读状态，可阅读*/
    reading,
    /**加载完成*/
    complete,
    /**加载失败*/
    loadFail,
    /**加载并排序中*/
    loadSorting,
    /**加载并排序完成*/
    loadSortComplete,
    /**加载并排序失败*/
    loadSortFail,
    /**网络错误*/
    neterr,
    /**2级错误*/
    e2err,
    /**正在处理*/
    ing,
    /**没有数据*/
    Null;

}
