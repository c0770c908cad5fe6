/*
 * An abstract callback that receives a state code, with shared loading, complete and error codes.
 */
package cn.nr19.u.event;

public abstract class OnStateCallback {
    /**
     * These codes are compared with the int that stateChange receives.
     */
    public static int STATE_LOADING = 1;
    public static int STATE_COMPLETE = 2;
    public static int STATE_ERROR = -1;
    public abstract void stateChange(int err);
}
