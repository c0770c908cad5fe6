/*
 * Holds a single extraction job: the source text, a trimmed rule and a not-null flag. The only
 * constructor is private, so no code outside this class can create one.
 */
package cn.nr19.mbrowser.app.core.e2script;

import cn.nr19.u.utils.J;

/**
 * E2 脚本解析器
 *
 */
public class E2Parser {

    //--------------------- 提取的内容 为文本
    public static final int TEXT = 1;
    //--------------------- 提取内容为列表
    public static final int LIST = 2;

    //--------------------- 提取内容
    private String      nCode;
    //--------------------- 提取规则
    private String      nReg;

    //--------------------- 防空规则
    private boolean          notNull;

    private E2Parser(String code,String reg,boolean notNull){
        nCode = code;
        // An empty rule is not trimmed and leaves nReg null.
        if ( !J.empty(reg) )
            nReg = reg.trim();
        this.notNull = notNull;
    }

}
