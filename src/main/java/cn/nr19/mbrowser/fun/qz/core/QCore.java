/*
 * Holds one compile-time integer constant, with no instance state or methods.
 */
package cn.nr19.mbrowser.fun.qz.core;

public class QCore {

    /**
     * 轻站核心版本号
     */
    public final static int version = 3;

}
