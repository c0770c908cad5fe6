package cn.nr19.mbrowser.fn.old.function.read.listener;

/**
 * Every callback has an empty or false default, so subclasses override only what they need.
 */
public abstract class OnReadDataListener{
    /**
     * 开始加载
     * @param chapter 即将加载章节
     * */
    public boolean preChapter(int chapter){
        return false;
    }

    /**
     *  章节变化<br>
     *  用于显示章节
     * @param chapter 当前章节
     * */
    public void chapterChange(int chapter){}
}
