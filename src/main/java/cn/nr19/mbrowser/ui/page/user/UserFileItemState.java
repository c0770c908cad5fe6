/*
 * Sync states of a file between its local install and its backup.
 */
package cn.nr19.mbrowser.ui.page.user;

public enum UserFileItemState {
    已同步,
    未安装,
    未备份,
    备份较旧,
    备份版本较新,
}
