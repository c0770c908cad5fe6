/*
 * Callback with one method, end, which receives a boolean.
 */
package cn.nr19.mbrowser.or.list.install;

public interface InstallEvent {
    public void end(boolean how);
}
