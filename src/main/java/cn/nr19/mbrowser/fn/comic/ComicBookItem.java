/*
 * One page image with its chapter, page, measured size and load state (-1 failed, with errMsg).
 */
package cn.nr19.mbrowser.fn.comic;

import java.io.Serializable;

/**
 * 图片
 */
public class ComicBookItem implements Serializable {
    public String img;
    public int position;
//    所属章节
    public int chapter;
//    行
    public int page;

    public int width;
    public int height;

//    注意状态量，-1为加载错误
    public int state;
    public String errMsg;
}
