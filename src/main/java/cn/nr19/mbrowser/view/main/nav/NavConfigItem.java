/*
 * Serializable nav button layout stored as JSON. NavUtils fills u1–u4 and v1–v5 with NavFunList
 * ids and event with NavEventItem rules.
 */
package cn.nr19.mbrowser.view.main.nav;

import java.io.Serializable;
import java.util.List;

public class NavConfigItem implements Serializable {
    public  int u1;
    public  int u2;
    public  int u3;
    public  int u4;
    public  int v1;
    public  int v2;
    public  int v3;
    public  int v4;
    public  int v5;

    //事件
    public List<NavEventItem> event;
}
