package cn.nr19.mbrowser.frame.function.read.read2.event;

import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;

public abstract class OnRead2DataListener {

    /**
     * 获取上一页<br/>
     * 返回true 表示已经开始加载，返回false没有可加载的内容了
     *
     * @param lastPage 页面数据
     * @return 是否可以加载上一页
     */
    public boolean preLastPage(Read2Book lastPage){return false;};
    /**
     * 获取下一页 <br/>
     * 返回true 表示已经开始加载，返回false没有可加载的内容了
     *
     * @param curPage 当前页数据
     * @return 是否可以加载下一页
     */
    public abstract boolean preNextPage(Read2Book curPage);

    /**
     * 切换章节回调，加载指定章节内容<br/>
     * 返回true 表示已经开始加载，返回false没有可加载的内容了
     *
     * @param curChapterIndex 章节索引
     * @return 是否已开始加载该章节
     */
    public boolean preChapter(final int curChapterIndex){
        return false;
    }

    /**
     * 章节变更回调<br/>
     * 通知更新当前章，主要用来更新章节目录页
     *
     * @param curChapterIndex 当前阅读的章节索引
     */
    public void chapterChange(final int curChapterIndex){

    }


}
