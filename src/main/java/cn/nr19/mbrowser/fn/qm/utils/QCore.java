/*
 * Holds a single public integer constant that is read without creating an instance.
 */
package cn.nr19.mbrowser.fn.qm.utils;

public class QCore {
    //QM引擎版本
    public static final int version = 8;
}
