/*
 * A callback that reports the finished result of an action as one string.
 */
package cn.nr19.u.event;

public interface OnTextListener {
    void end(String text);
}
