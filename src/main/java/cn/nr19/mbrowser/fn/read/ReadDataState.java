package cn.nr19.mbrowser.fn.read;

/**
 * nodatacode is also the starting value of ReadHttpUtils.nData.
 */
public enum ReadDataState {
    loading,//加载
    fail,//失败
    pause,//暂停加载
    complete,//加载完成
    nodatacode//数据为空
}
