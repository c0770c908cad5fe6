package cn.nr19.mbrowser.fun.read.read1.data;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;

import java.io.Serializable;

public class Read1HostItem implements Serializable {

    public String imgUrl;//图片地址
    public String name;//名称
    public String info;//描述文本
    public Netbug net;//网络调试
    public String url;//网址


    public QnHost qnHost;//所有的规则都在这里
    public OItem host;//主机

    public String r_text;//内容
    public String r_next;//下一章
    public String r_sort_list;//目录子项
    public String r_sort_name;//目录子项名称
    public String r_sort_next;//目录下一页
    public String r_sort_url;//目录子项链接
    public String r_sort_pagecount;//目录总页数
    public boolean r_sort_desc;//是否倒序

    public int curChapter;//当前第几章
    public String curChapterName;//当前章节名称


}
