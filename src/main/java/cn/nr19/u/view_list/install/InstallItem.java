/*
 * A mutable row model for InstallAdapter; installState starts as no and isInstallIng starts false.
 */
package cn.nr19.u.view_list.install;

public class InstallItem {
    public int id;
    public String name;
    public String msg;//说明
    public Object o1;
    public String sign;
    public String t1;
    public int i1;//已安装的记录 id
    public int version;//版本
    public String url;//下载地址
    public InstallState installState = InstallState.no;
    public boolean isInstallIng;
}
