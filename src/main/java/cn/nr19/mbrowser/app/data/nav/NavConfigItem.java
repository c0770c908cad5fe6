package cn.nr19.mbrowser.app.data.nav;

import java.io.Serializable;
import java.util.List;

/*
    导航栏配置 (以 JSON 存于设置 nav配置)
    u1-u4 底栏四个按钮的功能，v1-v5 底部手势按钮的功能，event 页面完成时的按钮事件
*/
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
