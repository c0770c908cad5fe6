/*
 * The gesture direction, where N means no direction has been chosen yet.
 */
package cn.nr19.u.event;

public enum  OnTouchType {
    N,
    toLeft,toRight,toBottom,toUp
}
