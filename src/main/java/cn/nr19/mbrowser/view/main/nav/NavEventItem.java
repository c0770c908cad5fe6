/*
 * One nav event rule: type holds a NavEventType value and bt a NavFunList button id.
 */
package cn.nr19.mbrowser.view.main.nav;

import java.io.Serializable;

public class NavEventItem  implements Serializable {
    public int type;
    public int bt;
    public String v;
}
