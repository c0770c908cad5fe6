/*
 * Install states; InstallAdapter gives end and up their own labels, no the default.
 */
package cn.nr19.mbrowser.or.list.install;

public enum InstallState {
    no,
    end,
    up
}
