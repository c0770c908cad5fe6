package cn.nr19.mbrowser.ui.page.core;

/**
 * Page2.setPageState() shows neither icon nor progress for loaderr_net.
 */
public enum PageState {
    loading,    //加载中
    loaderr,    //加载出错
    loaderr_net,//加载出错(网络)
    loadend;    //加载结束
}
