/*
 * Defines the current core format number that older sites upgrade to.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

public class QCore {

    // 当前轻站版本，当轻站系统有升级时此处需要更新，以使旧版轻站自动升级到当前版本
    public static final int version = 5;

}
