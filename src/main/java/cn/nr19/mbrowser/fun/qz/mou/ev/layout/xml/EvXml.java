package cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml;

import java.util.List;

/*
    EV 布局元素 (<mm/> 面板, <tt/> 标签, <tp/> 图片)；公开的 String / int 字段即标签的属性
    大小: k 宽 g 高 (空 包裹, 数字 dp, 50% 父的比例, %1 权重)
    外边距: j (1、2 或 4 个值) 及 z 左 y 右 s 上 x 下；内边距: nj 及 nz ny ns nx
    w / nw 对齐，bj 背景色，bk 边框 ("2 #FF0000")，t 文本或样式，ks -1 为隐藏
*/
public class EvXml {

    // 标签名与类型 (见 EvList)
    public String name;
    public int type;

    public String id;
    public String t;
    public String w;
    public String nw;
    public String k;
    public String g;
    public String j;
    public String z;
    public String y;
    public String s;
    public String x;
    public String nj;
    public String nz;
    public String ny;
    public String ns;
    public String nx;
    public String bj;
    public String bk;
    public int ks;

    // 子元素
    public List<EvXml> son;

    public EvXml(int type) {
        this.type = type;
    }
}
