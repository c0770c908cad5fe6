/*
 * A callback that reports whether an install finished successfully.
 */
package cn.nr19.u.view_list.install;

public interface InstallEvent {

    void end(boolean success);

}
