/*
 * Serializable event record; eqEvenetItem matches entries by type and bt, ignoring v.
 */
package cn.nr19.mbrowser.frame.main.nav;

import java.io.Serializable;

public class NavEventItem implements Serializable {
    public int type;
    public String v;
    public int bt;
}
