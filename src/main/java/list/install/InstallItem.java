/*
 * One row of the install list, read by InstallAdapter; state starts as InstallState.no.
 */
package list.install;

import cn.nr19.u.view_list.install.InstallState;

public class InstallItem {

    public InstallState state = InstallState.no;
    public String name;
    public String msg;
    public String detail;
    /** 项目签名，卸载时按它查找已安装的记录 */
    public String sign;

}
