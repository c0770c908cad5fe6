package cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item;

/**
 * Plain holder for one fetched page of a chapter. page and chapter are indexes, not counts.
 */
public class EReadChapter {
    public String sortName;// 章节名
    public String dirUrl;// 目录地址
    public String next;// 下一页
    public String name;// 标题
    public String text;// 正文
    public int page;// 分页索引
    public int chapter;// 章节索引
}
