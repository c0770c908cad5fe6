package cn.nr19.mbrowser.sql.xxx.JSql;

import java.util.List;

/**
 * 字符映射树的一个节点：n 为一个字符，tlb 指向以此结束的词（"表名|id"），tjt 为后续字符。
 */
public class TJt {

    public String n;
    public String tlb;
    public List<TJt> tjt;

}
