package cn.nr19.mbrowser.fn.read;

/*
列表解析规则
 */
public class ReadListRule {

    //列表
    public String list;
    //name
    public String name;
    //地址
    public String url;
    //下一页
    public String next;

}
