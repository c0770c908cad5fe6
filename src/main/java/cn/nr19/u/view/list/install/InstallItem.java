/*
 * Data for one installable row, shown by InstallAdapter; installState starts as no.
 */
package cn.nr19.u.view.list.install;

import cn.nr19.u.view_list.install.InstallState;

public class InstallItem {
    public int id, version;
    public String name, msg, t1, url, sign;
    public boolean isInstallIng;
    public Object o1;
    public InstallState installState = InstallState.no;
}
