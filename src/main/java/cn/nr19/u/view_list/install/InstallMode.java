package cn.nr19.u.view_list.install;

/**
 * Ordinals follow declaration order, so reordering changes any stored ordinal().
 */
public enum InstallMode {
    替换,
    保留所有,
    留新版
}
