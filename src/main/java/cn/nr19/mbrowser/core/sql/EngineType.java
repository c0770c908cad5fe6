package cn.nr19.mbrowser.core.sql;

/**
 * <p>
 *     搜索引擎 支持种类
 * </p>
 */
public class EngineType {


    /**
     * 搜索网站
     */
    public final static int website = 2;

    /**
     * 搜索专用
     */
    public final static int msou = 3;

    /**
     * 书籍搜索
     */
    public final static int bsou = 4;

    /**
     * 全能搜索
     */
    public final static int qm = 5;

}
