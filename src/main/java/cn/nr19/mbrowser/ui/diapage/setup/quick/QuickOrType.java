/*
 * Integer action codes kept in a record's orType and dispatched by QuickMenuUtils.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

public interface QuickOrType {

    // 刷新
    int refresh = 1;
    int 资源记录 = 2 ;
    int ad流氓 = 3;
    int ad百隐 = 4;
    int ad规则 = 5;
    int 注入脚本 = 6;
    int 元素检索 = 7;
    int 无图模式 = 8;
    int open_player = 9;
    int open_url = 10 ;
    int 阅读模式 = 11;

}
