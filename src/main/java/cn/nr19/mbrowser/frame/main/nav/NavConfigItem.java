/*
 * Serializable bundle of a NavEventItem list and nine integer settings, u1–u4 and v1–v5.
 */
package cn.nr19.mbrowser.frame.main.nav;

import java.io.Serializable;
import java.util.List;

public class NavConfigItem implements Serializable {

    public List<NavEventItem> event;

    public int u1;
    public int u2;
    public int u3;
    public int u4;

    public int v1;
    public int v2;
    public int v3;
    public int v4;
    public int v5;
}
