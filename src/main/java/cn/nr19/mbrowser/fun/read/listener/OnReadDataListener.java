package cn.nr19.mbrowser.fun.read.listener;

import cn.nr19.mbrowser.fun.read.ReadBook;

/**
 * 阅读器数据监听器
 */
public abstract class OnReadDataListener {

    /**
     * 下一页
     * @param book 下一页单元对象，如果有
     * @return true 执行下一页，false 不执行
     */
    public abstract boolean preNextPage(ReadBook book);

    /**
     * 跳转至 章节
     * @param sort
     * @return
     */
    public boolean preChapter(int sort){
        // The default false makes NReadView.skip report Null instead of loading when this is not
        // overridden.
        return false;
    }

    /**
     * 上一页
     * @param book 上一页单元对象，如果有
     * @return true 执行上一页，false 不执行
     */
    public boolean preLastPage(ReadBook book){

        // The default false means no previous-page action is taken.
        return false;
    }

    /**
     * 章节索引改变
     * @param sort
     */
    public void chapterChange(int sort){

    }



}
