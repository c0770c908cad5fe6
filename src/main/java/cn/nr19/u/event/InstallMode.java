/*
 * Five named install-mode choices; no behavior is attached to them here.
 */
package cn.nr19.u.event;

public enum InstallMode {
    替换,保留所有,留新版,提示,替换及不提示归类
}
