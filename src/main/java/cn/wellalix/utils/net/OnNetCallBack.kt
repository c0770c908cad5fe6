package cn.wellalix.utils.net

/**
 * Receives a page load result: the source on success, a message on failure.
 */
interface OnNetCallBack {

    /**
     * 加载完成回调
     * @param code      网页源码
     *
     */
    fun complete(code:String,cacheTime:Long,headers:Map<String,String>?)

    /**
     * 加载错误回调
     * @param errmsg    错误消息
     */
    fun error(errmsg:String);

}
