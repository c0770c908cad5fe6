package cn.nr19.mbrowser.app.data.nav;

import java.io.Serializable;

/*
    导航事件：type 事件类型 (1 页面加载完成)，bt 对应的按钮，v 附加值
*/
public class NavEventItem implements Serializable {
    public int type;
    public String v;
    public int bt;
}
