/*
 * Callback for an install-list action, reporting whether it succeeded.
 */
package cn.nr19.u.view.list.install;

//安装列表事件
public interface InstallEvent {
    void end(boolean success);
}
