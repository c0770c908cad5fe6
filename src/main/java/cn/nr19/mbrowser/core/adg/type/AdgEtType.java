package cn.nr19.mbrowser.core.adg.type;

/**
 * 过滤关联码定义
 */
public interface AdgEtType {

    //此码不应该被使用
    public static final int Null = 0x0;

    //此码表示白名单中的过滤规则
    public static final int While = 0x1;

    //此码表示这个不是白名单中的规则
    public static final int Black = 0x2;



}
