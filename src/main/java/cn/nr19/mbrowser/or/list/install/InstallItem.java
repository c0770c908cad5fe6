/*
 * Mutable row for InstallAdapter: texts, install state, in-progress flag and extra slots.
 */
package cn.nr19.mbrowser.or.list.install;

public class InstallItem {
    public String  msg;
    public String  name;
    public String sign;
    public boolean isInstallIng;
    public InstallState installState;
    public String  t1;
    public Object  o1;
    public int     i1;
}
