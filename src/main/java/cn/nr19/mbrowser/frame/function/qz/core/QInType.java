/*
 * Declares four enum constants, with no other members or behavior.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

public enum QInType {
    轻站,搜索,卡片,小虫

}
