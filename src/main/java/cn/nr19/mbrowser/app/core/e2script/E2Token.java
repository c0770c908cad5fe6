package cn.nr19.mbrowser.app.core.e2script;

/**
 * 函数对象，保存了函数名和参数
 */
public class E2Token {

    //---------------- 方法名
    public String token;
    //---------------- 方法的参数
    public String parameter;

}
