/*
 * Declares four fixed enum constants, with no fields, constructors or methods.
 */
package cn.nr19.mbrowser.fun.qz.core;

public enum QInType {

    轻站,
    
    搜索,

    卡片,

    小虫,

}
