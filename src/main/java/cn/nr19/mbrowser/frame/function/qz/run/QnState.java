package cn.nr19.mbrowser.frame.function.qz.run;

/* 内部状态
 *  - ing 加载中
 *  - end 加载完成
 *  - fail 加载失败
 * */
public enum QnState{ing,end,fail}
