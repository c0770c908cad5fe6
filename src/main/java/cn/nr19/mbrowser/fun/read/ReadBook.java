package cn.nr19.mbrowser.fun.read;

/**
 * 阅读 单元 数据
 */
public class ReadBook {

    /**章节索引*/
    public int chapterIndex;
    /**章节页面索引*/
    public int pageIndex;
    /**数据*/
    public String text;
    /**章节地址*/
    public String chapterUrl;
    /**下一页地址*/
    public String next;

    /**
     * Read matches units on chapterIndex plus pageIndex only; these fields play no part in
     * matching.
     */
    public String name;

    public ReadState state;
}
