/*
 * Plain holder of rule strings that ReadHttpUtils applies when extracting chapter text and paging.
 */
package cn.nr19.mbrowser.fn.read;

public class ReadContentRule {
    //正文
    public String text;
    // 分割的context列表
    public String textList;
    //下一页地址
    public String next;
    //最后一页的标志
    public String last;
}
