/*
 * Enum of three install modes with no fields or methods.
 */
package cn.nr19.mbrowser.or.list.install;

public   enum InstallMode {
        替换,
        保留所有,
        留新版;
}
