/*
 * Three named install states; nothing here gives them behavior.
 */
package cn.nr19.u.event;

public enum InstallState {
    no,end,up
}
