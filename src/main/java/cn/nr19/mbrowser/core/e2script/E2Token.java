/*
 * One parsed E2 call: the function name and the text inside its parentheses.
 */
package cn.nr19.mbrowser.core.e2script;

public class E2Token {
    // 函数名称
    public String token;
    // 参数
    public String parameter;
}
