/*
 * A thin facade over VarHelper that gives its variable operations the names its callers use. Each
 * public method forwards a single call, and content substitution is routed to NetUtils.
 */
package cn.nr19.mbrowser.core.e2script.varsiable;

import cn.nr19.mbrowser.core.net.NetUtils;

/**
 * E2 变量管理：待解析变量与解析结果（见 VarHelper）
 */
public class E2VariableManager extends VarHelper {

    /** 添加解析结果，同名时覆盖 */
    public void addVariableResult(String name, String value) {
        putVariableResult(name, value);
    }

    /** 以正文解析全部待解析变量 */
    public void parserVarsionList(String content) {
        parserUnVar(content);
    }

    /** 将文本中的变量替换为解析结果 */
    public String parserVarsionValue(String value) {
        // parserContent is overridden below, so this goes through NetUtils rather than VarHelper's
        // own substitution.
        return parserContent(value);
    }

    /** 没有结果的变量原样保留（如 #KEY#、#PN#，由 NexImpl.upUrl 填入） */
    @Override
    public String parserContent(String value) {
        // Reads the inherited nVariableResultList, so results must be added or parsed before
        // substituting.
        return NetUtils.parserVarsionValue(value, nVariableResultList);
    }
}
