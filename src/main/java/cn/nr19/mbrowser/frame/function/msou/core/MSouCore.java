package cn.nr19.mbrowser.frame.function.msou.core;

/**
 * [ 引擎版本相关 ]<br/>
 * version : 引擎版本
 */
public class MSouCore {

    /**
     * Engine core version of this build, currently 1.
     */
    public static final int version = 1;
}
