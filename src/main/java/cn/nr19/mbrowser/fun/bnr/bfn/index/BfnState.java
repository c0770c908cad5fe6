package cn.nr19.mbrowser.fun.bnr.bfn.index;

/** 对话项状态
 *
 *  ing         内容加载中，正在网络请求等
 *  err         请求出现错误
 *  end         请求，显示数据内容
 *
 * */
public enum BfnState {
    /**
     * BfnView starts each item in ing, then moves to err or end.
     */
    ing,err,end,
}
