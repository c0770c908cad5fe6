package cn.nr19.mbrowser.fun.qz.en.event;

import cn.nr19.mbrowser.fun.qz.en.QnHost;

/**
 * qn模块列表项点击事件
 */
public interface OnQListItemClickListener {
    //返回true表示拦截事件不再响应其他点击事件！
    boolean onClick(int index, QnHost q, String mouSign);
}
